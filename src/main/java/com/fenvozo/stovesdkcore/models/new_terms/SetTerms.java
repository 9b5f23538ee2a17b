package com.fenvozo.stovesdkcore.models.new_terms;

/**
 * Answer to saving the terms agreement.
 */
public class SetTerms {

    /**
     * Read from the reply's response_code key. It stays 0 when the key is missing.
     */
    private int response_code;

    public int getResponse_code() {
        return response_code;
    }
}
