package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * The accounts that signed in recently on this device, oldest first.
 */
public class RecentLoginInfo {

    /**
     * Starts as an empty list, so it is not null unless setLoginList(null) is called. The getter
     * returns this live list.
     */
    private ArrayList<AccountInfo> login_list = new ArrayList<>();

    public ArrayList<AccountInfo> getLoginList() {
        return login_list;
    }

    public void setLoginList(ArrayList<AccountInfo> login_list) {
        this.login_list = login_list;
    }
}
