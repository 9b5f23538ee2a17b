package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the feed and community screens: account and game values, the community URL of the
 * current launch, tag strings, and the temporary JPEG made for image uploads.
 */
public class QosFeedUtils {
    private static final String TAG = "QosFeedUtils";
    private static final String TEMP_IMAGE_FILE_NAME = "feed_upload_image.jpg";

    /**
     * This static state is shared by every screen and lasts until it is replaced or cleared.
     */
    private static String mCommunityUrl;
    private static File mTempImageFile;

    public static boolean isEmptyOrNullString(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isNotEmptyOrNullString(String string) {
        return !isEmptyOrNullString(string);
    }

    public static boolean isEmptyOrNullList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmptyOrNullList(List<?> list) {
        return !isEmptyOrNullList(list);
    }

    public static String getGameNo() {
        return OnlineSetting.getInstance().getGameId();
    }

    public static long getMemberNo() {
        return Stove.getMemberNo();
    }

    public static String getStoveAccessToken(Context context) {
        return Stove.getAccessToken(context);
    }

    public static boolean isValidStoveAccessToken(Context context) {
        return Stove.isValidAccessToken(context);
    }

    /**
     * The community web view is shown for LaunchUI 200, 201, 203 (boards) and 206 (guest book);
     * 202 and 204 upload media first.
     */
    public static boolean isCommunityMode(int uiId) {
        // 202 and 204 are not community mode here, even though getCommunityUrl maps them to the
        // write page.
        return uiId == 200 || uiId == 201 || uiId == 203 || uiId == 206;
    }

    public static void setCommunityUrl(String url) {
        mCommunityUrl = url;
    }

    /**
     * The URL given with the launch, else the configured page for the LaunchUI number.
     */
    public static String getCommunityUrl(int uiId) {
        // A URL set with the launch always wins. When the online config is missing and no URL is
        // set, the result is "" rather than a configured page.
        if (isNotEmptyOrNullString(mCommunityUrl) || OnlineSetting.getInstance().getConfigInfo() == null) {
            return mCommunityUrl == null ? "" : mCommunityUrl;
        }
        // 200, 201, 203 and any other number read the home page, 206 reads the guest book, and 202
        // and 204 read the write page. A missing key gives "".
        String key = "COMMUNITY_HOME_URL";
        if (uiId == 206) {
            key = "COMMUNITY_GUEST_BOOK_URL";
        } else if (uiId == 202 || uiId == 204) {
            key = "COMMUNITY_WRITE_URL";
        }
        String url = OnlineSetting.getInstance().getConfigInfo().get(key);
        return url == null ? "" : url;
    }

    /**
     * Date and time (yyyy-MM-dd HH:mm:ss) the given number of seconds from now.
     */
    public static String afterSeconds(long seconds) {
        // The multiplication happens in long arithmetic, so large counts do not wrap; for example,
        // 3600 gives the time one hour ahead.
        Date date = new Date(System.currentTimeMillis() + seconds * 1000L);
        // Locale.US keeps the digits ASCII whatever the device language is; the time zone is the
        // device's own.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Tags as shown and posted: "#a #b". A '#' is added where missing.
     */
    public static String streamString(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                // Null, empty and blank tags are skipped, so no stray "#" or double space appears.
                // For example, ["a", " #b ", ""] gives "#a #b".
                if (isEmptyOrNullString(tag) || tag.trim().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                // The tag is trimmed before the check, so " #a" becomes "#a", not "##a".
                if (!tag.trim().startsWith("#")) {
                    sb.append("#");
                }
                sb.append(tag.trim());
            }
        }
        return sb.toString();
    }

    public static ArrayList<String> streamArrayList(String tags, String delimiter) {
        ArrayList<String> list = new ArrayList<>();
        if (isNotEmptyOrNullString(tags)) {
            // Pattern.quote makes the delimiter literal, so "." or "|" split on that character.
            // Blank pieces are dropped: "a,,b" gives [a, b].
            for (String tag : tags.split(java.util.regex.Pattern.quote(delimiter))) {
                if (!tag.trim().isEmpty()) {
                    list.add(tag.trim());
                }
            }
        }
        return list;
    }

    /**
     * "a,b" with delimiter "," gives "#a #b".
     */
    public static String buildTagFrom(String tag, String delimiter) {
        return streamString(streamArrayList(tag, delimiter));
    }

    public static float dpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The file at path, or null when there is none.
     */
    public static File getFile(String path) {
        if (isEmptyOrNullString(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static boolean isExceedFile(long maxBytes, File file) {
        // File.length() is 0 for a missing file, so a missing file never counts as exceeding.
        return file.length() > maxBytes;
    }

    /**
     * The file named by a plain path, a file:// URI or a content:// URI; defaultFile when it does
     * not resolve to an existing file.
     */
    public static File openFileFromPathOrUri(Context context, String pathOrUri, File defaultFile) {
        if (isEmptyOrNullString(pathOrUri)) {
            return defaultFile;
        }
        String path = pathOrUri;
        Uri uri = Uri.parse(pathOrUri);
        // The scheme is matched case-insensitively. Any other string, including a bare path, is
        // used as given.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = RealPathUtil.getRealPath(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        File file = getFile(path);
        return file != null ? file : defaultFile;
    }

    /**
     * Writes the image at path as a JPEG of the given quality into the cache folder and returns
     * that copy; a file that is no image is returned as it is.
     */
    public static File compressImageFile(Context context, String path, int quality) {
        // decodeFile returns null for a missing or non-image file, so either one comes back as a
        // File for the original path.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return new File(path);
        }
        // The cache file always has the same name, so each call overwrites the JPEG written by the
        // call before.
        File tempFile = new File(context.getCacheDir(), TEMP_IMAGE_FILE_NAME);
        OutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The file is remembered so that deleteTempImageFile can remove it.
            mTempImageFile = tempFile;
            return tempFile;
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
            return new File(path);
        } finally {
            // The finally block runs after the return value is chosen, so the bitmap is recycled
            // on every path, including the successful one.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    StoveLogger.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Deletes the JPEG made by compressImageFile; true when one was deleted.
     */
    public static boolean deleteTempImageFile() {
        // Evaluation short-circuits: nothing is deleted when no temp file was made or it is
        // already gone. The reference is cleared either way.
        boolean deleted = mTempImageFile != null && mTempImageFile.exists() && mTempImageFile.delete();
        mTempImageFile = null;
        return deleted;
    }
}
