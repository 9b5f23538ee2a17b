/*
 * Carries the e-mail and account id from a social sign-in between screens as a Parcelable: the
 * no-argument constructor and setters build it, and writeToParcel and the Parcel constructor copy
 * both strings across.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The e-mail and account id a social sign-in gave, passed on to the join screen.
 */
public class UserInfo implements Parcelable {

    private String email;
    private String account_id;

    /**
     * Leaves both fields null until the setters run.
     */
    public UserInfo() {
    }

    /**
     * Reads email and then account_id, the same order writeToParcel writes them; swapping either
     * side would put the e-mail into the id field.
     */
    protected UserInfo(Parcel in) {
        email = in.readString();
        account_id = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(account_id);
    }
}
