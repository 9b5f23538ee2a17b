/*
 * Holds one popup notice and makes it both Parcelable and sortable: writeToParcel and the Parcel
 * constructor move the same three fields, and compareTo orders notices by notice_ord alone.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One popup notice; lists of them sort by notice_ord and travel in Bundles.
 */
public class NoticeListInfo implements Parcelable, Comparable<NoticeListInfo> {

    private String notice_seq;
    private int notice_ord;
    private String notice_url;

    /**
     * Reads in the exact order writeToParcel writes (string, int, string); changing one side
     * without the other would mix up the fields.
     */
    protected NoticeListInfo(Parcel in) {
        notice_seq = in.readString();
        notice_ord = in.readInt();
        notice_url = in.readString();
    }

    public static final Creator<NoticeListInfo> CREATOR = new Creator<NoticeListInfo>() {
        @Override
        public NoticeListInfo createFromParcel(Parcel in) {
            return new NoticeListInfo(in);
        }

        @Override
        public NoticeListInfo[] newArray(int size) {
            return new NoticeListInfo[size];
        }
    };

    public String getNotice_seq() {
        return notice_seq;
    }

    public int getNotice_ord() {
        return notice_ord;
    }

    public String getNotice_url() {
        return notice_url;
    }

    @Override
    public int compareTo(NoticeListInfo other) {
        // Sorts ascending by notice_ord: ords 3 and 1 come out as 1 then 3, and equal ords compare
        // as 0.
        return Integer.compare(notice_ord, other.notice_ord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notice_seq);
        dest.writeInt(notice_ord);
        dest.writeString(notice_url);
    }
}
