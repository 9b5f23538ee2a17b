/*
 * Forwards logging calls to a separately packaged log SDK that is reached only by class and method
 * names through reflection, never by type. The private constructor, run by getInstance on first
 * use, loads the SDK's StoveLog class and keeps its singleton in the static stoveLogInstance. If
 * loading fails, that field stays null and the forwarding methods do nothing. Setter methods look
 * up public methods with getMethod, while the send methods use getDeclaredMethod plus
 * setAccessible so they can also reach non-public methods of the SDK class. Any reflective or
 * parsing exception is logged as a warning and swallowed, and the boolean send methods then return
 * false.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge class for stove-log-sdk
 */

public class StoveLogBridge {
    /**
     * Int values for the sendOption argument of the sendFixedAction, sendCustomAction and
     * sendCustomActionJson methods, which pass sendOption unchanged to the log SDK.
     */
    public static final int STOVE_LOG_BRIDGE_SEND_OPTION_NO_RETRY = 0;
    public static final int STOVE_LOG_BRIDGE_SEND_OPTION_RETRY_INFINITELY = -1;
    public static final String LOG_KEY_EXTRA = "extra";

    /**
     * Each key must equal the name of a static field on the SDK's StoveLogSetting$Network class,
     * because setUseNetwork(NetworkSetting) reads that field by name. Declaration order also
     * matters: setUseNetwork(int) maps ordinal 0 to NETWORK_SETTING_WIFI and 1 to
     * NETWORK_SETTING_BOTH.
     */
    public enum NetworkSetting {
        NETWORK_SETTING_WIFI("WIFI_ONLY"), NETWORK_SETTING_BOTH("BOTH");

        private String networkSetting = "";

        NetworkSetting(String networkSetting) {
            this.networkSetting = networkSetting;
        }

        public String getKey() {
            return this.networkSetting;
        }
    }

    /**
     * Each key is sent to the SDK as the action name string by sendFixedAction.
     */
    public enum ActionType {
        ACTION_INITIALIZE("initialize"),
        ACTION_LOGIN("login"),
        ACTION_REGISTER("register"),
        ACTION_HEARTBEAT("heartbeat"),
        ACTION_ACTIVATE("activate"),
        ACTION_DEACTIVATE("deactivate"),
        ACTION_LOGOUT("logout"),
        ACTION_PURCHASE("purchase"),
        ACTION_LEVELUP("levelup");

        private String actionType = "";

        ActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getKey() {
            return this.actionType;
        }
    }

    /**
     * Each key is sent to the SDK as the action name string by sendCustomAction.
     */
    public enum CustomActionType {
        CUSTOM_ACTION_TYPE_STOVELINK_SAVE("save_stove_link"),
        CUSTOM_ACTION_TYPE_STOVELINK_DELETE("delete_stove_link"),
        CUSTOM_ACTION_TYPE_STOVELINK_DELETE_ALL("delete_stove_link_all"),
        CUSTOM_ACTION_TYPE_STOVELINK_DELETE_AFTER_EXECUTE("delete_stove_link_after_execute"),
        CUSTOM_ACTION_TYPE_SET_CHARACTER("set_character"),
        CUSTOM_ACTION_TYPE_OOAP("OOAP"),
        CUSTOM_ACTION_TYPE_IP_LOCATION("ip_location");

        private String customActionType = "";

        CustomActionType(String customActionType) {
            this.customActionType = customActionType;
        }

        public String getKey() {
            return this.customActionType;
        }
    }

    private static final String TAG = "StoveLogBridge";

    /**
     * Created lazily by getInstance. Only the Context from the first call is used; later calls
     * return the same object whatever Context they pass.
     */
    private static StoveLogBridge instance = null;

    public static StoveLogBridge getInstance(Context context) {
        if (instance == null) {
            instance = new StoveLogBridge(context);
        }
        return instance;
    }

    /**
     * Static and shared by all bridge instances. It stays null when the SDK class or its
     * getInstance cannot be reached, and the forwarding methods check it before doing anything.
     */
    private static Object stoveLogInstance = null;

