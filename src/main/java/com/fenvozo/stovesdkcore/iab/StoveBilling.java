/*
 * Fills in store prices for a caller-supplied list of items and reports the outcome through
 * StoveNotifier.notifyMarketGameList. getGoogleItemsPrice checks state and input, parses item_info
 * into ItemInfoModel objects, sets up an IabHelper and splits the items into batches keyed by
 * market item id. iabHelperQueryInventoryAsync then works through the batch queue one asynchronous
 * query at a time, writing currency, price in micros and a sync flag onto matching items and
 * copying them into the result. When the queue drains with items still unsynced,
 * setRetryQueryInventory re-batches only those items while the retry count allows. Each path that
 * ends a request after the helper exists notifies the result and disposes the helper. The
 * callbacks share mItemInfoModelMap, which each pass rebuilds, so two requests running at once on
 * one instance would overwrite each other's map.
 */
package com.fenvozo.stovesdkcore.iab;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.ItemContext;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoveBilling {

    private static final String TAG = "StoveBilling";

    /**
     * Maps item id to model. setItemInfoModelMap rebuilds it at the start of each pass, and
     * updateItemInfoModelMap patches it after each batch. isSuccessSyncIAB and
     * updateGetMarketGameListResult read it. With duplicate item ids, only the last model is kept.
     */
    private HashMap<String, ItemInfoModel> mItemInfoModelMap;

    private Context mContext;

    /**
     * Copied into every GetMarketGameListResult this instance reports.
     */
    private String mRequestId;

    /**
     * Leaves mContext and mRequestId null, and getGoogleItemsPrice then passes them on to the
     * toast, the helper and every result.
     */
    public StoveBilling() {

    }

    public StoveBilling(Context context, String requestId) {
        mContext = context;
        this.mRequestId = requestId;
    }

    /**
     * Nothing is returned. Results go to notifyMarketGameList, directly for the early checks and
     * from the IabHelper callbacks otherwise.
     */
    public void getGoogleItemsPrice(JSONObject jsonObject) {
        StoveLogger.i(TAG, "getGoogleItemsPrice");
        // The checks run in order: initialization, then login, then input. An uninitialized call
        // therefore reports 39005 even when the payload is also invalid.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(mContext, "getGoogleItemsPrice", 39005, "No Initialized");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                    mRequestId,
                    39005,
                    "No Initialized"));
            return;
        }
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(mContext, "getGoogleItemsPrice", 39006, "No Logged in");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                    mRequestId,
                    39006,
                    "No Logged in"));
            return;
        }
        // item_info that is missing or not an array is reported as an invalid parameter.
        if (jsonObject.optJSONArray("item_info") == null) {
            StoveToast.showDevToast(mContext, "getGoogleItemsPrice", 39002, "Invalid Param");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                    mRequestId,
                    39002,
                    "Invalid Param"));
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("item_info");
        StoveLogger.i(TAG, "getGoogleItemsPrice : " + jsonArray.toString());
        Type listType = new TypeToken<ArrayList<ItemInfoModel>>() {
        }.getType();
        // Gson maps each array element to an ItemInfoModel. An empty array gives an empty list,
        // which falls through to the Invalid Param branch at the end.
        final List<ItemInfoModel> itemList = StoveGson.gson.fromJson(jsonArray.toString(), listType);
        if (itemList != null && itemList.size() > 0) {
            // Counts retry passes after the first query pass, not total passes. The default of 1
            // allows one re-query of items still lacking a price.
            final int retryCount = jsonObject.optInt("retry_count", 1);
            // The helper is created for each call and is disposed on the terminal branches below
            // once no more queries will run.
            final IabHelper iabHelper = new IabHelper(mContext, StoveShare.getInAppBillingKey(mContext));
            iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult iabResult) {
                    if (!iabResult.isFailure()) {
                        final GetMarketGameListResult getMarketGameListResult = new GetMarketGameListResult(41,
                                mRequestId,
                                0,
                                "Success");
                        // The result holds the same itemList that is also handed to the batch
                        // queries, so the models updated there are the ones the result reports.
                        ItemContext context = new ItemContext();
                        context.setItem_info(itemList);
                        getMarketGameListResult.setContext(context);
                        // This map is keyed by item_id, while the batch maps are keyed by
                        // market_item_id, which is what the store query uses as the SKU.
                        setItemInfoModelMap(itemList);
                        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(itemList);

                        if (queryItemQueue != null && queryItemQueue.size() > 0) {
                            iabHelperQueryInventoryAsync(iabHelper, getMarketGameListResult, itemList, queryItemQueue, retryCount);
                        } else {
                            StoveNotifier.notifyMarketGameList(getMarketGameListResult);
                            if (iabHelper != null) {
                                iabHelper.dispose();
                            }
                        }
                    } else {
                        // A setup failure reports -1 with the helper's message, or a fixed text
                        // when the message is empty.
                        if (iabResult != null && !TextUtils.isEmpty(iabResult.getMessage())) {
                            StoveLogger.i(TAG, "onIabSetupFinished iabResult.Failure : " + iabResult.getMessage());
                            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                                    mRequestId,
                                    -1,
                                    iabResult.getMessage()));
                        } else {
                            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                                    mRequestId,
                                    -1,
                                    "iabResult startSetup fail"));
                        }

                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                    }
                }
            });
        } else {
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(41,
                    mRequestId,
                    39002,
                    "Invalid Param"));
        }
    }


    /**
     * Entered when every batch of a pass has been consumed. Trace with retry_count 1: after the
     * first pass this is called with 1, decrements it to 0 and re-queries only the unsynced items.
     * If any still fail, it is called with 0 and reports the partly priced result, still carrying
     * code 0 and Success.
     */
    public void setRetryQueryInventory(IabHelper iabHelper, GetMarketGameListResult getMarketGameListResult, int retryCount) {
        StoveLogger.i(TAG, "setRetryQueryInventory getItem_info().size() : " + getMarketGameListResult.getContext().getItem_info().size() + "  retryCount : " + retryCount);
        if (retryCount <= 0) {
            StoveNotifier.notifyMarketGameList(getMarketGameListResult);
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            return;
        }
        retryCount--;

        // The map is rebuilt from the whole result list so it again holds every item, synced or
        // not. The next pass patches entries in it and copies them back into the result.
        List<ItemInfoModel> list = getMarketGameListResult.getContext().getItem_info();
        setItemInfoModelMap(list);
        // Only items whose sync flag is still false go into new batches. syncFailItemList is a new
        // list, so the remove-and-add reordering during the retry leaves the result's own list
        // untouched.
        List<ItemInfoModel> syncFailItemList = getFailSyncItemInfo(list);
        StoveLogger.i(TAG, "setRetryQueryInventory syncFailItemList.size : " + syncFailItemList.size());
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(syncFailItemList);

        if (queryItemQueue != null && queryItemQueue.size() > 0) {
            retryQueryInventoryAsync(iabHelper, getMarketGameListResult, syncFailItemList, queryItemQueue, retryCount);
        } else {
            StoveNotifier.notifyMarketGameList(getMarketGameListResult);
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        }
    }

    /**
     * Passes straight through to iabHelperQueryInventoryAsync with the already decremented retry
     * count.
     */
    public void retryQueryInventoryAsync(final IabHelper iabHelper, final GetMarketGameListResult getMarketGameListResult, final List<ItemInfoModel> itemInfoModels, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue, final int retryCount) {
        iabHelperQueryInventoryAsync(iabHelper, getMarketGameListResult, itemInfoModels, queryItemQueue, retryCount);
    }

    /**
     * Handles one batch per call and recurses from the callback for the next, so only one
     * inventory query is in flight at a time. The head batch is peeked rather than polled, and is
     * removed only after its callback runs.
     */
    public void iabHelperQueryInventoryAsync(final IabHelper iabHelper, final GetMarketGameListResult getMarketGameListResult, final List<ItemInfoModel> itemInfoModels, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue, final int retryCount) {
        StoveLogger.i(TAG, "iabHelperQueryInventoryAsync queryItemQueue.size : " + queryItemQueue.size() + "   retryCount : " + retryCount);
        final Map<String, ItemInfoModel> skuInfo = queryItemQueue.peek();
        if (skuInfo != null) {
            iabHelper.queryInventoryAsync(false, true, new ArrayList<String>(skuInfo.keySet()), new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult iabInventoryResult, Inventory inventory) {
                    if (iabInventoryResult != null && !iabInventoryResult.isFailure()) {
                        // Returned SKUs are matched back through this batch's map. Details for a
                        // SKU not in the batch are ignored.
                        for (SkuDetails skuDetails : inventory.getAllSkuDetails()) {
                            ItemInfoModel itemInfoModel = skuInfo.get(skuDetails.getSku());
                            if (itemInfoModel != null) {
                                // Removing and re-adding moves each priced model to the end of
                                // itemInfoModels. On the first pass that list is the result's own
                                // item list, so unpriced items end up ahead of priced ones. Price
                                // is kept in micros, so 1.99 is stored as 1990000.
                                itemInfoModels.remove(itemInfoModel);
                                itemInfoModel.setCurrency(skuDetails.getPriceCurrencyCode());
                                itemInfoModel.setPrice(skuDetails.getPriceAmountMicros());
                                itemInfoModel.setIsSyncIAB(true);
                                itemInfoModels.add(itemInfoModel);
                            }
                        }
                        // The map is patched from the working list and then copied field by field
                        // into the result by item_id. This matters on retries, where the working
                        // list is a separate copy.
                        updateItemInfoModelMap(itemInfoModels);
                        GetMarketGameListResult resultItemInfo = updateGetMarketGameListResult(getMarketGameListResult);
                        // Dropped only now, so the batch stays at the head of the queue while its
                        // query runs.
                        queryItemQueue.removeFirst();
                        if (queryItemQueue.size() == 0) {
                            // Reads the map, which covers every item because it was filled from
                            // the full list at setup or in setRetryQueryInventory.
                            if (!isSuccessSyncIAB()) {
                                setRetryQueryInventory(iabHelper, resultItemInfo, retryCount);
                            } else {
                                StoveNotifier.notifyMarketGameList(resultItemInfo);
                                if (iabHelper != null) {
                                    iabHelper.dispose();
                                }
                            }
                        } else {
                            iabHelperQueryInventoryAsync(iabHelper, resultItemInfo, itemInfoModels, queryItemQueue, retryCount);
                        }
                    } else {
                        // A failed query drops its batch without an immediate retry. Its items
                        // stay unsynced and are picked up by setRetryQueryInventory once the queue
                        // drains, which is reached here without calling isSuccessSyncIAB.
                        queryItemQueue.removeFirst();
                        if (queryItemQueue.size() == 0) {
                            setRetryQueryInventory(iabHelper, getMarketGameListResult, retryCount);
                        } else {
                            iabHelperQueryInventoryAsync(iabHelper, getMarketGameListResult, itemInfoModels, queryItemQueue, retryCount);
                        }
                    }
                }
            });
        } else {
            // An empty queue on entry ends the request with the result as it stands.
            StoveNotifier.notifyMarketGameList(getMarketGameListResult);
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        }
    }

    // Splits the items into batches of up to 20 SKUs per inventory query
    private LinkedList<Map<String, ItemInfoModel>> getQueryItemQueue(List<ItemInfoModel> itemInfoModels) {
        // With 45 items this yields batches of 20, 20 and 5. Items sharing a market_item_id
        // collapse into one map entry but still count toward the 20, so a batch can hold fewer
        // keys than that.
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = new LinkedList<Map<String, ItemInfoModel>>();
        int syncQueryItemCount = 0;

        Map<String, ItemInfoModel> skuInfo = new HashMap<String, ItemInfoModel>();
        for (ItemInfoModel itemInfoModel : itemInfoModels) {
            // skuInfo is set to null after a full batch and recreated only when another item
            // arrives. Exactly 40 items therefore give two batches and no empty trailing one, and
            // an empty input gives an empty queue.
            if (skuInfo == null) {
                skuInfo = new HashMap<String, ItemInfoModel>();
            }
            skuInfo.put(itemInfoModel.getMarket_item_id(), itemInfoModel);
            syncQueryItemCount++;

            if (syncQueryItemCount == 20) {
                queryItemQueue.offer(skuInfo);
                skuInfo = null;
                syncQueryItemCount = 0;
            }
        }

        if (syncQueryItemCount > 0) {
            queryItemQueue.offer(skuInfo);
        }

        return queryItemQueue;
    }

    /**
     * True when no model in the map has its sync flag false, which includes an empty map.
     */
    private boolean isSuccessSyncIAB() {
        for (String key : mItemInfoModelMap.keySet()) {
            if (mItemInfoModelMap.containsKey(key)) {
                if (!mItemInfoModelMap.get(key).isSyncIAB()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps the input order of the unsynced items.
     */
    private List<ItemInfoModel> getFailSyncItemInfo(List<ItemInfoModel> itemInfoModels) {
        List<ItemInfoModel> syncFailItemList = new ArrayList<ItemInfoModel>();
        for (ItemInfoModel itemInfoModel : itemInfoModels) {
            if (!itemInfoModel.isSyncIAB()) {
                syncFailItemList.add(itemInfoModel);
            }
        }
        return syncFailItemList;
    }

    /**
     * Replaces the map instead of clearing it. A later duplicate item_id overwrites the earlier
     * one.
     */
    private void setItemInfoModelMap(List<ItemInfoModel> itemInfoModels) {
        mItemInfoModelMap = new HashMap<String, ItemInfoModel>();
        for (int i = 0; i < itemInfoModels.size(); i++) {
            mItemInfoModelMap.put(itemInfoModels.get(i).getItem_id(), itemInfoModels.get(i));
        }
    }

    /**
     * Overwrites entries by item_id without clearing, so items absent from the list keep their
     * earlier state.
     */
    private void updateItemInfoModelMap(List<ItemInfoModel> itemInfoModels) {
        for (int i = 0; i < itemInfoModels.size(); i++) {
            mItemInfoModelMap.remove(itemInfoModels.get(i).getItem_id());
            mItemInfoModelMap.put(itemInfoModels.get(i).getItem_id(), itemInfoModels.get(i));
        }
    }

    /**
     * For each result item with a matching item_id, copies currency, price and sync flag from the
     * map. Returns the same object, changed in place.
     */
    private GetMarketGameListResult updateGetMarketGameListResult(GetMarketGameListResult getMarketGameListResult) {
        for (int i = 0; i < getMarketGameListResult.getContext().getItem_info().size(); i++) {
            String itemId = getMarketGameListResult.getContext().getItem_info().get(i).getItem_id();
            if (mItemInfoModelMap.containsKey(itemId)) {
                ItemInfoModel updateModel = mItemInfoModelMap.get(itemId);
                getMarketGameListResult.getContext().getItem_info().get(i).setCurrency(updateModel.getCurrency());
                getMarketGameListResult.getContext().getItem_info().get(i).setPrice(updateModel.getPrice());
                getMarketGameListResult.getContext().getItem_info().get(i).setIsSyncIAB(updateModel.isSyncIAB());
            }
        }
        return getMarketGameListResult;
    }
}
