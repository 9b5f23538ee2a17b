package com.fenvozo.stovesdkcore.models;

/**
 * Result of launch UI (api 4): which screen (ui_num) was shown or closed, and for popups the
 * errors of the lists behind it (extra_info).
 */
public class LaunchUIModel extends BaseResult {

    /**
     * Stays 0 when the first constructor is used.
     */
    private int ui_num;
    private String extra_info;

    /**
     * The api id is always 4. ui_num and extra_info stay at their defaults, 0 and null.
     */
    public LaunchUIModel(String requestId, int returnCode, String returnMessage) {
        super(4, requestId, returnCode, returnMessage);
    }

    public LaunchUIModel(String requestId, int returnCode, String returnMessage, int uiNum) {
        super(4, requestId, returnCode, returnMessage);
        this.ui_num = uiNum;
    }

    /**
     * extra_info is set only by this constructor, the one used for popup screens.
     */
    public LaunchUIModel(String requestId, int returnCode, String returnMessage, int uiNum, String extraInfo) {
        super(4, requestId, returnCode, returnMessage);
        this.ui_num = uiNum;
        this.extra_info = extraInfo;
    }
}
