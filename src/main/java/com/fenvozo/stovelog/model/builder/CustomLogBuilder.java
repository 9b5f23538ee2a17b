/*
 * Adds a custom action type, a float value and two categories to the base builder. build() moves
 * the action data into a CustomActionInfo and clears the plain action info.
 */
package com.fenvozo.stovelog.model.builder;

import com.fenvozo.stovelog.model.data.CustomActionInfo;
import com.fenvozo.stovelog.model.data.Event;

/**
 * 커스텀로그 생성 빌더
 *
 */
public class CustomLogBuilder extends BaseLogBuilder {
    private String customActionType = null;
    private float actionSimpleValue = 0;
    private String category1 = null;
    private String category2 = null;

    private CustomActionInfo customAction;

    @Override
    public CustomLogBuilder setCustomActionType(String customActionType) {
        this.customActionType = customActionType;
        return this;
    }

    @Override
    public CustomLogBuilder setActionSimpleValue(float actionSimpleValue) {
        this.actionSimpleValue = actionSimpleValue;
        return this;
    }

    public CustomLogBuilder setCustomAction(CustomActionInfo customAction) {
        this.customAction = customAction;
        return this;
    }

    public CustomLogBuilder setCategory1(String category1) {
        this.category1 = category1;
        return this;
    }

    public CustomLogBuilder setCategory2(String category2) {
        this.category2 = category2;
        return this;
    }

    @Override
    public Event build() {
        Event event = super.build();
        if (this.customAction == null) {
            // Copies the base ActionInfo, including action_param or one passed in through
            // setAction, into a CustomActionInfo through a JSON round trip, then sets the custom
            // fields.
            CustomActionInfo cai = gson.fromJson(gson.toJson(event.getAction_info()), CustomActionInfo.class);
            cai.setAction_type(customActionType == null ? "" : customActionType);
            // The float is sent as text: unset gives "0.0", and 1.5f gives "1.5". Unset categories
            // stay null.
            cai.setAction_simple_value(actionSimpleValue + "");
            cai.setAction_category1(category1);
            cai.setAction_category2(category2);

            event.setCustom_action_info(cai);
        } else {
            event.setCustom_action_info(this.customAction);
        }

        // After this, the action data sits only in the custom field, and getAction_info() returns
        // null.
        event.setAction_info(null);
        return event;
    }
}
