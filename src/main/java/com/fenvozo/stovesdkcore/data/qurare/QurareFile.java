/*
 * Stores one login record per app package as an encrypted JSON text file in a hidden directory on
 * external storage, and reads fields back out of that JSON. overwriteLoginInfo builds the record
 * from a LoginInfoResult and saves it through writerFileContents, which encrypts; existLoginInfo
 * and getLoginInfo read it through getFileContents, which decrypts. The field accessors take the
 * parsed JSON and pick the "GuestInfo" section when LoginType is 0 and the "LoginInfo" section for
 * any other type, returning -1, null or false when data is missing. copyFile moves a file by
 * copying its bytes and then deleting the source.
 */
package com.fenvozo.stovesdkcore.data.qurare;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class QurareFile {
    private static final String TAG = QurareFile.class.getSimpleName();

    /**
     * Resolved once, when the class loads, from the external storage directory.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ".Palmple";
    /**
     * The %s is filled with the app package name, so a package "com.example.app" maps to
     * ".Palmple/palmpleSdk_com.example.app.txt" under SAVE_DIR.
     */
    public static final String SAVE_PALMPLE_FILE = File.separator + "palmpleSdk_%s.txt";
    public static final String BEFORE_SAVE_PALMPLE_FILE = File.separator + "palmpleSdk_Origin.txt";
    public static final String SAVE_PALMPLE_LOG_FILE = File.separator + "palmple_Origin_log.txt";

    public static final String SAVE_PALMPLE_FILE_PATH = SAVE_DIR + SAVE_PALMPLE_FILE;
    public static final String BEFORE_SAVE_PALMPLE_FILE_PATH = SAVE_DIR + BEFORE_SAVE_PALMPLE_FILE;
    public static final String SAVE_PALMPLE_LOG_FILE_PATH = SAVE_DIR + SAVE_PALMPLE_LOG_FILE;

    /**
     * writerFileContents and getFileContents both pass this same seed to StoveSimpleCrypto, so a
     * file written by one can be decrypted by the other.
     */
    private static final String CRYPTO_SEED_PASSWORD = "PALMPLE_PASSWORD_KEY_NONE";

    /**
     * True whenever the decrypted text is not null by StoveUtils.isNull; whether the text is valid
     * JSON is not checked.
     */
    public static boolean existLoginInfo(Context context) {
        String packageName = context.getPackageName();
        String contents = getFileContents(String.format(SAVE_PALMPLE_FILE_PATH, packageName));
        return !StoveUtils.isNull(contents);
    }

    /**
     * Returns null when the file is missing, cannot be read or decrypted, or is not valid JSON;
     * parse errors are only logged.
     */
    public static JSONObject getLoginInfo(Context context) {
        String packageName = context.getPackageName();
        String contents = getFileContents(String.format(SAVE_PALMPLE_FILE_PATH, packageName));
        JSONObject json = null;
        if (!StoveUtils.isNull(contents)) {
            try {
                json = new JSONObject(contents);
            } catch (Exception e) {
                StoveLogger.w(TAG, "", e);
            }
        }
        return json;
    }

    public static boolean deletePalmpleLoginFile(Context context) {
        String packageName = context.getPackageName();
        return deleteFile(String.format(SAVE_PALMPLE_FILE_PATH, packageName));
    }

    /**
     * Returns -1 for null json, a missing LoginType, or a missing section. A section that lacks
     * "MemberNo" gives 0 from optLong, not -1. For example, {"LoginType":1,"GuestInfo":{...}}
     * returns -1, because type 1 reads LoginInfo.
     */
    public static long getMemberNo(JSONObject json) {
        if (json == null) return -1;

        int loginType = getLoginType(json);
        if (loginType == -1) {
            return -1;
        }

        JSONObject useData = null;
        if (loginType == 0) {
            useData = json.optJSONObject("GuestInfo");
        } else {
            useData = json.optJSONObject("LoginInfo");
        }

        if (useData == null) {
            return -1;
        }
        return useData.optLong("MemberNo");
    }

    /**
     * A present but non-numeric LoginType gives 0 from optInt, so callers then treat the record as
     * a guest login.
     */
    public static int getLoginType(JSONObject json) {
        if (json == null) return -1;
        if (!json.has("LoginType")) return -1;
        return json.optInt("LoginType");
    }

    /**
     * Returns null when the ticket key is absent, but an empty string when it is present and
     * empty; use existTicket to test for a usable ticket.
     */
    public static String getTicket(JSONObject json) {
        if (json == null) return null;

        int loginType = getLoginType(json);
        if (loginType == -1) {
            return null;
        }

        JSONObject useData = null;
        if (loginType == 0) {
            useData = json.optJSONObject("GuestInfo");
        } else {
            useData = json.optJSONObject("LoginInfo");
        }

        if (useData == null) {
            return null;
        }
        if (!useData.has("AutoLoginTicket")) {
            return null;
        }
        return useData.optString("AutoLoginTicket");
    }

    public static String getNickname(JSONObject json) {
        if (json == null) return null;

        int loginType = getLoginType(json);
        if (loginType == -1) {
            return null;
        }

        JSONObject useData = null;
        if (loginType == 0) {
            useData = json.optJSONObject("GuestInfo");
        } else {
            useData = json.optJSONObject("LoginInfo");
        }

        if (useData == null) {
            return null;
        }
        if (!useData.has("NickName")) {
            return null;
        }
        return useData.optString("NickName");
    }

    /**
     * Follows the same section choice as getTicket but is true only when the ticket string is
     * non-empty.
     */
    public static boolean existTicket(JSONObject json) {
        if (json == null) return false;
        int loginType = getLoginType(json);
        if (loginType == -1) {
            return false;
        }

        JSONObject useData = null;
        if (loginType == 0) {
            useData = json.optJSONObject("GuestInfo");
        } else {
            useData = json.optJSONObject("LoginInfo");
        }

        if (useData == null) {
            return false;
        }
        if (!useData.has("AutoLoginTicket")) {
            return false;
        }

        return !TextUtils.isEmpty(useData.optString("AutoLoginTicket"));
    }

    /**
     * Builds a new object holding only the section for the current login type, so the write
     * replaces the whole file and drops any section of the other type saved earlier. If building
     * the JSON throws, it returns false and writes nothing.
     */
    public static boolean overwriteLoginInfo(Context context, LoginInfoResult loginInfoResult) {
        JSONObject json = new JSONObject();
        JSONObject loginJson = new JSONObject();

        try {
            int loginType = loginInfoResult.getLogin_type();
            loginJson.put("AutoLoginTicket", loginInfoResult.getTransfer_token());
            loginJson.put("MemberNo", loginInfoResult.getMember_no());
            loginJson.put("NickName", loginInfoResult.getNickname());

            if (loginType == 0) {
                json.put("GuestInfo", loginJson);
            } else {
                json.put("LoginInfo", loginJson);
            }
            json.put("LoginType", loginType);
        } catch (Exception ignored) {
            return false;
        }

        String packageName = context.getPackageName();
        return QurareFile.writerFileContents(QurareFile.SAVE_DIR, String.format(QurareFile.SAVE_PALMPLE_FILE_PATH, packageName), json.toString());
    }

    /**
     * Returns false both when the file does not exist and when the delete fails.
     */
    public static boolean deleteFile(String pathName) {
        File deleteFile = new File(pathName);
        if (deleteFile.exists()) {
            return deleteFile.delete();
        }
        return false;
    }

    /**
     * Appends "\n" after every line read, including the last, before decrypting the whole text.
     * Any exception, from the decrypt step as well, is logged and the method returns null, just as
     * for a missing file or an empty path.
     */
    public static String getFileContents(String pathName) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = null;
        FileReader fr = null;

        if (!TextUtils.isEmpty(pathName)) {
            File file = new File(pathName);

            if (file.exists()) {
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    String line;

                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                        buffer.append("\n");
                    }

                    return StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, buffer.toString());
                } catch (Exception e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                } finally {
                    if (null != fr) {
                        try {
                            fr.close();
                        } catch (IOException e) {
                            StoveLogger.w(TAG, e.getMessage(), e);
                        }
                    }

                    if (null != br) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            StoveLogger.w(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies in 1024-byte chunks and deletes the source only after both streams are closed. An
     * empty name or a missing source does nothing, and errors are only logged, so the caller gets
     * no success signal.
     */
    public static void copyFile(String fromFileName, String toFileName) {
        if (TextUtils.isEmpty(fromFileName) || TextUtils.isEmpty(toFileName)) return;

        File fromFile = new File(fromFileName);
        if(!fromFile.exists()){
            return;
        }
        FileInputStream fis;
        FileOutputStream fos;
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(toFileName);
            byte[] buf = new byte[1024];
            int i;
            while ((i = fis.read(buf,0,1024))!=-1) {
                fos.write(buf, 0, i );
            }
            fos.close();
            fis.close();
            boolean delete = fromFile.delete();
            if (delete) {
                StoveLogger.d("PFile", "Success delete before login file.");
            }
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Creates the directory first, so it can exist even when nothing is written. Returns true only
     * after the contents are encrypted, written in overwrite mode and flushed; an empty file name
     * or empty contents returns false.
     */
    public static boolean writerFileContents(String writerFilePath, String writeFileName, String writerContents) {
        boolean writerFlag = false;
        FileWriter fw = null;
        BufferedWriter bw = null;

        if (!TextUtils.isEmpty(writerFilePath)) {
            File file = new File(writerFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (!TextUtils.isEmpty(writeFileName) && !TextUtils.isEmpty(writerContents)) {

            try {
                writerContents = StoveSimpleCrypto.encrypt(CRYPTO_SEED_PASSWORD, writerContents);

                fw = new FileWriter(writeFileName, false);
                bw = new BufferedWriter(fw);
                bw.write(writerContents);
                bw.flush();
                writerFlag = true;
            } catch (Exception e) {
                StoveLogger.w(TAG, e.getMessage(), e);
            } finally {
                if (null != fw) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }

                if (null != bw) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        StoveLogger.w(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return writerFlag;
    }

}
