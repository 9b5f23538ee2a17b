package com.fenvozo.stovesdkcore.models;

/**
 * Result of api 12: whether the permission is granted (return code) and whether the app should
 * show a rationale before asking for it.
 */
public class HasGrantedPermission extends BaseResult {

    private String permission;
    /**
     * Set only through the constructor. The grant itself is carried by the return code, not by
     * this class.
     */
    private boolean show_rationale;

    /**
     * The api id is fixed at 12. permission is stored exactly as given.
     */
    public HasGrantedPermission(String requestId, int returnCode, String returnMessage, String permission, boolean showRationale) {
        super(12, requestId, returnCode, returnMessage);
        this.permission = permission;
        this.show_rationale = showRationale;
    }
}
