package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * The context of a market item list: the items.
 */
public class ItemContext {

    /**
     * Null until set. Callers should not assume the list is empty instead.
     */
    private List<ItemInfoModel> item_info;

    public List<ItemInfoModel> getItem_info() {
        return item_info;
    }

    public void setItem_info(List<ItemInfoModel> item_info) {
        this.item_info = item_info;
    }
}