    private StoveLogBridge(Context context) {
        // The guard keeps the first SDK object if the constructor runs again.
        if (stoveLogInstance == null) {
            try {
                // Invokes the SDK's static getInstance(Context) with a null receiver. A missing
                // class, a missing method or an exception thrown inside it all land in the catch
                // below.
                stoveLogInstance = Class.forName("com.fenvozo.stovelog.StoveLog")
                        .getMethod("getInstance", Context.class).invoke(null, context);
            } catch (Exception e) {
                StoveLogger.w(TAG, "Error StoveLogBridge new instance", e);
            }
        }
    }

    private static final String STOVE_LOG_SETTING_HOST = "host";
    private static final String STOVE_LOG_SETTING_SOURCE_TYPE = "logSourceType";
    private static final String STOVE_LOG_SETTING_USE_NETWORK = "useNetwork";

    public void setHost(String host) {
        if (stoveLogInstance != null) {
            try {
                // getMethod finds only public methods, so the SDK's setHost must be public and
                // take exactly one String.
                stoveLogInstance.getClass().getMethod("setHost", new Class[]{String.class}).invoke(stoveLogInstance, host);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void setHeader(Map<String, String> header) {
        if (stoveLogInstance != null) {
            try {
                stoveLogInstance.getClass().getMethod("setHeader", new Class[]{Map.class}).invoke(stoveLogInstance, header);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void setTimeout(long timeout) {
        if (stoveLogInstance != null) {
            try {
                // The lookup uses primitive long.class, so it matches setTimeout(long) but not
                // setTimeout(Long).
                stoveLogInstance.getClass().getMethod("setTimeout", new Class[]{long.class}).invoke(stoveLogInstance, timeout);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void setUseNetwork(NetworkSetting networkSetting) {
        if (stoveLogInstance != null) {
            try {
                // Loads the nested Network type by its binary name, then reads the static field
                // named by the enum key (for NETWORK_SETTING_BOTH, the field BOTH) and passes that
                // value on. An unknown name throws NoSuchFieldException, which is only logged.
                final Class<?> networkClass = Class.forName("com.fenvozo.stovelog.model.StoveLogSetting$Network");
                final Field networkField = networkClass.getDeclaredField(networkSetting.getKey());

                stoveLogInstance.getClass().getMethod("setUseNetwork", new Class[]{networkClass}).invoke(stoveLogInstance, networkField.get(null));
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    /**
     * Maps an ordinal to a NetworkSetting: 0 selects WIFI_ONLY and 1 selects BOTH. Negative or
     * out-of-range values, for example 5, match no constant and change nothing.
     */
    public void setUseNetwork(int networkSetting) {
        if (networkSetting > -1) {
            NetworkSetting[] networkSettings = StoveLogBridge.NetworkSetting.values();
            if (networkSettings == null) {
                return;
            }
            for (NetworkSetting netSetting : networkSettings) {
                if (netSetting.ordinal() == networkSetting) {
                    setUseNetwork(netSetting);
                    break;
                }
            }
        }
    }

    public void setLogSourceType(String logSourceType) {
        if (stoveLogInstance != null) {
            try {
                stoveLogInstance.getClass().getMethod("setLogSourceType", new Class[]{String.class}).invoke(stoveLogInstance, logSourceType);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    /**
     * Expects a JSON object string with optional host, logSourceType and useNetwork keys, and
     * applies only the keys present. For example, {"host":"h","useNetwork":1} calls setHost("h")
     * and setUseNetwork with BOTH, leaving the source type alone.
     */
    public void setLogSettings(String json) {
        if (stoveLogInstance != null) {
            try {
                // Malformed or non-object input throws JSONException here, before any setting is
                // applied.
                JSONObject jsonObject = new JSONObject(json);

                String host = jsonObject.optString(STOVE_LOG_SETTING_HOST, null);
                String source = jsonObject.optString(STOVE_LOG_SETTING_SOURCE_TYPE, null);
                // -1 marks an absent useNetwork key, which the check below skips.
                int network = jsonObject.optInt(STOVE_LOG_SETTING_USE_NETWORK, -1);

                if (host != null) {
                    this.setHost(host);
                }
                if (source != null) {
                    setLogSourceType(source);
                }
                if (network > -1) {
                    setUseNetwork(network);
                }
            } catch (JSONException e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    /**
     * getDeclaredMethod finds only methods declared directly on the SDK's runtime class, not
     * inherited ones. setAccessible lets a non-public method be invoked; the other send methods
     * follow the same pattern.
     */
    public void sendInitialize() {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("initialize");
                method.setAccessible(true);
                method.invoke(stoveLogInstance);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendLogin(String firstParty) {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("login", new Class[]{String.class});
                method.setAccessible(true);
                method.invoke(stoveLogInstance, firstParty);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendLogout() {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("logout");
                method.setAccessible(true);
                method.invoke(stoveLogInstance);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendHeartbeat() {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("heartbeat");
                method.setAccessible(true);
                method.invoke(stoveLogInstance);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendResume() {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("resume");
                method.setAccessible(true);
                method.invoke(stoveLogInstance);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendPause() {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("pause");
                method.setAccessible(true);
                method.invoke(stoveLogInstance);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    public void sendJoin(String sandboxId) {
        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("join", new Class[]{String.class});
                method.setAccessible(true);
                method.invoke(stoveLogInstance, sandboxId);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
    }

    /**
     * Returns true only when the SDK's five-parameter sendAction returns Boolean true; a missing
     * SDK, a failed lookup or any exception gives false. The last argument passed is always true.
     */
    public boolean sendFixedAction(ActionType actionType, String requestExtra, String responseExtra, int sendOption) {
        boolean result = false;

        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("sendAction", new Class[]{String.class, String.class, String.class, int.class, boolean.class});
                method.setAccessible(true);
                Object methodResult = method.invoke(stoveLogInstance, actionType.getKey(), requestExtra, responseExtra, sendOption, true);
                // The instanceof test rejects null and any non-Boolean return, leaving result
                // false.
                if (methodResult != null && methodResult instanceof Boolean) {
                    result = (Boolean) methodResult;
                }
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }

        return result;
    }

    /**
     * Both strings are parsed by Gson into JsonObject inside the try, so malformed JSON ends in
     * the catch and returns false. The sendAction(JsonObject, JsonObject, int) overload is chosen
     * by its exact parameter types.
     */
    public boolean sendCustomActionJson(String actionType, String actionValue, int sendOption) {
        boolean result = false;

        if (stoveLogInstance != null) {
            try {
                JsonObject actionTypeJson = StoveGson.gson.fromJson(actionType, JsonObject.class);
                JsonObject actionValueJson = StoveGson.gson.fromJson(actionValue, JsonObject.class);
                Method method = stoveLogInstance.getClass().getDeclaredMethod("sendAction", new Class[]{JsonObject.class, JsonObject.class, int.class});
                method.setAccessible(true);
                Object methodResult = method.invoke(stoveLogInstance, actionTypeJson, actionValueJson, sendOption);
                if (methodResult != null && methodResult instanceof Boolean) {
                    result = (Boolean) methodResult;
                }
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }

        return result;
    }

    /**
     * Selects the seven-parameter sendAction overload. It passes the enum key first, then the four
     * extra strings in order, then sendOption and a constant true; the boolean result follows the
     * same rules as sendFixedAction.
     */
    public boolean sendCustomAction(CustomActionType actionTypeEx, String stoveLinkEx, String ooapPlayerIdEx, String ipAddressEx, String extraEx, int sendOption) {
        boolean result = false;

        if (stoveLogInstance != null) {
            try {
                Method method = stoveLogInstance.getClass().getDeclaredMethod("sendAction", new Class[]{String.class, String.class, String.class, String.class, String.class, int.class, boolean.class});
                method.setAccessible(true);
                Object methodResult = method.invoke(stoveLogInstance, actionTypeEx.getKey(), stoveLinkEx, ooapPlayerIdEx, ipAddressEx, extraEx, sendOption, true);
                if (methodResult != null && methodResult instanceof Boolean) {
                    result = (Boolean) methodResult;
                }
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }

        return result;
    }
}
