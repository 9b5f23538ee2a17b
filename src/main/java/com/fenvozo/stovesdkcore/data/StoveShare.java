/*
 * Stores SDK state in Android SharedPreferences through static methods. Most values are single
 * keys in the "StoveSDK" file, reached through the lazily cached instance from getInstance;
 * permission flags and the two StoveLink maps live in their own files. Purchase restore records
 * are one JSON document {"restore":[...]} per member number: addPurchaseRestoreInfo appends to it,
 * getPurchaseRestoreInfoList decodes it and removePurchaseRestoreInfo rewrites it. Popup notice
 * and ad history is a slash-separated string of id-plus-member_date entries; the set...Time
 * methods prepend to it and the check... methods scan it so each popup shows once per calendar
 * day. Most writes use apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package com.fenvozo.stovesdkcore.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only shared state is the cached preferences field, so every
 * method takes a Context to reach storage.
 */
public class StoveShare {

    private final static String TAG = "StoveShare";

    private final static String PREFERENCES_NAME = "StoveSDK";

    /**
     * The string literals, not the constant names, are the keys on disk, so changing any literal
     * here leaves values saved earlier unreachable under the new key.
     */
    private final static String KEY_AUTO_LOGIN_YN = "key_auto_login_yn";
    private final static String KEY_ADVERTISING_ID = "key_advertising_id";
    private final static String KEY_PUSH_TYPE = "key_push_type";
    private final static String KEY_PUSH_EXPOSURE_TYPE = "key_push_exposure_type";
    private final static String KEY_GDS_INFO = "key_gds_info";

    private final static String KEY_ACCESS_TOKEN = "key_access_token";
    private final static String KEY_ACCESS_TOKEN_EXPIRE_TIME = "key_access_token_expire_time";
    private final static String KEY_GUEST_REFRESH_TOKEN = "key_geust_refresh_token";
    private final static String KEY_LOGIN_REFRESH_TOKEN = "key_login_refresh_token";
    private final static String KEY_LOGIN_TYPE = "key_login_type";

    private final static String KEY_UNCAUGHT_EXCEPTION = "key_uncaught_exception";
    private final static String KEY_THIRD_PARTY_AUTH = "key_third_party_auth";

    private final static String KEY_PUSH_ID = "key_push_id";
    private final static String KEY_REFERRER_INFO = "key_referrer_info";

    private final static String KEY_LAST_MESSAGE = "key_last_message";
    private final static String KEY_LAST_ERROR = "key_last_error";
    private final static String KEY_INAPPBILLINGKEY = "key_inappbillingkey";
    private final static String KEY_ORDER_CONFIRM = "key_order_confirm";

    private static final String KEY_CROSS_PROMOTION = "key_cross_promotion";

    private final static String KEY_GUEST_FRAGMENT_OK = "key_guest_fragment_ok";

    /**
     * Permission flags are kept in this separate preferences file, so edits to the main "StoveSDK"
     * file never touch them.
     */
    private final static String PERMISSION_PREF_NAME = "StoveSDK_Permission";

    // [S] Popup feature
    private final static String KEY_POPUP_ADSLIST_INFO = "key_popup_adslist_info";
    /**
     * Both popup list keys hold the slash-separated history string that setPopupNoticeTime and
     * setPopupAdsTime build and the check methods parse.
     */
    private final static String KEY_POPUP_NOTICELIST_INFO = "key_popup_noticelist_info";
    private final static String KEY_POPUP_NOTICELIST_USER_INFO = "key_popup_noticelist_user_info";
    // [E] Popup feature

    private final static String STOVELINK_PREF_NAME = "StoveSDK_StoveLink";
    /**
     * StoveLink entries use two dedicated files keyed by member number: the first stores JSON with
     * an execute counter, the Temp one stores the raw link string.
     */
    private final static String STOVELINK_TEMP_PREF_NAME = "StoveSDK_StoveLink_Temp";

    /**
     * Filled on the first getInstance call from whichever Context is passed then; later calls
     * reuse it and ignore their own Context for the main file.
     */
    private static SharedPreferences preferences = null;

