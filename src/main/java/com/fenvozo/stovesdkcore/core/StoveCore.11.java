package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StovePlayerProfiles;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.StoveStats;
import com.fenvozo.stovesdkcore.iab.StoveBilling;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    public StoveCoreInterface.StoveEventListener viewListener;

    public StoveCoreInterface.StoveEventListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(StoveCoreInterface.StoveEventListener listener) {
        viewListener = listener;
    }

    public StoveCoreInterface.StoveEventListener communityViewListener;
    public StoveCoreInterface.StoveEventListener getCommunityViewListener() {
        return communityViewListener;
    }

    public void setCommunityViewListener(StoveCoreInterface.StoveEventListener listener) {
        communityViewListener = listener;
    }

    /**
     * Checks run in a fixed order, so a caller that is neither initialized nor logged in gets only
     * the not-initialized result (39005). Every failure is reported under result id 36 with the
     * caller's requestId.
     */
    private void linkAccount(Context context, String requestId, JSONObject param) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "linkAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "linkAccount", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39006, "No Logged in"));
            return;
        }
        // Only a current account type of 0 may link another account; any other type stops here
        // with 39025.
        if(Stove.getAccountType() != 0) {
            StoveToast.showDevToast(context, "linkAccount", 39025, "Unsupported Account type");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39025, "Unsupported Account type"));
            return;
        }

        // A missing "account_type" key and a null param both fall to the final else and report
        // Invalid Param. A key whose value is not an int reads as 0 through optInt.
        int account_type = -1;
        if(param != null && param.has("account_type")) {
            if(param.has("account_type")) {
                account_type = param.optInt("account_type");
            }

            try {
                JSONObject jsonData = new JSONObject();
                // Every link flow gets "stove_transfer" set, whatever the account type.
                jsonData.put("stove_transfer", true);

                HashMap<String, String> info = OnlineSetting.getInstance().getConfigInfo();
                // "load_type" is added only when the online config value is exactly the string
                // "1". A missing config map or key leaves it out.
                if(info != null && info.containsKey("TRANSFER_CHARACTER")) {
                    String transfer_character = info.get("TRANSFER_CHARACTER");
                    if("1".equals(transfer_character)) {
                        jsonData.put("load_type", LoadAccountFragment.LoadType.CONNECT_CHARACTER.name());
                    }
                }

                // account_type picks the screen: 0 gives ui_num 19, 1 gives 20, 2 gives 30, 3
                // gives 22 and 4 gives 25. Any other value is rejected as Invalid Param.
                if(account_type == 1) {
                    jsonData.put("ui_num", 20);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 0) {
                    jsonData.put("ui_num", 19);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 2) {
                    jsonData.put("ui_num", 30);
                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if(account_type == 3) {
                    // Type 3 is the only one that carries credentials, and both email and password
                    // must be non-empty before the screen opens.
                    if(param == null || TextUtils.isEmpty(param.optString("email")) || TextUtils.isEmpty(param.optString("password"))) {
                        StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                        StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                        return;
                    }
                    String user_id = param.optString("email");
                    String user_pw = param.optString("password");

                    jsonData.put("ui_num", 22);
                    jsonData.put("email", user_id);
                    jsonData.put("password", user_pw);

                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else if (account_type == 4) {
                    jsonData.put("ui_num", 25);

                    displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonData.toString());
                } else {
                    StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                    StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                    return;
                }
            } catch (JSONException e) {
                StoveLogger.w("StoveCore", e.getMessage(), e);
            }
        } else {
            StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
        }
    }

    private void playerProFile(Context context, String requestId, JSONObject param) {
        StovePlayerProfiles.playerProFile(context, requestId, param);
    }

    private void statsRecord(Context context, String requestId, JSONObject param) {
        StoveStats.statsRecord(context, requestId, param);
    }

    /**
     * Every exit, whether setup failure, empty item list, empty queue or the end of the batch
     * chain, notifies the market list and disposes the helper. A new exit path needs to do both.
     */
    private void getGoogleItemsPrice(final Context context, String key, String publicKey, final GetMarketGameListResult result, final int retryCount) {
        final IabHelper iabHelper = new IabHelper(context, publicKey);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult res) {
                if (res.isFailure()) {
                    // Only response -100 rewrites the result into an error and clears its context.
                    // Other setup failures pass the result on unchanged.
                    if(res.getResponse() == -100){
                        result.setReturn_code(-100);
                        result.setReturn_message(context.getResources().getString(R.string.google_vending_service_bind_fail));
                        result.setContext(null);
                    }
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                    return;
                }
                List<ItemInfoModel> itemList = result.getContext().getItem_info();
                if(itemList != null && itemList.size() > 0) {
                    LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(itemList);
                    if (queryItemQueue != null && queryItemQueue.size() > 0) {
                        queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                    } else {
                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                    }
                } else {
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                }
            }
        });
    }

    // Splits the items into batches of 20 for inventory queries
    private LinkedList<Map<String, ItemInfoModel>> getQueryItemQueue(List<ItemInfoModel> itemList) {
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = new LinkedList<>();
        Map<String, ItemInfoModel> queryItemMap = new HashMap<>();

        int count = 0;
        for(ItemInfoModel model : itemList) {
            if(queryItemMap == null)
                queryItemMap = new HashMap<>();

            queryItemMap.put(model.getMarket_item_id(), model);

            if(++count == 20) {
                queryItemQueue.offer(queryItemMap);
                queryItemMap = null;
                count = 0;
            }
        }

        if(count > 0)
            queryItemQueue.offer(queryItemMap);

        return queryItemQueue;
    }



    /**
     * Batches run one at a time. The head is only peeked here and removed in the callback, so the
     * next query starts only after the previous one has answered. retryCount is handed on
     * unchanged and is only used by StoveBilling's retry.
     */
    private void queryMoreInventory(final IabHelper iabHelper, final GetMarketGameListResult result, final List<ItemInfoModel> itemList, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue, final int retryCount) {
        StoveLogger.i("StoveCore", "queryMoreInventory retryCount : " + retryCount + "  queryItemQueue.size : " + queryItemQueue.size());
        final Map<String, ItemInfoModel> queryItemMap = queryItemQueue.peek();
        if (queryItemMap != null) {
            iabHelper.queryInventoryAsync(false, true, new ArrayList<>(queryItemMap.keySet()), new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult res, Inventory inventory) {
                    // A failed batch is dropped, not retried here, and its items stay unsynced. If
                    // it was the last batch, the whole result goes to the StoveBilling retry.
                    if (res == null || res.isFailure()) {
                        queryItemQueue.removeFirst();

                        if(queryItemQueue.size() == 0) {
                            StoveBilling billing = new StoveBilling();
                            billing.setRetryQueryInventory(iabHelper, result, retryCount);
                        } else {
                            queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                        }
                        return;
                    }

                    List<SkuDetails> details = inventory.getAllSkuDetails();
                    for(SkuDetails detail : details) {
                        // SKUs the store returns that were not asked for in this batch give null
                        // here and are ignored.
                        ItemInfoModel model = queryItemMap.get(detail.getSku());

                        if(model != null) {
                            // The model is removed and added again so it moves to the end of
                            // itemList. The order of items after syncing therefore follows the
                            // order in which the store answered.
                            itemList.remove(model);
                            model.setCurrency(detail.getPriceCurrencyCode());
                            // The stored price is the raw micro amount, not currency units. For
                            // example, 1.99 becomes 1990000.0, and large amounts lose precision in
                            // the float.
                            model.setPrice((float) detail.getPriceAmountMicros());
                            model.setIsSyncIAB(true);
                            itemList.add(model);
                        }
                    }
                    result.getContext().setItem_info(itemList);

                    queryItemQueue.removeFirst();
                    if(queryItemQueue.size() == 0) {
                        // If even one item in the full list is still unsynced, nothing is reported
                        // and the StoveBilling retry takes over. This includes items from failed
                        // batches.
                        if(!isSuccessSyncIAB(result.getContext().getItem_info())) {
                            StoveBilling billing = new StoveBilling();
                            billing.setRetryQueryInventory(iabHelper, result, retryCount);
                            return;
                        }

                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                    } else {
                        queryMoreInventory(iabHelper, result, itemList, queryItemQueue, retryCount);
                    }
                }
            });

        } else {
            StoveNotifier.notifyMarketGameList(result);
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        }
    }

    /**
     * An empty list counts as fully synced and returns true.
     */
    private boolean isSuccessSyncIAB(List<ItemInfoModel> itemList) {
        for(ItemInfoModel model : itemList) {
            if(!model.isSyncIAB())
                return false;
        }

        return true;
    }


    /**
     * If no in-app billing key is stored, nothing runs and no one is notified. A setup failure
     * only disposes the helper.
     */
    private static void restoreGoogleStoreByHistory(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfos) {
        String key = StoveShare.getInAppBillingKey(context);
        if (!StoveUtils.isNull(key)) {
            StoveLogger.d("StoveCore", "mInAppBillingKey != null");
            final IabHelper iabHelper = new IabHelper(context, key);
            iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult res) {
                    StoveLogger.d("StoveCore", "IabHelper Setup finished.");
                    if (res.isFailure()) {
                        iabHelper.dispose();
                        return;
                    }
                    StoveLogger.d("StoveCore", "IabHelper Setup successful");
                    queryGooglePurchaseHistory(context, iabHelper, 0, restoreInfos);
                }
            });
        }
    }

    /**
     * retryCount starts at 0, so a failing history query runs at most 5 times (0 to 4) before the
     * helper is disposed.
     */
    private static void queryGooglePurchaseHistory(final Context context, final IabHelper iabHelper, final int retryCount, final ArrayList<OrderRestoreInfoEntity> restoreInfos) {
        if (iabHelper == null)
            return;

        if (retryCount >= 5) {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            return;
        }

        iabHelper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                StoveLogger.d("StoveCore", "Query inventory finished.");

                if (result.isFailure()) {
                    queryGooglePurchaseHistory(context, iabHelper, retryCount + 1, restoreInfos);
                    return;
                }

                // With no logged-in member (member number 0 or below), the history is read but no
                // restore record is confirmed, consumed or removed.
                if (Stove.getMemberNo() <= 0) {
                    return;
                }


                System.currentTimeMillis();

                for (OrderRestoreInfoEntity info : restoreInfos) {
                    // A record is kept for confirmation only when the store purchase for its item
                    // carries a developer payload equal to its order id. No purchase, no payload,
                    // or a different payload removes the stored record.
                    if (inventory.getPurchase(info.getMarketItemId()) != null
                            && inventory.getPurchase(info.getMarketItemId()).getDeveloperPayload() != null) {
                        if (inventory.getPurchase(info.getMarketItemId()).getDeveloperPayload().equals(info.getOrderId())) {


                            final Purchase purchaseInfo = inventory.getPurchase(info.getMarketItemId());
                            final SkuDetails skuDetails = inventory.getSkuDetails(info.getMarketItemId());

                            // The server confirmation and the consume below start together.
                            // Consumption does not wait for the confirm result.
                            RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(context,
                                    info.getOrderId(),
                                    inventory.getPurchase(info.getMarketItemId()).getOrderId(),
                                    inventory.getPurchase(info.getMarketItemId()).getToken(),
                                    info.getNickNameNo(),
                                    info.getReceiverMemberNo(),
                                    info.getSenderNickNameNo(),
                                    info.getReceiverNickNameNo(),
                                    info.getPayload(),
                                    new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                        @Override
                                        public void onLoadSuccess(ConfirmOrderResult data) {
                                            if (data != null) {
                                                int returnCode = data.getReturn_code();
                                                String returnMessage = data.getReturn_message();
                                                // On success the record is removed, the purchase is
                                                // reported under the requestId it was saved with,
                                                // and a log is sent. A non-zero code with a null
                                                // context drops the record. A non-zero code that
                                                // still has a context keeps the record for a later
                                                // restore.
                                                if (returnCode == 0) {
                                                    sendRevenueEvent(context, data.getContext().getOrderID(), skuDetails);
                                                    StoveShare.removePurchaseRestoreInfo(context, data.getContext().getOrderID());
                                                    StoveNotifier.notifyPurchase(new PurchaseModel(info.getRequestId(), returnCode, returnMessage, data.getContext().getOrderID(), data.getContext().getPayload()));
                                                    StoveCore.sendStoveLog(context, skuDetails, purchaseInfo, info);
                                                } else if (data.getContext() == null) {
                                                    StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadFail(int returnCode, String returnMessage) {
                                        }
                                    });
                            loader.execute();

                            try {
                                // Consumption happens whatever the confirm call returns. Its
                                // result is only logged.
                                if (inventory.hasPurchase(info.getMarketItemId())) {
                                    StoveLogger.d("StoveCore", "We have Item. Consuming it.");
                                    iabHelper.consumeAsync(inventory.getPurchase(info.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                            if (result.isSuccess()) {
                                                StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
                                            }
                                            StoveLogger.d("StoveCore", "End consumption flow.");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                StoveLogger.w("StoveCore", "", e);
                            }
                        } else {
                            StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                        }
                    } else {
                        StoveShare.removePurchaseRestoreInfo(context, info.getOrderId());
                    }
                }
            }
        });
    }


    /**
     * isAll lists every stored link under result id 302. isFirst returns only the newest link
     * under 300. Otherwise a single link chosen by "stovelink_id" is returned under 301.
     * Initialization, login and param errors use the caller's result_id instead.
     */
    private void getStoveLinkList(Context context, final String requestId, int result_id, boolean isAll, boolean isFirst, JSONObject param) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(requestId, result_id, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, result_id, 39006, "No Login State.", null, null);
            return;
        }

        JSONArray linkArray = new JSONArray();

        String stovelinkId = null;
        String url = null;
        int execute = -1;

        if (isAll) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);

            if (stoveLinkList != null && stoveLinkList.size() > 0) {
                Set<String> listKey = stoveLinkList.keySet();
                Iterator<String> listIterator = listKey.iterator();

                while (listIterator.hasNext()) {
                    stovelinkId = listIterator.next();
                    String stoveLink = stoveLinkList.get(stovelinkId);
                    // url and execute are reset for each key so that a broken entry does not reuse
                    // the previous entry's values.
                    url = null;
                    execute = -1;
                    if (!StoveUtils.isNull(stoveLink)) {
                        try {
                            JSONObject linkObject = new JSONObject(stoveLink);
                            url = linkObject.optString("url", null);
                            execute = linkObject.optInt("execute", -1);
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }
                    }

                    // An entry is listed only when it has a url and an execute value of 0 or more.
                    // Other entries are skipped without error.
                    if (!StoveUtils.isNull(url) && execute > -1) {
                        Uri uri = Uri.parse(url);
                        JSONObject linkInfo = new JSONObject();
                        try {
                            linkInfo.put("stovelink_id", stovelinkId);
                            // "type" is the URI path, and every query parameter is copied into
                            // "data" as a string.
                            linkInfo.put("type", uri.getPath());
                            linkInfo.put("execute", execute);

                            Set<String> paramKey = uri.getQueryParameterNames();
                            if (paramKey != null) {
                                JSONObject dataArray = new JSONObject();
                                for (String key : paramKey) {
                                    try {
                                        dataArray.put(key, uri.getQueryParameter(key));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }

                                linkInfo.put("data", dataArray);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        linkArray.put(linkInfo);
                    }
                }

                // Success is reported even if every entry was skipped and the array is empty.
                StoveNotifier.notifyCustomArray(requestId, 302, 0, "Success", "stovelink", linkArray);
            }
            else {
                StoveNotifier.notifyCustomArray(requestId, 302, -1, "No stovelink data.", "stovelink", linkArray);
            }
        }
        else if (isFirst) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);

            if (stoveLinkList != null && stoveLinkList.size() > 0) {

                // TreeSet orders ids as strings, so last() is the greatest id in lexicographic
                // order. For example, "9" sorts after "10".
                TreeSet<String> treeSet = new TreeSet<>(stoveLinkList.keySet());
                stovelinkId = treeSet.last();
                String stoveLink = stoveLinkList.get(stovelinkId);
                if (!StoveUtils.isNull(stoveLink)) {
                    execute = -1;
                    try {
                        JSONObject linkObject = new JSONObject(stoveLink);
                        url = linkObject.optString("url", null);
                        execute = linkObject.optInt("execute", -1);
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }
                }

                if (!StoveUtils.isNull(url) && execute > -1) {
                    Uri uri = Uri.parse(url);
                    JSONObject linkInfo = new JSONObject();
                    try {
                        linkInfo.put("stovelink_id", stovelinkId);
                        linkInfo.put("type", uri.getPath());
                        linkInfo.put("execute", execute);

                        Set<String> paramKey = uri.getQueryParameterNames();
                        if (paramKey != null) {
                            JSONObject dataArray = new JSONObject();
                            for (String key : paramKey) {
                                try {
                                    dataArray.put(key, uri.getQueryParameter(key));
                                } catch (JSONException e) {
                                    StoveLogger.w("StoveCore", e.getMessage(), e);
                                }
                            }

                            linkInfo.put("data", dataArray);
                        }
                    } catch (JSONException e) {
                        StoveLogger.w("StoveCore", e.getMessage(), e);
                    }

                    linkArray.put(linkInfo);
                }

                // If the chosen entry has no usable url or execute value, success is still
                // reported with an empty array.
                StoveNotifier.notifyCustomArray(requestId, 300, 0, "Success", "stovelink", linkArray);
            }
            else {
                StoveNotifier.notifyCustomArray(requestId, 300, -1, "No stovelink data.", "stovelink", linkArray);
            }

        }
        else {
            if (param != null) {
                stovelinkId = param.optString("stovelink_id", null);

                // A param without "stovelink_id" reports -1 under 301. A null param reports
                // Invalid Param under result_id.
                if (!StoveUtils.isNull(stovelinkId)) {
                    String stoveLink = StoveShare.getStoveLink(context, false, stovelinkId);
                    execute = -1;
                    if (!StoveUtils.isNull(stoveLink)) {
                        try {
                            JSONObject linkObject = new JSONObject(stoveLink);
                            url = linkObject.optString("url", null);
                            execute = linkObject.optInt("execute", -1);
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }
                    }

                    if (!StoveUtils.isNull(url) && execute > -1) {
                        Uri uri = Uri.parse(url);
                        JSONObject linkInfo = new JSONObject();
                        try {
                            linkInfo.put("stovelink_id", stovelinkId);
                            linkInfo.put("type", uri.getPath());
                            linkInfo.put("execute", execute);

                            Set<String> paramKey = uri.getQueryParameterNames();
                            if (paramKey != null) {
                                JSONObject dataArray = new JSONObject();
                                for (String key : paramKey) {
                                    try {
                                        dataArray.put(key, uri.getQueryParameter(key));
                                    } catch (JSONException e) {
                                        StoveLogger.w("StoveCore", e.getMessage(), e);
                                    }
                                }

                                linkInfo.put("data", dataArray);
                            }
                        } catch (JSONException e) {
                            StoveLogger.w("StoveCore", e.getMessage(), e);
                        }

                        linkArray.put(linkInfo);
                    }

                    // An id with no stored link or an unusable entry still returns success, with
                    // an empty array.
                    StoveNotifier.notifyCustomArray(requestId, 301, 0, "Success", "stovelink", linkArray);
                }
                else {
                    StoveNotifier.notifyCustomArray(requestId, 301, -1, "No stovelink data.", "stovelink", linkArray);
                }

            }
            else {
                StoveNotifier.notifyCustom(requestId, result_id, 39002, "Invalid Param", null, null);
            }
        }

    }

}
