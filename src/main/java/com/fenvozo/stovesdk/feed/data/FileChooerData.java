package com.fenvozo.stovesdk.feed.data;

import android.net.Uri;

/**
 * State of a media pick started by the community page's chooseMedia call: what to pick, the temp
 * card the upload joins, and the picked file.
 */
public class FileChooerData {

    /**
     * One instance per process, made on first use. Its fields outlive each pick until init()
     * clears them.
     */
    private static FileChooerData mInstance;

    private boolean isFromInvoke;
    private String acceptType;
    private String tempCardNo;
    private Uri fileUri;

    public static FileChooerData getInstance() {
        if (mInstance == null) {
            mInstance = new FileChooerData();
        }
        return mInstance;
    }

    /**
     * Clears every field so that a new pick does not inherit the previous accept type, temp card
     * or file.
     */
    public void init() {
        isFromInvoke = false;
        acceptType = null;
        tempCardNo = null;
        fileUri = null;
    }

    public boolean isFromInvoke() {
        return isFromInvoke;
    }

    public void setIsFromInvoke(boolean isFromInvoke) {
        this.isFromInvoke = isFromInvoke;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public String getTempCardNo() {
        return tempCardNo;
    }

    public void setTempCardNo(String tempCardNo) {
        this.tempCardNo = tempCardNo;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * The upload's media_type for the accepted MIME type: IMAGE, MOVIE or MUSIC.
     */
    public String getMediaType() {
        // Only the prefix is matched, case-sensitively. For example, "video/mp4" gives MOVIE and
        // "audio/mpeg" gives MUSIC, while null, "image/png" and "Video/mp4" all give IMAGE.
        if (acceptType != null && acceptType.startsWith("video")) {
            return "MOVIE";
        } else if (acceptType != null && acceptType.startsWith("audio")) {
            return "MUSIC";
        }
        return "IMAGE";
    }
}
