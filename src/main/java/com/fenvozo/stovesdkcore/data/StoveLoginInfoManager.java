/*
 * Keeps a list of recently used login accounts in one of two SharedPreferences files, chosen by
 * the isFullLogin flag. The list is stored as Gson JSON, encoded with StoveSimpleCrypto, under a
 * key that ends with the launching zone. Add and remove calls each read the whole list, change it
 * and write it back. A plain JSON history of email and account-type pairs is kept apart, in a file
 * on external storage. The cached preference handles and the zone-suffixed key are static state
 * shared by all these methods.
 */
package com.fenvozo.stovesdkcore.data;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.RecentLoginInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveLoginInfoManager {
    private static final String TAG = "StoveLoginInfoManager";

    private static final String CRYPTO_SEED_PASSWORD = "STOVE_PASSWORD_KEY_NONE";
    private static final String PREFERENCES_NAME = "stoveSDK_login_info";
    private static final String FULL_LOGIN_PREF_NAME = "StoveSDKLoginFullInfo";
    /**
     * The static block below appends "_" and the launching zone once, when the class loads, so
     * zone "kr" gives "key_login_info_list_kr" for the whole life of the class.
     */
    private static String KEY_LOGIN_INFO_LIST = "key_login_info_list";
    /**
     * Has no zone suffix, so the guest token key is the same in every zone.
     */
    private static String KEY_GUEST_REFRESH_TOKEN = "key_guest_refresh_token";
    /**
     * Cached handle for the full-login preferences; it is created on the first getInstance call
     * with isFullLogin true.
     */
    private static SharedPreferences sFullLoginPrefs = null;
    private static SharedPreferences preferences = null;
    /**
     * Limit on the number of entries in the email history file; the preference-stored list uses
     * its own limit of 3 in addRecentLoginInfo.
     */
    private static final int STOVE_LOGIN_HISTORY_MAX = 20;

    private static final String SAVE_DIR = StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";
    private static String SAVE_STOVE_LOGIN_FILE = File.separator + "StoveLoginHistory.json";
    private static String SAVE_STOVE_LOGIN_FILE_PATH = SAVE_DIR + SAVE_STOVE_LOGIN_FILE;

    static {
        KEY_LOGIN_INFO_LIST += "_" + OnlineSetting.getInstance().getLaunchingZone();
    }

    /**
     * The Context passed on the first call for each flag opens that preferences file; later calls
     * return the cached handle and use their context for nothing.
     */
    public static SharedPreferences getInstance(Context context, boolean isFullLogin) {
        if (isFullLogin) {
            if (null == sFullLoginPrefs) {
                sFullLoginPrefs = context.getSharedPreferences(FULL_LOGIN_PREF_NAME, Context.MODE_PRIVATE);
            }
            return sFullLoginPrefs;
        }

        if (null == preferences) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read that follows straight away already sees the new list.
     */
    private static void setSharedRecentLoginInfo(Context context, RecentLoginInfo recentLoginInfo, boolean isFullLogin) throws Exception {
        String jsonString = StoveGson.gson.toJson(recentLoginInfo);
        String encodedText = StoveSimpleCrypto.encodeTextBase64(CRYPTO_SEED_PASSWORD, jsonString);
        StoveLoginInfoManager.getInstance(context, isFullLogin).edit().putString(KEY_LOGIN_INFO_LIST, encodedText).apply();
    }

    /**
     * Gives an empty RecentLoginInfo when nothing is stored under the current zone's key; decoding
     * and parsing errors are passed on to the caller.
     */
    private static RecentLoginInfo getSharedRecentLoginInfo(Context context, boolean isFullLogin) throws Exception {

        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();

        String encodedText = StoveLoginInfoManager.getInstance(context, isFullLogin).getString(KEY_LOGIN_INFO_LIST, "");

        if (!TextUtils.isEmpty(encodedText)) {
            String loginInfo = StoveSimpleCrypto.decodeTextBase64(CRYPTO_SEED_PASSWORD, encodedText);
            StoveLogger.i(TAG, "getRecentLoginInfo loginInfo : " + loginInfo);
            recentLoginInfo = StoveGson.gson.fromJson(loginInfo, RecentLoginInfo.class);
        }
        return recentLoginInfo;
    }

	/**
	 * Reads another zone's list by rebuilding the key from its base name, so zone "jp" reads
	 * "key_login_info_list_jp"; a null or empty zone falls back to the key of the current zone.
	 */
	private static RecentLoginInfo getSharedRecentLoginInfo(Context context, boolean isFullLogin, String zone) throws Exception {

		RecentLoginInfo recentLoginInfo = new RecentLoginInfo();

        String key = KEY_LOGIN_INFO_LIST;
        if (!TextUtils.isEmpty(zone)) {
            key = "key_login_info_list" + "_" + zone;
        }

		String encodedText = StoveLoginInfoManager.getInstance(context, isFullLogin).getString(key, "");

		if (!TextUtils.isEmpty(encodedText)) {
			String loginInfo = StoveSimpleCrypto.decodeTextBase64(CRYPTO_SEED_PASSWORD, encodedText);
			StoveLogger.i(TAG, "getRecentLoginInfo loginInfo : " + loginInfo);
			recentLoginInfo = StoveGson.gson.fromJson(loginInfo, RecentLoginInfo.class);
		}
		return recentLoginInfo;
	}
    
    /**
     * Reads the chosen list, drops the entries the new account replaces, trims the oldest entry
     * when three or more remain, appends the new account and saves. Any exception is logged and
     * gives false.
     */
    public static boolean addRecentLoginInfo(Context context, AccountInfo accountInfo, boolean isFullLogin) {
        try {

            RecentLoginInfo recentLoginInfo = new RecentLoginInfo();
            ArrayList<AccountInfo> loginInfoList = StoveLoginInfoManager.getRecentLoginInfo(context, isFullLogin);

            if (isFullLogin) {
                if (loginInfoList.size() == 0) {
                    // An empty full-login list is seeded from the normal list, so the first full
                    // login carries over the accounts already saved there.
                    loginInfoList = StoveLoginInfoManager.getRecentLoginInfo(context, false);
                }
            }

            // 같은 계정 타입(0, 1, 10 제외)의 정보나, 같은 회원번호의 공유아이디(account_type 이 1, 10) 정보를 삭제.
            int accountType = accountInfo.getAccount_type();
            for (int i = 0; i < loginInfoList.size(); ++i) {
                AccountInfo savedInfo = loginInfoList.get(i);
                if (savedInfo.getAccount_type() != 0 &&
                    savedInfo.getAccount_type() != 1 &&
                    savedInfo.getAccount_type() != 10 &&
                    savedInfo.getAccount_type() == accountType) {
                    loginInfoList.remove(i);
                }
                if (savedInfo.getMember_no() == accountInfo.getMember_no() 
                    && (savedInfo.getAccount_type() == 1 || savedInfo.getAccount_type() == 10)) {
                    loginInfoList.remove(i);
                }
            }

            // 저장 개수가 가득 차면 가장 오래된(맨 앞의) 정보를 삭제.
            if (3 <= loginInfoList.size()) {
                // New entries are appended at the end, so index 0 is the oldest. With A, B and C
                // saved, A is dropped and the result is B, C and the new account. The same member
                // is also removed by number from the normal list.
                AccountInfo rmAccountInfo = loginInfoList.get(0);

                removeRecentLoginInfo(context, rmAccountInfo, false);

                loginInfoList.remove(rmAccountInfo);
            }

            loginInfoList.add(accountInfo);
            recentLoginInfo.setLoginList(loginInfoList);

            // The edited list is written back to the preferences chosen by isFullLogin, never to
            // the source it was seeded from.
            StoveLoginInfoManager.setSharedRecentLoginInfo(context, recentLoginInfo, isFullLogin);
            return true;
        } catch (Exception ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Any failure while reading is logged, and the caller then gets a new empty list.
     */
    public static ArrayList<AccountInfo> getRecentLoginInfo(Context context, boolean isFullLogin) {

        ArrayList<AccountInfo> loginInfoList = new ArrayList<>();
        try {
            loginInfoList = StoveLoginInfoManager.getSharedRecentLoginInfo(context, isFullLogin).getLoginList();
        } catch (Exception ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        }
        return loginInfoList;
    }

	public static ArrayList<AccountInfo> getRecentLoginInfo(Context context, boolean isFullLogin, String zone) {

		ArrayList<AccountInfo> loginInfoList = new ArrayList<>();
		try {
			loginInfoList = StoveLoginInfoManager.getSharedRecentLoginInfo(context, isFullLogin, zone).getLoginList();
		} catch (Exception ex) {
			StoveLogger.w(TAG, ex.getMessage(), ex);
		}
		return loginInfoList;
	}

    /**
     * Only the first entry with a matching member number is removed, and the list is saved at
     * once. For a full login the same member is then removed from the normal list; that inner call
     * passes false, so the recursion stops after one level. Returns true only when a match was
     * found and saved.
     */
    public static boolean removeRecentLoginInfo(Context context, AccountInfo accountInfo, boolean isFullLogin) {

        RecentLoginInfo recentLoginInfo = new RecentLoginInfo();

        try {
            recentLoginInfo = StoveLoginInfoManager.getSharedRecentLoginInfo(context, isFullLogin);

            ArrayList<AccountInfo> accountInfoList = recentLoginInfo.getLoginList();

            for (int i = 0; i < accountInfoList.size(); i++) {
                if (accountInfoList.get(i).getMember_no() == accountInfo.getMember_no()) {

                    accountInfoList.remove(i);

                    setSharedRecentLoginInfo(context, recentLoginInfo, isFullLogin);

                    if (isFullLogin) {
                        removeRecentLoginInfo(context, accountInfo, false);
                    }

                    return true;
                }
            }
        } catch (Exception ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * An empty stored value comes back as "", and a non-empty one is decoded. The log line records
     * only whether a token exists, never its value.
     */
    public static String getGuestRefreshToken(Context context, boolean isFullLogin) {
        String refresh_token = null;
		try {
            refresh_token = getInstance(context, isFullLogin).getString(KEY_GUEST_REFRESH_TOKEN, "");

            if (!TextUtils.isEmpty(refresh_token)) {
                refresh_token = StoveSimpleCrypto.decodeTextBase64(CRYPTO_SEED_PASSWORD, refresh_token);
            }
		} catch (Exception ex) {
			StoveLogger.w(TAG, ex.getMessage(), ex);
		}

		StoveLogger.i(TAG, "getGuestRefreshToken : " + (TextUtils.isEmpty(refresh_token) ? "empty" : "exists"));

        return refresh_token;
    }

    /**
     * For account types 1 and 10 the member ID is used as the email; for other types it is the
     * "email" entry of the bundle, or "" when the bundle is null. An earlier entry with the same
     * email (ignoring case) and type is dropped, and the new one goes to the front. Returns true
     * even when the save is skipped or an exception is logged.
     */
    public static boolean addFileLoginInfo(Context context, AccountInfo accountInfo, Bundle input) {
        try {
            String fileLoginInfo = getFileLoginInfo();
            String email = "";
            LoginFileInfoList emailList = null;
            int type = accountInfo.getAccount_type();

            if(type == 1 || type == 10) {
                email = accountInfo.getMemberId();
            } else {
                if(input != null) {
                    email = input.getString("email", "");
                }
            }

            if (TextUtils.isEmpty(fileLoginInfo)) {
                emailList = new LoginFileInfoList();
            } else {
                emailList = StoveGson.gson.fromJson(fileLoginInfo, LoginFileInfoList.class);

                // 이메일, 타입이 같은 쌍은 문자열 비교를 하여 같으면 기존값 삭제 후 추가.
                for (int i = 0; i < emailList.getEmail_list().size(); ++i) {
                    if (emailList.getEmail_list().get(i).getEmail().equalsIgnoreCase(email) &&
                        emailList.getEmail_list().get(i).getType() == type) {
                        emailList.getEmail_list().remove(i);
                    }
                }

                // The entry at the end is the oldest, so a full history of 20 first drops to 19
                // and goes back to 20 after the insert below.
                if (STOVE_LOGIN_HISTORY_MAX <= emailList.getEmail_list().size()) {
                    emailList.getEmail_list().remove(emailList.getEmail_list().size() - 1);
                }
            }

            LoginFileInfo item = new LoginFileInfo();

            item.setEmail(email);
            item.setType(type);

            // Newest entries go first here, the opposite of the appended preference list.
            emailList.getEmail_list().add(0, item);

            String emailFileList = StoveGson.gson.toJson(emailList);

            // Without WRITE_EXTERNAL_STORAGE granted, the updated list is built but nothing is
            // written.
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveFileLoginInfo(emailFileList);
            }
        } catch (Exception ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        }
        return true;
    }

    /**
     * The whole file is read into one buffer sized from available() and decoded with the platform
     * default charset. Unlike the preference data it is plain JSON with no encoding, and null is
     * returned when the file is missing or reading throws.
     */
    private static String getFileLoginInfo() {
        FileInputStream fis = null;
        try {
            File f = new File(SAVE_STOVE_LOGIN_FILE_PATH);
            if(f.exists() == false) return null;

            fis = new FileInputStream(f);

            byte[] readBuffer = new byte[fis.available()];
            fis.read(readBuffer);

            return new String(readBuffer);
        } catch (Exception ex) {
            StoveLogger.e(TAG, "getFileLoginInfo Exception : " + ex.getLocalizedMessage());
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    StoveLogger.w(TAG, ex.getMessage(), ex);
                }
            }
        }
        return null;
    }
	/**
	 * Gives an empty array when there is no file or the JSON cannot be parsed; optJSONArray gives
	 * null when "email_list" is absent or is not an array.
	 */
	public static JSONArray getFileLoginInfoArray() {
		String emailFileList = getFileLoginInfo();
		if(TextUtils.isEmpty(emailFileList)) {
			return new JSONArray();
		}
		try {
			return new JSONObject(emailFileList).optJSONArray("email_list");
		} catch (JSONException ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        }
		return new JSONArray();
	}
	
    /**
     * Creates the directory when it is missing, then overwrites the file, because append is false;
     * I/O errors are only logged.
     */
    private static void saveFileLoginInfo(String emailList) {
        FileWriter fileWriter = null;

        try {
            if (!StoveUtils.isNull(SAVE_DIR)) {
                File fileDirectory = new File(SAVE_DIR);

                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }
            }

            fileWriter = new FileWriter(SAVE_STOVE_LOGIN_FILE_PATH, false);

            fileWriter.write(emailList);
            fileWriter.flush();
        } catch (IOException ex) {
            StoveLogger.w(TAG, ex.getMessage(), ex);
        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    StoveLogger.w(TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Gson model of the history file; the field name email_list becomes the JSON key that
     * getFileLoginInfoArray looks up.
     */
    private static class LoginFileInfoList {
        ArrayList<LoginFileInfo> email_list;

        public LoginFileInfoList() {
            email_list = new ArrayList<>();
        }

        public ArrayList<LoginFileInfo> getEmail_list() {
            return email_list;
        }
    }

    /**
     * One history entry; Gson writes the fields email and type under those names.
     */
    private static class LoginFileInfo {
        String email;
        int type;

        public String getEmail() {
            return email;
        }

        public int getType() {
            return type;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
