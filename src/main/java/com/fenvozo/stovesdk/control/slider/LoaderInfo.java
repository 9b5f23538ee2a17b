/*
 * Holds the state of one image load: the JSON describing the target, a load key derived from it,
 * the ImageView it is shown in, the raw bytes, a bitmap decoded from them on demand, error details
 * and timings. The key is the lowercase hex SHA-1 of the JSON's text, computed once in the
 * constructor, so equal JSON text gives equal keys and callers can build per-item keys from it.
 */
package com.fenvozo.stovesdk.control.slider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.security.MessageDigest;

public class LoaderInfo {
    private static final String TAG = LoaderInfo.class.getSimpleName();

    public enum LoadType {URL, FILE, CACHE, UNKNOWN}

    protected String loadKey = "";
    protected String targetUrl = "";
    protected JsonObject targetInfo = null;
    protected ImageView targetView = null;
    protected byte[] loadedData = null;
    protected Bitmap bitmap = null;
    protected String errorCode = "";
    protected String errorMessage = "";
    protected long loadStartTime = 0;
    protected long loadEndTime = 0;
    protected long elapsedTime = 0;
    protected LoadType recentLoadType = LoadType.URL;

    public LoaderInfo(JsonObject targetInfo) {
        this.targetInfo = targetInfo;
        // setTargetInfo does not recompute this, so the key stays tied to the JSON given here; if
        // hashing fails the key is null.
        this.loadKey = SHA1(targetInfo.toString());
    }

    public String getLoadKey() {
        return this.loadKey;
    }

    public Bitmap getBitmap() {
        if (null == this.loadedData)
            return null;

        // Decodes once and caches the result; setLoadedData does not clear the cache, so new bytes
        // show only after recycleBitmap. If the bytes cannot be decoded the result is null and the
        // next call tries again.
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeByteArray(this.loadedData, 0, this.loadedData.length);
        }
        return bitmap;
    }

    /**
     * Recycles the bitmap and clears the reference, so getBitmap decodes the bytes again
     * afterwards.
     */
    public void recycleBitmap() {
        if (null == bitmap)
            return;

        if (!bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public byte[] getLoadedData() {
        return this.loadedData;
    }

    public void setLoadedData(byte[] data) {
        this.loadedData = data;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public long getLoadStartTime() {
        return this.loadStartTime;
    }

    public void setLoadStartTime(long sTime) {
        this.loadStartTime = sTime;
    }

    public long getLoadEndTime() {
        return this.loadEndTime;
    }

    public void setLoadEndTime(long eTime) {
        this.loadEndTime = eTime;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public LoadType getRecentLoadType() {
        return this.recentLoadType;
    }

    public JsonObject getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(JsonObject targetInfo) {
        this.targetInfo = targetInfo;
    }

    public ImageView getTargetView() {
        return targetView;
    }

    public void setTargetView(ImageView targetView) {
        this.targetView = targetView;
    }

    private static String convertToHex(byte[] data) {
        final StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The mask keeps only the high nibble after sign extension: byte 0xA7 is the int -89,
            // (-89 >>> 4) & 0x0F gives 10, written 'a', then -89 & 0x0F gives 7, so the byte
            // becomes "a7".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    private static String SHA1(String message) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

            // Hashing UTF-8 bytes keeps the key independent of the platform's default charset.
            final byte[] resultBytes = message.getBytes("UTF-8");
            sha1.update(resultBytes, 0, resultBytes.length);
            final byte[] sha1hash = sha1.digest();

            return convertToHex(sha1hash);
        } catch (Exception e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }

        return null;
    }
}