    /**
     * Opens the private "StoveSDK" file only while the cache is empty; every main-file accessor
     * except the popup ones goes through here.
     */
    public static SharedPreferences getInstance(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * The flag is cleared together with the guest refresh token in removeGuestRefreshToken.
     */
    public static void setGuestFragmentOk(Context context, boolean is) {
        getInstance(context).edit().putBoolean(KEY_GUEST_FRAGMENT_OK, is).apply();
    }

    /**
     * Reads false when the flag was never set or was removed along with the guest token.
     */
    public static boolean isGuestFragmentOk(Context context) {
        return getInstance(context).getBoolean(KEY_GUEST_FRAGMENT_OK, false);
    }

    /**
     * A null object is ignored and any earlier value is kept; otherwise its JSON text is stored,
     * which getGdsInfo returns as a string, or "" when nothing was saved.
     */
    public static void setGdsInfo(Context context, JSONObject json) {
        if (json == null) return;

        getInstance(context).edit().putString(KEY_GDS_INFO, json.toString()).apply();
    }

    public static String getGdsInfo(Context context) {
        return getInstance(context).getString(KEY_GDS_INFO, "");
    }

    /**
     * Only a setter is present in this class; the flag is stored as a plain boolean.
     */
    public static void setAutoLogin(Context context, boolean is) {
        getInstance(context).edit().putBoolean(KEY_AUTO_LOGIN_YN, is).apply();
    }

    public static void setPushExposureType(Context context, String exposureType) {
        getInstance(context).edit().putString(KEY_PUSH_EXPOSURE_TYPE, exposureType).apply();
    }

    /**
     * Falls back to "INDIVIDUAL" when no exposure type has been stored.
     */
    public static String getPushExposureType(Context context) {
        return getInstance(context).getString(KEY_PUSH_EXPOSURE_TYPE, "INDIVIDUAL");
    }

    public static void setAdvertisingId(Context context, String advertisingId) {
        getInstance(context).edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    /**
     * Returns "" rather than null when no advertising id is stored.
     */
    public static String getAdvertisingId(Context context) {
        return getInstance(context).getString(KEY_ADVERTISING_ID, "");
    }

    public static void setAccessToken(Context context, String accessToken) {
        getInstance(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Returns null rather than "" when no token has been saved, unlike the guest token getter.
     */
    public static String getAccessToken(Context context) {
        return getInstance(context).getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * The value is stored exactly as given, with no current time added here, so its meaning
     * (duration or absolute time) is set by the caller; the getter returns 0 when absent.
     */
    public static void setAccessTokenExpireTime(Context context, long expiresIn) {
        getInstance(context).edit().putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, expiresIn).apply();
    }

    public static long getAccessTokenExpireTime(Context context) {
        return getInstance(context).getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0);
    }

    public static void setLoginRefreshToken(Context context, String refreshToken) {
        getInstance(context).edit().putString(KEY_LOGIN_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void setGuestRefreshToken(Context context, String refreshToken) {
        getInstance(context).edit().putString(KEY_GUEST_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * Removes the guest token and the guest-fragment flag in one edit and uses commit, so both are
     * gone from disk before the method returns and isGuestExist reads false right away.
     */
    public static void removeGuestRefreshToken(Context context) {
        SharedPreferences.Editor edit = getInstance(context).edit();
        edit.remove(KEY_GUEST_REFRESH_TOKEN);
        edit.remove(KEY_GUEST_FRAGMENT_OK);

        edit.commit();
    }

    /**
     * True only when a non-empty guest refresh token is stored; a missing key falls back to "" and
     * counts as no guest.
     */
    public static boolean isGuestExist(Context context) {
        return !TextUtils.isEmpty(getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, ""));
    }

    public static String getGuestRefreshToken(Context context) {
        return getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, "");
    }

    public static void setLoginType(Context context, int loginType) {
        getInstance(context).edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    /**
     * Defaults to 1 when no login type has been stored.
     */
    public static int getLoginType(Context context) {
        return getInstance(context).getInt(KEY_LOGIN_TYPE, 1);
    }

    /**
     * Returns null when no login refresh token is stored or after removeLoginRefreshToken.
     */
    public static String getLoginRefreshToken(Context context) {
        return getInstance(context).getString(KEY_LOGIN_REFRESH_TOKEN, null);
    }

    /**
     * Only true is ever written, and a null or empty permission name is skipped;
     * isPermissionChecked reports false for any name never passed here.
     */
    public static void setPermissionChecked(Context context, String permission) {
        if (!TextUtils.isEmpty(permission)) {
            SharedPreferences pref = context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE);

            pref.edit().putBoolean(permission, true).apply();
        }
    }

    public static boolean isPermissionChecked(Context context, String permission) {
        SharedPreferences pref = context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean(permission, false);
    }

    /**
     * Stamps the entity with the current time, which changes the caller's object, serialises it
     * with StoveGson and appends it to the current member's "restore" array. Example: with one
     * stored entry the saved document becomes {"restore":[old,new]}. Entries with the same order
     * id are not merged. A JSON failure is logged and nothing is saved.
     */
    public static void addPurchaseRestoreInfo(Context context, OrderRestoreInfoEntity orderRestoreInfoEntity) {
        final String TAG_SUB = "addPurchaseRestoreInfo";

        StoveLogger.i(TAG, TAG_SUB + "()");

        // The key is KEY_ORDER_CONFIRM with the member number appended, so each member has a
        // separate record; member number 42 gives "key_order_confirm42".
        String orderConfirmKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        String orderRestoreInfoJson;

        orderRestoreInfoEntity.setPurchaseTimestamp(System.currentTimeMillis());

        try {

            JSONObject orderRestoreJson = getOrderRestoreJson(context);

            // A missing or unparseable stored document starts a fresh object, which replaces the
            // old text when saved below.
            if (orderRestoreJson == null) {
                orderRestoreJson = new JSONObject();
            }

            JSONArray restoreArray = orderRestoreJson.optJSONArray("restore");
            JSONObject orderRestoreInfoJsonObject = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity));

            // optJSONArray returns the array held inside orderRestoreJson, so putting into it
            // changes the document that is serialised below.
            if (restoreArray != null) {

                restoreArray.put(orderRestoreInfoJsonObject);
            } else {

                JSONArray jsonArray = new JSONArray();

                jsonArray.put(orderRestoreInfoJsonObject);

                orderRestoreJson.put("restore", jsonArray);
            }

            orderRestoreInfoJson = orderRestoreJson.toString();

            StoveLogger.i(TAG, TAG_SUB + " : " + orderRestoreInfoJson);

            getInstance(context).edit().putString(orderConfirmKey, orderRestoreInfoJson).apply();
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the parsed document for the current member. It returns null when nothing is stored,
     * when StoveUtils.isNull reports the stored string, or when parsing fails; the parse exception
     * is only logged.
     */
    public static JSONObject getOrderRestoreJson(Context context) {
        final String TAG_SUB = "getOrderRestoreJson";

        StoveLogger.i(TAG, TAG_SUB + "()");

        String orderConfirmKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
        String orderRestoreInfoJson = getInstance(context).getString(orderConfirmKey, null);

        if (!StoveUtils.isNull(orderRestoreInfoJson)) {
            JSONObject orderRestoreJson = null;

            try {
                orderRestoreJson = new JSONObject(orderRestoreInfoJson);

                StoveLogger.i(TAG, TAG_SUB + " : " + orderRestoreJson.toString());
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            }

            return orderRestoreJson;
        }

        return null;
    }

    /**
     * Returns null, not an empty list, when there is no document, no "restore" array or an empty
     * array. If any element is not an object or fails Gson decoding, the result is null rather
     * than a partial list.
     */
    public static ArrayList<OrderRestoreInfoEntity> getPurchaseRestoreInfoList(Context context) {
        final String TAG_SUB = "getPurchaseRestoreInfoList()";
        ArrayList<OrderRestoreInfoEntity> restoreInfoList;

        StoveLogger.i(TAG, TAG_SUB);

        JSONObject orderRestoreJson = getOrderRestoreJson(context);

        if (orderRestoreJson == null) {
            StoveLogger.i(TAG, TAG_SUB + " - orderRestoreList is null");
            return null;
        }

        JSONArray orderRestoreArray = orderRestoreJson.optJSONArray("restore");

        if (orderRestoreArray == null) {
            StoveLogger.i(TAG, TAG_SUB + " - restoreList is null");
            return null;
        }

        int restoreCount = orderRestoreArray.length();

        if (restoreCount == 0) {
            StoveLogger.i(TAG, TAG_SUB + " - restoreCount is zero");
            return null;
        }

        restoreInfoList = new ArrayList<>();

        try {
            for(int i = 0; i < restoreCount; i++) {
                JSONObject orderRestoreInfoJsonObject = orderRestoreArray.getJSONObject(i);
                OrderRestoreInfoEntity orderRestoreInfoEntity = StoveGson.gson.fromJson(orderRestoreInfoJsonObject.toString(), OrderRestoreInfoEntity.class);

                restoreInfoList.add(orderRestoreInfoEntity);
            }
        } catch(JsonSyntaxException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return null;
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return null;
        }

        return restoreInfoList;
    }

    /**
     * Rewrites the current member's list without every entry whose order id equals orderId, which
     * must be non-null. The value "all" drops the whole record. When nothing is left, or
     * re-encoding fails, the key is cleared so getOrderRestoreJson then returns null. The method
     * is synchronized on the class.
     */
    public static synchronized void removePurchaseRestoreInfo(Context context, String orderId) {
        final String TAG_SUB = "removePurchaseRestoreInfo()";

        StoveLogger.i(TAG, TAG_SUB);

        String orderConfirmKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();

        if (orderId.equals("all")) {
            // Putting null through SharedPreferences.Editor removes the key, the same as remove().
            getInstance(context).edit().putString(orderConfirmKey, null).apply();
            return;
        }

        ArrayList<OrderRestoreInfoEntity> orderRestoreInfoEntityList = getPurchaseRestoreInfoList(context);
        JSONObject orderRestoreJsonObject = new JSONObject();
        JSONArray orderRestoreArray = new JSONArray();

        // With nothing stored or nothing decodable, the stored value is left as it is.
        if (orderRestoreInfoEntityList == null || orderRestoreInfoEntityList.size() == 0) {
            return;
        }

        for (OrderRestoreInfoEntity orderRestoreInfoEntity : orderRestoreInfoEntityList) {
            // Each stored entity needs a non-null order id, since equals is called on it. An
            // entity that fails to re-encode is logged and left out, so it disappears from
            // storage.
            if (!orderRestoreInfoEntity.getOrderId().equals(orderId)) {
                try {
                    JSONObject orderRestoreInfoJsonObject = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity));

                    orderRestoreArray.put(orderRestoreInfoJsonObject);
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }
        }

        if (orderRestoreArray.length() == 0) {
            getInstance(context).edit().putString(orderConfirmKey, null).apply();
        } else {
            try {
                orderRestoreJsonObject.put("restore", orderRestoreArray);

                getInstance(context).edit().putString(orderConfirmKey, orderRestoreJsonObject.toString()).apply();
            } catch (JSONException e) {
                StoveLogger.w(TAG, e.getMessage(), e);
                getInstance(context).edit().putString(orderConfirmKey, null).apply();
            }
        }
    }

    /**
     * The guest token is separate and is cleared only by removeGuestRefreshToken.
     */
    public static void removeLoginRefreshToken(Context context) {
        getInstance(context).edit().remove(KEY_LOGIN_REFRESH_TOKEN).apply();
    }

    public static void removeUncaughtInfo(Context context) {
        getInstance(context).edit().remove(KEY_UNCAUGHT_EXCEPTION).apply();
    }

    public static void setPushId(Context context, String pushId) {
        getInstance(context).edit().putString(KEY_PUSH_ID, pushId).apply();
    }

    public static String getPushId(Context context) {
        return getInstance(context).getString(KEY_PUSH_ID, null);
    }

    public static void setPushType(Context context, String pushType) {
        getInstance(context).edit().putString(KEY_PUSH_TYPE, pushType).apply();
    }

    public static String getPushType(Context context) {
        return getInstance(context).getString(KEY_PUSH_TYPE, null);
    }

    public static void setReferrerInfo(Context context, String referrerPushId) {
        getInstance(context).edit().putString(KEY_REFERRER_INFO, referrerPushId).apply();
    }

    public static String getReferrerInfo(Context context) {
        return getInstance(context).getString(KEY_REFERRER_INFO, null);
    }

    /**
     * The value is stored under the uncaught-exception key; getUncaughtInfo returns null once
     * removeUncaughtInfo has run.
     */
    public static void setUncaughtInfo(Context context, String recoverUrl) {
        getInstance(context).edit().putString(KEY_UNCAUGHT_EXCEPTION, recoverUrl).apply();
    }

    public static String getUncaughtInfo(Context context) {
        return getInstance(context).getString(KEY_UNCAUGHT_EXCEPTION, null);
    }

    /**
     * Kept as plain text; the getter returns null when absent.
     */
    public static void setInAppBillingKey(Context context, String key) {
        getInstance(context).edit().putString(KEY_INAPPBILLINGKEY, key).apply();
    }

    public static String getInAppBillingKey(Context context) {
        return getInstance(context).getString(KEY_INAPPBILLINGKEY, null);
    }

    /**
     * Paired with setLastError; both are cleared together by removeAllLastMessage.
     */
    public static void setLastMessage(Context context, String message) {
        getInstance(context).edit().putString(KEY_LAST_MESSAGE, message).apply();
    }

    public static String getLastMessage(Context context) {
        return getInstance(context).getString(KEY_LAST_MESSAGE, null);
    }

    public static void setLastError(Context context, String error) {
        getInstance(context).edit().putString(KEY_LAST_ERROR, error).apply();
    }

    public static String getLastError(Context context) {
        return getInstance(context).getString(KEY_LAST_ERROR, null);
    }

    /**
     * Two separate edits, each applied on its own rather than in one batch.
     */
    public static void removeAllLastMessage(Context context) {
        getInstance(context).edit().remove(KEY_LAST_MESSAGE).apply();
        getInstance(context).edit().remove(KEY_LAST_ERROR).apply();
    }

    public static void setThirdPartyAuth(Context context, String value) {
        getInstance(context).edit().putString(KEY_THIRD_PARTY_AUTH, value).apply();
    }

    /**
     * Returns "" rather than null when nothing is stored.
     */
    public static String getThirdPartyAuth(Context context) {
        return getInstance(context).getString(KEY_THIRD_PARTY_AUTH, "");
    }

    public static void removeThirdPartyAuth(Context context) {
        getInstance(context).edit().remove(KEY_THIRD_PARTY_AUTH).apply();
    }

    /**
     * Returns false when the history holds this announcement for the current member with today's
     * stamp, and true otherwise, including when there is no history. The key is the id followed by
     * the member number: "N1" and 42 give "N142", so an entry "N142_<today>" blocks the popup but
     * "N142" with an older stamp does not.
     */
    public static boolean checkPopupNoticeList(Context context, String announcementId) {
        String key = announcementId + String.valueOf(Stove.getMemberNo());
        String table = getPopupNoticeListTable(context);

        String date = "";
        String ann = "";

        if (table == null) {
            return true;
        }

        // An empty stored table, as written by clearPopupNoticeTime, splits into [""], which the
        // check below treats as no history.
        String[] compo = table.split("/");

        if (compo.length > 0 && !compo[0].equals("")) {
            for (String com : compo) {
                String[] re = com.split("_");

                // Within an entry, piece 0 of the underscore split is compared as the key and
                // piece 1 as the day stamp.
                if (re != null && re.length >= 2) {
                    ann = re[0];
                    date = re[1];
                }

                // Key and day must both match; entries from earlier days stay in the table but
                // never block a popup.
                if (ann.equals(key) && getCurrentDate().equals(date)) { //  1 per a day
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Same scan as checkPopupNoticeList, with the numeric ad id turned into text before the member
     * number is appended.
     */
    public static boolean checkPopupAdsList(Context context, long adsId) {
        String key = adsId + String.valueOf(Stove.getMemberNo());
        String table = getPopupAdsListTable(context);

        String date = "";
        String ann = "";

        if (table == null) {
            return true;
        }

        String[] compo = table.split("/");

        if (compo.length > 0 && !compo[0].equals("")) {
            for (String com : compo) {
                String[] re = com.split("_");

                if (re != null && re.length >= 2) {
                    ann = re[0];
                    date = re[1];
                }

                if (ann.equals(key) && getCurrentDate().equals(date)) { //  1 per a day
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds the day stamp by joining Calendar's YEAR, MONTH and DATE fields in the default time
     * zone, zero-padded to 4, 2 and 2 digits, so it is always eight characters. Calendar.MONTH
     * counts from 0, so the middle pair runs 00 to 11. Stamps are only compared for equality with
     * others made here. Lint's locale warning is suppressed for these locale-dependent
     * String.format calls.
     */
    @SuppressLint("DefaultLocale")
    private static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        StringBuilder formmatedDate = new StringBuilder();
        formmatedDate.append(String.format("%04d", c.get(Calendar.YEAR)))
                .append(String.format("%02d", c.get(Calendar.MONTH)))
                .append(String.format("%02d", c.get(Calendar.DATE)));

        return formmatedDate.toString();
    }

    /**
     * Reads the same "StoveSDK" file that getInstance caches, opened directly; returns null when
     * the list was never written.
     */
    public static String getPopupNoticeListTable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(KEY_POPUP_NOTICELIST_INFO, null);
    }

    public static String getPopupAdsListTable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(KEY_POPUP_ADSLIST_INFO, null);
    }

    /**
     * Prepends "<id><memberNo>_<today>" and a "/" to the existing table, so the newest entry comes
     * first and the string grows with each call. Example: table "A7_x" with id "B" and member 7
     * becomes "B7_<today>/A7_x". After a clear the table is "", so the result ends in "/", and
     * split drops that trailing empty piece.
     */
    public static void setPopupNoticeTime(Context context, String announcementId) {
        String currentDate = getCurrentDate();
        String table = getPopupNoticeListTable(context);
        String updateTable = "";

        if (table == null) {
            updateTable = announcementId + Stove.getMemberNo() + "_" + currentDate;
        } else {
            updateTable = announcementId + Stove.getMemberNo() + "_" + currentDate + "/" + table;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(KEY_POPUP_NOTICELIST_INFO, updateTable);
        editor.apply();
    }

    /**
     * Same prepend as setPopupNoticeTime, with the numeric ad id written as text.
     */
    public static void setPopupAdsTime(Context context, long adsId) {
        String currentDate = getCurrentDate();
        String table = getPopupAdsListTable(context);
        String updateTable = "";

        if (table == null) {
            updateTable = adsId + String.valueOf(Stove.getMemberNo()) + "_" + currentDate;
        } else {
            updateTable = adsId + String.valueOf(Stove.getMemberNo()) + "_" + currentDate + "/" + table;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(KEY_POPUP_ADSLIST_INFO, updateTable);
        editor.apply();
    }

    /**
     * Writes "" instead of removing the key, so the getter then returns "" rather than null, and
     * checkPopupNoticeList treats that as empty history.
     */
    public static void clearPopupNoticeTime(Context context) {
        String updateTable = "";

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_POPUP_NOTICELIST_INFO, updateTable);
        editor.apply();
    }

    /**
     * Like clearPopupNoticeTime, this leaves "" stored, which checkPopupAdsList reads as no
     * history.
     */
    public static void clearPopupAdsTime(Context context) {
        String updateTable = "";

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_POPUP_ADSLIST_INFO, updateTable);
        editor.apply();
    }

    public static void setCrossPromotionResult(Context context, String result) {
        getInstance(context).edit().putString(KEY_CROSS_PROMOTION, result).apply();
    }

    /**
     * Returns null when no result has been stored.
     */
    public static String getCrossPromotionResult(Context context) {
        return getInstance(context).getString(KEY_CROSS_PROMOTION, null);
    }

    // [S] StoveLink feature
    public static void addStoveLink(Context context, long memberNo, String stoveLink) {
        // Stores {"url":stoveLink,"execute":0} under the member number as text, replacing any
        // earlier link for that member and resetting its count.
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if (pref != null) {
            editor = pref.edit();

            if (editor != null) {
                Map<String, ?> allEntries = pref.getAll();

                // When the file holds exactly 100 entries, the key that sorts first as a string is
                // removed in the same edit before the new put. Keys compare as text, so "100" goes
                // before "99".
                if (allEntries != null && allEntries.size() == 100) {
                    Set<String> sortedSet = new TreeSet<>(allEntries.keySet());
                    String oldKey = ((TreeSet<String>) sortedSet).first();

                    editor.remove(oldKey);
                }

                JSONObject stoveLinkJsonObject = new JSONObject();

                try {
                    stoveLinkJsonObject.put("url", stoveLink);
                    stoveLinkJsonObject.put("execute", 0);
                } catch (JSONException e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }

                editor.putString(memberNo + "", stoveLinkJsonObject.toString());
                editor.apply();
            }
        }
    }

    public static Map<String, String> getStoveLinkList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);

        if (pref != null) {
            // The unchecked cast relies on every value in this file being a String, as written by
            // addStoveLink.
            return (Map<String, String>) pref.getAll();
        } else {
            return null;
        }
    }

    /**
     * Returns the stored JSON text for the key, or null when absent. With isExecute, a record
     * whose url is non-empty and whose execute is 0 or more is saved back with execute raised by
     * one. The returned string is the one read before that update: stored execute 2 becomes 3
     * while the caller still sees 2. Parse errors are logged and the raw string is still returned.
     */
    public static String getStoveLink(Context context, boolean isExecute, String key) {
        String stoveLinkJsonString;
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);

        if (pref != null) {
            stoveLinkJsonString = pref.getString(key, null);

            if (isExecute && !StoveUtils.isNull(stoveLinkJsonString)) {
                SharedPreferences.Editor editor = pref.edit();

                if (editor != null) {
                    try {
                        JSONObject stoveLinkJsonObject = new JSONObject(stoveLinkJsonString);
                        String stoveLinkUrl = stoveLinkJsonObject.optString("url", null);
                        int executeCount = stoveLinkJsonObject.optInt("execute", -1);

                        if (!StoveUtils.isNull(stoveLinkUrl) && executeCount > -1) {
                            stoveLinkJsonObject.remove("execute");
                            executeCount++;
                            stoveLinkJsonObject.put("execute", executeCount);

                            // Remove and put of the same key in one editor leave just the new
                            // value.
                            editor.remove(key);
                            editor.putString(key, stoveLinkJsonObject.toString());
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }
            }
        } else {
            stoveLinkJsonString = null;
        }

        return stoveLinkJsonString;
    }

    /**
     * Returns the keys removed: with isAllDelete, every key present before clearing; otherwise
     * only entries of oldKeyArray that existed and that StoveUtils.isNull does not report. A null
     * array removes nothing and returns an empty set.
     */
    public static Set<String> removeStoveLink(Context context, boolean isAllDelete, String[] oldKeyArray) {
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        Set<String> removeSet;

        if (pref != null) {
            editor = pref.edit();

            if (editor != null) {
                Map<String, ?> allEntries = pref.getAll();

                if (isAllDelete) {
                    editor.clear();
                    // This is the key set of the map read before clear, so it still lists the
                    // removed keys after apply.
                    removeSet = allEntries.keySet();
                } else {
                    removeSet = new HashSet<>();

                    if (oldKeyArray != null) {
                        for(String oldKey: oldKeyArray) {
                            if (!StoveUtils.isNull(oldKey) && allEntries.containsKey(oldKey)) {
                                editor.remove(oldKey);
                                removeSet.add(oldKey);
                            }
                        }
                    }
                }

                editor.apply();
            } else {
                removeSet = null;
            }

            return removeSet;
        } else {
            return null;
        }
    }

    /**
     * Uses the same 100-entry eviction by first string-sorted key as addStoveLink, but stores the
     * link raw, with no JSON wrapper or execute counter.
     */
    public static void addTempStoveLink(Context context, long memberNo, String stoveLink) {
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_TEMP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if (pref != null) {
            editor = pref.edit();

            if (editor != null) {
                Map<String, ?> allEntries = pref.getAll();

                if (allEntries != null && allEntries.size() == 100) {
                    Set<String> sortedSet = new TreeSet<>(allEntries.keySet());
                    String oldKey = ((TreeSet<String>) sortedSet).first();

                    editor.remove(oldKey);
                }

                editor.putString(memberNo + "", stoveLink);
                editor.apply();
            }
        }
    }

    public static Map<String, String> getTempStoveLinkList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_TEMP_PREF_NAME, Context.MODE_PRIVATE);

        if (pref != null) {
            // The cast relies on addTempStoveLink writing only strings to this file.
            return (Map<String, String>) pref.getAll();
        } else {
            return null;
        }
    }

    /**
     * Mirrors removeStoveLink for the Temp file: with isAllDelete it returns the keys present
     * before clear, otherwise only those found and removed, and an empty set for a null array.
     */
    public static Set<String> removeTempStoveLink(Context context, boolean isAllDelete, String[] oldKeyArray) {
        SharedPreferences pref = context.getSharedPreferences(STOVELINK_TEMP_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        Set<String> removeSet;

        if (pref != null) {
            editor = pref.edit();

            if (editor != null) {
                Map<String, ?> allEntries = pref.getAll();

                if (isAllDelete) {
                    editor.clear();
                    removeSet = allEntries.keySet();
                } else {
                    removeSet = new HashSet<>();

                    if (oldKeyArray != null) {
                        for(String oldKey: oldKeyArray) {
                            if (!StoveUtils.isNull(oldKey) && allEntries.containsKey(oldKey)) {
                                editor.remove(oldKey);
                                removeSet.add(oldKey);
                            }
                        }
                    }
                }

                editor.apply();
            } else {
                removeSet = null;
            }

            return removeSet;
        } else {
            return null;
        }
    }
    // [E] StoveLink feature
 }
