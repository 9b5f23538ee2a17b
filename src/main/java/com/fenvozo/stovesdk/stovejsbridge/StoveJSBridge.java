/*
 * Exposes this object to page JavaScript under BRIDGE_KEYWORD and forwards its calls to a
 * StoveJSBridgeInterface. A synchronous call returns the handler's result as JSON. An asynchronous
 * call records its callback id in a per-action FIFO queue and runs the handler at once. The
 * handler later calls callback(action, ...), which takes the oldest id for that action and posts a
 * script calling StoveJSBridge.callback in the page. setBridgeInterface must come before page
 * calls, or they return null or do nothing, and addBridgeTo must come before callback so webView
 * is set.
 */
package com.fenvozo.stovesdk.stovejsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * webview javascript bridge
 */
public class StoveJSBridge {
	protected final static String TAG = "StoveJSBridge";
	
	/**
	 * These hold the same key names that buildError writes as literals.
	 */
	public static final String KEY_ERROR = "error";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CODE = "code";
	
	/**
	 * Action names the page passes as the action argument; this class never compares against them
	 * itself, it hands the string on unchanged.
	 */
	public static final String ACTION_CLOSE_WEBVIEW = "closeWebview";
	public static final String ACTION_DISMISS_KEYBOARD = "dismissKeyboard";
	public static final String ACTION_OPEN_SHARE_SHEET = "openShareSheet";
	public static final String ACTION_REQUEST_ACCESS_TOKEN = "requestAccessToken";
	public static final String ACTION_REQUEST_ACCESS_TOKEN_M = "requestAccessTokenM";
	public static final String ACTION_REQUEST_SYNC_ACCESS_TOKEN = "syncAccessToken";
	public static final String ACTION_GET_GDS_INFO = "getGDSInfo";
	public static final String ACTION_GET_DEVICE_INFO = "getDeviceInfo";
	public static final String ACTION_GET_ACCESS_TOKEN = "getAccessToken";
	public static final String ACTION_SEND_CUSTOM_ACTION = "sendCustomAction";
	public static final String ACTION_EXPIRE_TOKEN = "expireToken";
	public static final String ACTION_EXPIRE_STOVE_TOKEN = "expireStoveToken";
	public static final String ACTION_EXPIRE_TOKEN_NON_RELOAD = "expireTokenNonReload";
	public static final String ACTION_EXPIRE_STOVE_TOKEN_NON_RELOAD = "expireStoveTokenNonReload";
	public static final String ACTION_OPEN_COMMUNITY = "openCommunity";
	public static final String ACTION_CLOSE_COMMUNITY = "closeCommunity";
	public static final String ACTION_FOCUS_RESEARCH = "focusResearch";
	public static final String ACTION_CLOSE_BUTTON_VISIBILITY = "closeButtonVisibility";
	public static final String ACTION_REQUEST_TEMP_CARD_NO = "requestTempCardNo";
	public static final String ACTION_CREATE_CARD = "createCard";
	public static final String ACTION_EDIT_CARD = "editCard";
	public static final String ACTION_PURCHASE_ITEM = "purchaseItem";
	public static final String ACTION_FINISHED_TRANSFER = "finishedTransfer";
	public static final String ACTION_REQUEST_CHOOSE_MEDIA = "chooseMedia";
	public static final String ACTION_PALMPLE_LOGIN_INFO = "palmpleLoginInfo";
	public static final String ACTION_GET_PALMPLE_TICKET = "getPalmpleTicket";
	public static final String ACTION_DELETE_PALMPLE_LOGIN_INFO = "deletePalmpleLoginInfo";
	public static final String ACTION_OPEN_FEED = "openFeed";
	public static final String ACTION_OPEN_FEED_BY_TAGS = "openFeedsByTags";
	public static final String ACTION_OPEN_IMAGE_VIEWER = "openImageViewer";
	public static final String ACTION_OPEN_MEMBER_PAGE = "openMemberPage";	
	public static final String ACTION_SENDING_DATA_TO_CLIENT = "sendingDataToClient";
	public static final String ACTION_ENABLED_TOGGLE = "enabledToggle";

	private WebView webView;

