/*
 * A Parcelable pair of a Facebook id and an app id, filled through setters and rebuilt from a
 * Parcel by CREATOR.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook id of the user for one app (from the business ids), sent in fb_account_list.
 */
public class FbAccountInfo implements Parcelable {

    private String fb_id;
    private String app_id;

    public FbAccountInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes, fb_id then app_id; changing either order
     * would swap the two ids on the receiving side.
     */
    protected FbAccountInfo(Parcel in) {
        fb_id = in.readString();
        app_id = in.readString();
    }

    public static final Creator<FbAccountInfo> CREATOR = new Creator<FbAccountInfo>() {
        @Override
        public FbAccountInfo createFromParcel(Parcel in) {
            return new FbAccountInfo(in);
        }

        @Override
        public FbAccountInfo[] newArray(int size) {
            return new FbAccountInfo[size];
        }
    };

    public void setFbId(String fb_id) {
        this.fb_id = fb_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fb_id);
        dest.writeString(app_id);
    }
}
