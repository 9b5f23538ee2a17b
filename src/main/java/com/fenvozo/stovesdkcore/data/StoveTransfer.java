/*
 * Shares one in-memory record of the target account between the transfer screens: one screen
 * stores the account info, token, expiry and characters, and later screens read them back. The
 * values stay until overwritten; nothing in this class clears them.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;

import java.util.ArrayList;

/**
 * The target account of an account link or character transfer, held in memory while the
 * transfer screens run: its account info, access token, expiry and characters.
 */
public class StoveTransfer {

    /**
     * Created on the first getInstance call; synchronized so concurrent first calls still yield
     * one record.
     */
    private static StoveTransfer instance;

    private AccountInfo accountInfo;
    private String accessToken;
    /**
     * A boxed Long, so it is null until setExpiresIn is called.
     */
    private Long expiresIn;
    private ArrayList<CharacterInfoList> characterInfoList;

    public static synchronized StoveTransfer getInstance() {
        if (instance == null) {
            instance = new StoveTransfer();
        }
        return instance;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public ArrayList<CharacterInfoList> getCharacterInfoList() {
        return characterInfoList;
    }

    public void setCharacterInfoList(ArrayList<CharacterInfoList> characterInfoList) {
        this.characterInfoList = characterInfoList;
    }
}
