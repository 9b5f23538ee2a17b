/*
 * Extends BaseResult with certification fields that have getters but no setters. They keep their
 * defaults (false, null, 0) unless something fills them without setters.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * Certified e-mail state of the member (api 106).
 */
public class CertifiedEmailResult extends BaseResult {

    private boolean certified_email;
    private String email;
    private long expires_in;
    private boolean valid_date;

    public CertifiedEmailResult(int apiId, String requestId) {
        super(apiId, requestId);
    }

    public boolean isCertified_email() {
        return certified_email;
    }

    public String getEmail() {
        return email;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public boolean isValid_date() {
        return valid_date;
    }
}
