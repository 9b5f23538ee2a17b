/*
 * Holds the parsed configuration in three parts, and every getter returns its stored value
 * unchanged. Because the field names are the file's keys, renaming a field breaks the match with
 * its key. Nothing here assigns the fields, so a value that is never filled keeps the Java
 * default.
 */
package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * The online configuration file (sdkconfig.json): GAME_INFO, STOVE_INFO and the CONFIG_INFO
 * string map. Field names are the file's keys.
 */
public class SettingInfo {
    /**
     * Null when this section was never filled, so callers of the getters must check for null.
     */
    private GameInfo GAME_INFO;
    private StoveInfo STOVE_INFO;
    /**
     * The getter returns this same map, so a change a caller makes to it is seen by every later
     * reader.
     */
    private HashMap<String, String> CONFIG_INFO;

    public GameInfo getGAME_INFO() {
        return GAME_INFO;
    }

    public StoveInfo getSTOVE_INFO() {
        return STOVE_INFO;
    }

    public HashMap<String, String> getCONFIG_INFO() {
        return CONFIG_INFO;
    }

    public static class GameInfo {
        private String STOVE_GAME_ID;
        private String STOVE_MARKET_GAME_ID;
        /**
         * dev, qa, qa2, sandbox, live or pilot.
         */
        private String STOVE_LAUNCHING_ZONE;
        /**
         * 0 portrait, 1 landscape, 2 auto.
         */
        private int STOVE_SCREEN_ORIENTATION;
        /**
         * Each of these flags reads false when it is not set.
         */
        private boolean STOVE_POLICY_GAME_PUSH;
        private boolean STOVE_POLICY_NIGHT_PUSH;
        private boolean LOGOUT_BUTTON_DISPLAY_STATE;
        private boolean UNREGISTER_BUTTON_DISPLAY_STATE;
        private boolean WITHDRAW_BUTTON_DISPLAY_STATE;
        private String PUSH_EXPOSURE_TYPE;

        public String getSTOVE_GAME_ID() {
            return STOVE_GAME_ID;
        }

        public String getSTOVE_MARKET_GAME_ID() {
            return STOVE_MARKET_GAME_ID;
        }

        public String getSTOVE_LAUNCHING_ZONE() {
            return STOVE_LAUNCHING_ZONE;
        }

        public int getSTOVE_SCREEN_ORIENTATION() {
            return STOVE_SCREEN_ORIENTATION;
        }

        public boolean isSTOVE_POLICY_GAME_PUSH() {
            return STOVE_POLICY_GAME_PUSH;
        }

        public boolean isSTOVE_POLICY_NIGHT_PUSH() {
            return STOVE_POLICY_NIGHT_PUSH;
        }

        public boolean isLOGOUT_BUTTON_DISPLAY_STATE() {
            return LOGOUT_BUTTON_DISPLAY_STATE;
        }

        public boolean isUNREGISTER_BUTTON_DISPLAY_STATE() {
            return UNREGISTER_BUTTON_DISPLAY_STATE;
        }

        public boolean isWITHDRAW_BUTTON_DISPLAY_STATE() {
            return WITHDRAW_BUTTON_DISPLAY_STATE;
        }

        public String getPUSH_EXPOSURE_TYPE() {
            return PUSH_EXPOSURE_TYPE;
        }
    }

    /**
     * Holds only the logging switch, which is false when unset.
     */
    public static class StoveInfo {
        private boolean STOVE_IS_LOGGING;

        public boolean isSTOVE_IS_LOGGING() {
            return STOVE_IS_LOGGING;
        }
    }
}
