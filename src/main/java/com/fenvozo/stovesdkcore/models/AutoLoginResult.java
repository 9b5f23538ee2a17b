package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to auto login; it carries the same fields as a login answer. Kept as its own
 * type because callers handle auto login apart from the other logins.
 */
public class AutoLoginResult extends LoginResult {

    /**
     * The status and body go straight to LoginResult, which parses the same fields.
     */
    public AutoLoginResult(int status, String body) {
        super(status, body);
    }
}