	/**
	 * Page script reaches this object by this name, e.g. _StoveJSBridge.invoke("getDeviceInfo",
	 * data, "7").
	 */
	public static final String BRIDGE_KEYWORD = "_StoveJSBridge";
	private final Gson gson = new Gson();

	private StoveJSBridgeInterface bridgeInterface;

	/**
	 * Each action keeps its own FIFO of callback ids, so replies match calls in arrival order: ids
	 * "a" then "b" for one action mean the first callback answers "a".
	 */
	private Map<String, Queue<String>> mapOfCallbackQueue = new HashMap<>();

	/**
	 * Gson turns any result into a JSON string, e.g. a Map {x=1} becomes {"x":1}; handler
	 * exceptions propagate to the JavaScript caller.
	 */
	@JavascriptInterface
	public String invokeSync(String action, String data) throws Throwable {

		if (bridgeInterface != null) {
			Object result = bridgeInterface.invokeSync(action, data);
			return gson.toJson(result);
		}

		return null;
	}

	/**
	 * The id is queued before the handler runs, so a handler that calls callback straight away
	 * finds it; a null id queues nothing.
	 */
	@JavascriptInterface
	public void invoke(final String action, final String data, String callbackId) {
		
		Queue<String> callbackQueue = getCallbackQueue(action);
		if (callbackId != null) {
			callbackQueue.add(callbackId);
		}

		invoke(action, data);
	}

	/**
	 * The runnable runs on the current thread rather than being posted; any handler exception is
	 * logged and swallowed, so the page sees no error.
	 */
	private void invoke(final String action, final String data) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {

				try {

					if (bridgeInterface != null) {
						bridgeInterface.invoke(action, data);
					}
				} catch (Throwable e) {
					StoveLogger.w(TAG, "", e);
				}
			}
		};

		runnable.run();
	}

	/**
	 * Only the oldest waiting id for this action is answered; with no id waiting, the result is
	 * dropped without notice.
	 */
	public void callback(String action, Object error, Object returnValue) {

		Queue<String> callbackQueue = getCallbackQueue(action);

		if (callbackQueue != null && !callbackQueue.isEmpty()) {
			String callbackId = callbackQueue.poll();
			executeCallback(callbackId, error, returnValue);
		}
	}

	private void executeCallback(final String callbackId, final Object error, final Object returnValue) {

		// Each argument is Gson-encoded into a JavaScript literal: id "7", error null and value
		// "ok" give javascript:StoveJSBridge.callback("7", null, "ok").
		final String javascript = String.format("javascript:StoveJSBridge.callback(%s, %s, %s)", gson.toJson(callbackId), gson.toJson(error), gson.toJson(returnValue));

		// Loading the script is posted to the WebView's own thread because WebView methods must
		// run there.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(javascript);
			}
		});
	}

	/**
	 * Creates and stores an empty queue on an action's first use, so callers never receive null.
	 */
	private Queue<String> getCallbackQueue(String action) {
		Queue<String> callbackQueue = mapOfCallbackQueue.get(action);
		if (callbackQueue == null) {
			callbackQueue = new ConcurrentLinkedQueue<>();
			mapOfCallbackQueue.put(action, callbackQueue);
		}

		return callbackQueue;
	}

	/**
	 * Android makes the injected object visible to pages loaded after registration; the view is
	 * kept for later callbacks.
	 */
	public void addBridgeTo(WebView view) {
		view.addJavascriptInterface(this, BRIDGE_KEYWORD);
		this.webView = view;
	}

	public void setBridgeInterface(StoveJSBridgeInterface bridgeInterface) {
		this.bridgeInterface = bridgeInterface;
	}

	/**
	 * Produces a JSON object such as {"error":"E1","message":"bad"}; key order follows HashMap
	 * iteration, not insertion.
	 */
	public static String buildError(String error, String message) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("error", error);
		map.put("message", message);

		final Gson gson = new Gson();
		return gson.toJson(map);
	}

	/**
	 * Same as the two-argument form with an added "code" key.
	 */
	public static String buildError(String error, String message, String code) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("error", error);
		map.put("message", message);
		map.put("code", code);
		
		final Gson gson = new Gson();
		return gson.toJson(map);
	}

}
