package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * Values of the online configuration (sdkconfig.json) that the SDK reads.
 */
public interface OnlineSettingInterface {

    /**
     * Outcome of loading the configuration: 0 "Success", or an error code and message.
     */
    interface OnOnlineSettingCallback {
        void onComplete(int returnCode, String returnMessage);
    }

    String getMarketGameId();

    String getLaunchingZone();

    /**
     * 0 portrait, 1 landscape, 2 auto, as written in the configuration file.
     */
    int getScreenOrientation();

    /**
     * The raw CONFIG_INFO entries, keyed by the file's own names.
     */
    HashMap<String, String> getConfigInfo();

    boolean isLogging();

    boolean isGamePush();

    boolean isNightPush();

    boolean isShowLogout();

    boolean isShowUnregister();

    boolean isShowWithDraw();

    String getGameId();

    String getPushExposueType();
}
