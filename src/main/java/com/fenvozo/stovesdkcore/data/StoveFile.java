/*
 * Reads and deletes the guest data files kept for the current launching zone in a hidden directory
 * under the external storage root. Each path is built by putting the zone from OnlineSetting into
 * a file-name template, so every zone has its own pair of files. Reading returns the decrypted
 * file text, or null when the file is absent or cannot be read.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveSimpleCrypto;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StoveFile {
    private static final String TAG = "StoveFile";

    /**
     * Seed handed to StoveSimpleCrypto when decrypting each guest file this class reads.
     */
    private static final String CRYPTO_SEED_PASSWORD= "STOVE_PASSWORD_KEY_NONE";

    /**
     * The leading dot in the directory name hides it from ordinary file listings on Unix-like
     * systems.
     */
    private static final String SAVE_DIR =	StoveDefine.SDCARD_PATH + File.separator + ".StovePlatform";

    /**
     * The %s takes the launching zone, so a zone "kr" gives ".../StoveGuestkr.txt".
     */
    private static final String SAVE_STOVE_GUEST_FILE = File.separator + "StoveGuest%s.txt";
    private static final String SAVE_STOVE_GUEST_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_FILE;

    private static final String SAVE_STOVE_GUEST_INFO_FILE = File.separator + "StoveGuestInfo%s.txt";
    private static final String SAVE_STOVE_GUEST_INFO_FILE_PATH = SAVE_DIR + SAVE_STOVE_GUEST_INFO_FILE;

    /**
     * Removes both the token file and the info file of the current zone; a file that does not
     * exist is simply skipped.
     */
    public static void removeGuestRefreshToken() {
        StoveLogger.i(TAG, "Remove Guest RefreshToken");
        String target = OnlineSetting.getInstance().getLaunchingZone();
        File guestFile = new File(String.format(SAVE_STOVE_GUEST_FILE_PATH, target));
        if (guestFile.exists()) {
            guestFile.delete();
        }

        File guestInfoFile = new File(String.format(SAVE_STOVE_GUEST_INFO_FILE_PATH, target));
        if (guestInfoFile.exists()) {
            guestInfoFile.delete();
        }
    }

    /**
     * Yields null when the zone's token file is missing, or when reading or decryption throws.
     */
    public static String getGuestRefreshToken() {
        String target = OnlineSetting.getInstance().getLaunchingZone();
        return getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, target));
    }

    /**
     * Only the token file is checked, not the info file; the result is true when StoveUtils.isNull
     * does not reject the decrypted text.
     */
    public static boolean existGuestInfo() {
        String target = OnlineSetting.getInstance().getLaunchingZone();
        String guestFile = getFileContents(String.format(SAVE_STOVE_GUEST_FILE_PATH, target));
        return !StoveUtils.isNull(guestFile);
    }

    /**
     * Rebuilds the text line by line and decrypts it; null for a path that StoveUtils.isNull
     * rejects, for a missing file, or after any exception.
     */
    private static String getFileContents(String fileFullPath) {
        if (StoveUtils.isNull(fileFullPath))	{
            return null;
        }

        File f = new File(fileFullPath);
        if (!f.exists()) {
            return null;
        }

        BufferedReader bufferReader = null;
        FileReader fileReader = null;
        try {
            final StringBuffer strbuf = new StringBuffer();

            fileReader = new FileReader(f);
            bufferReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferReader.readLine()) != null) {
                // A newline follows every line, including the last, so a one-line file "abc"
                // reaches decrypt as "abc\n", and CR LF endings become LF.
                strbuf.append(line).append("\n");
            }

            // The finally block still runs after this return, so both readers get closed.
            return StoveSimpleCrypto.decrypt(CRYPTO_SEED_PASSWORD, strbuf.toString());

        } catch (Exception ex) {
            // Read and decryption failures are logged and then fall through to the final return
            // null.
            StoveLogger.w(TAG, ex.getMessage(), ex);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    StoveLogger.w(TAG, ex.getMessage(), ex);
                }
            }

            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException ex) {
                    StoveLogger.w(TAG, ex.getMessage(), ex);
                }
            }
        }
        return null;
    }
}
