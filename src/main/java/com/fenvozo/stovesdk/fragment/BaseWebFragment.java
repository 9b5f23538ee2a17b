/*
 * Hosts a web page screen inside a WebView. It sets up the WebView's settings, clients and script
 * bridge, turns navigation to custom schemes into native intents or SDK notifications, and answers
 * bridge calls from page script. Pages load through loadUrl, which adds account and device headers
 * and copies them into cookies for the URL's host. The first URL it records lets onPageFinished
 * decide, through the subclass's invalidateNavigation, whether home and back controls show. File
 * uploads go from the chrome client's chooser hooks, which keep a static ValueCallback, to
 * onActivityResult, which resolves the picked file and answers that callback.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebFragment extends StoveCoreFragment implements StoveJSBridgeInterface
{
	/**
	 * Serves as both the log tag and the Volley request tag, so cancelAll(TAG) drops every token
	 * request this class has queued.
	 */
	protected static final String TAG = "BaseWebFragment";

	/**
	 * Must be assigned by the subclass before onViewCreated runs, or replaced through setWebView;
	 * onDetach destroys it and sets it to null.
	 */
	protected WebView mWvContent;
	/**
	 * Stays -1 until setUIID is called; closeWebview reports it back in the closed-UI
	 * notification.
	 */
	protected int mUIID = -1;
	protected StoveJSBridge mStoveJSBridge;
	/**
	 * The first URL loaded since the last setWebView. While it is null, onPageFinished hides home
	 * and takes back straight from the WebView history.
	 */
	protected String mFirstUrl = null;

	/**
	 * Echoed in the LaunchUIModel sent when the page asks to close; onViewCreated overwrites it
	 * from the launching intent.
	 */
	private String mRequestId = "";

	public void setUIID(int id) {
		mUIID = id;
	}

	protected void setRequestId(String requestId)
	{
		mRequestId = requestId;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Does nothing unless a subclass has already put a WebView in mWvContent, which the check
		// below then catches.
		initWebView();

		if (mWvContent == null) {
			StoveLogger.e(TAG, "WebView is null");
			finish();
		}

		// getStringExtra returns null when the extra is absent, so mRequestId can become null
		// here; only a thrown exception resets it to empty.
		if (getActivity().getIntent() != null)
		{
			try
			{
				mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			}
			catch (Exception e)
			{
				mRequestId = "";
			}
			StoveLogger.i(TAG, "mRequestId : " + mRequestId);
		}
	}

	/**
	 * Called once for the first WebView and again by setWebView for each replacement, so every
	 * WebView gets the same settings, clients and bridge.
	 */
	private void initWebView()
	{
		if (mWvContent == null)
		{
			return;
		}
		WebSettings settings = mWvContent.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// Appends an SDK marker to the platform's default user agent instead of replacing it.
		settings.setUserAgentString(settings.getUserAgentString() + " STOVE_MOBILE_SDK/1.9.12.0");

		// Each load goes to the network rather than the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The mixed-content setting exists only from Lollipop on, so older platforms keep
			// their default.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		mWvContent.setWebViewClient(new StoveWebViewClient());
		mWvContent.setWebChromeClient(new StoveWebChormeClient());

		// The bridge is added to the WebView and handed this fragment, so page script calls arrive
		// in invoke and invokeSync, and replies go back through mStoveJSBridge.callback.
		mStoveJSBridge = new StoveJSBridge();
		mStoveJSBridge.addBridgeTo(mWvContent);
		mStoveJSBridge.setBridgeInterface(this);

		// KitKat and later draw the WebView on a hardware layer; older platforms use a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mWvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else
		{
			mWvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Remote debugging of page content is turned on only when one of the two log flags is
			// set.
			if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG)
				WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * Destroys any previous WebView, cancels queued token requests so a late response cannot load
	 * into the new view, then sets up the new view. mFirstUrl is cleared last so the next loadUrl
	 * counts as the new start page.
	 */
	public void setWebView(WebView webView)
	{
		if (mWvContent != null)
		{
			mWvContent.destroyDrawingCache();
			mWvContent.destroy();
			mWvContent = null;
		}

		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);

		mWvContent = webView;
		initWebView();
		mFirstUrl = null;
	}

	/**
	 * Called after each finished page load. canGoHome is true when the current page differs from
	 * the first URL.
	 */
	public abstract void invalidateNavigation(boolean canGoHome, boolean canGoBack, boolean canGoForward);

	/**
	 * Every file chooser hook keeps its callback in a static field and starts a chooser with
	 * FILECHOOSER_RESULTCODE; the answer comes back in onActivityResult.
	 */
	private class StoveWebChormeClient extends WebChromeClient
	{
		//For Android 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{
			StoveLogger.e(TAG, "openFileChooser() 3.0");
			// The accept type passed here is ignored by the two-argument version, which always
			// asks for images.
			openFileChooser(uploadMsg, "");
		}

		//For Android 3.0+
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			StoveLogger.e(TAG, "openFileChooser() 3.0+");
			// Held until onActivityResult answers it and clears it.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			// Started on the activity, so the result goes to the host activity, which must pass it
			// on to this fragment's onActivityResult.
			getActivity().startActivityForResult(Intent.createChooser(i, ""), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			StoveLogger.e(TAG, "openFileChooser() 4.0");
			// Drops both acceptType and capture and falls back to the image-only chooser.
			openFileChooser(uploadMsg, "");
		}

		// For Android 5.0+
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams)
		{

			StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));

			// A callback left over from an earlier chooser is answered with null first, because
			// the WebView expects an answer for each request before it takes the next.
			if (mFilePathCallback != null)
			{
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			String mediaType = "";
			String[] acceptTypes = fileChooserParams.getAcceptTypes();

			for (String type : acceptTypes)
			{
				if (type == null || type.length() == 0)
				{
					continue;
				}

				if (mediaType.length() > 0)
				{
					mediaType += ",";
				}
				mediaType += type;
			}

			// Used when the page gave no types or only empty ones.
			if (mediaType.length() == 0)
			{
				mediaType = "image/*,video/*,audio/*";
			}

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			StoveUtils.setMimeTypes(i, mediaType);
			getActivity().startActivityForResult(Intent.createChooser(i, ""), FILECHOOSER_RESULTCODE);

			// Returning true tells the WebView that the answer will come later through
			// mFilePathCallback.
			return true;
		}

		/**
		 * The three script dialog hooks only defer to the default behaviour.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	private class StoveWebViewClient extends WebViewClient
	{
		/**
		 * Both overloads feed into one routing method, so newer and older platforms handle URLs
		 * the same way.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
		{
			final String url = request.getUrl().toString();
			return customShouldOverrideUrlLoading(webView, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			return customShouldOverrideUrlLoading(webView, url);
		}

		/**
		 * Tests the URL against prefixes and substrings in a fixed order, and the first match
		 * wins. Returning true stops the WebView from loading the URL itself; returning false lets
		 * it load as usual. Prefix tests lowercase the URL, but the replacements below work on the
		 * URL as given.
		 */
		private boolean customShouldOverrideUrlLoading(WebView webView, String url)
		{
			Intent intent;

			// After the prefix, text such as a=1&b=2 is split on & and = into a map, which is then
			// sent on as a web-game notice string.
			if (url.toLowerCase().startsWith("palmple://"))
			{
				// 고정 길이의 접두부(24자)를 제외한 나머지를 파라미터로 파싱
				final String webGameNotice = StoveGson.hashMapToString(StoveUtils.stringToMap(url.substring(24), "&", "="));
				StoveNotifier.notifyWebGameNotice(webGameNotice);

				return true;
			}

			// A URL that begins with the app's package name is treated as a link back into the
			// app: it is wrapped in an Intent, handed to the scheme listeners, and the screen
			// closes.
			if (url.toLowerCase().startsWith(getContext().getPackageName()))
			{
				Uri schemeUri = Uri.parse(url);
				intent = new Intent();
				intent.setData(schemeUri);
				StoveNotifier.notifyScheme(intent);
				BaseWebFragment.this.finish();

				return true;
			}

			// On this game's inquiry page, the value after the first "=" is read; a query of
			// "banned=false" closes the screen. Any other value, a missing query or a parse error
			// falls through to the final return false, so the page loads as usual.
			if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId())))
			{
				try
				{
					URL query = new URL(url);
					String isBanned = query.getQuery().split("=")[1];
					if ("false".equals(isBanned))
					{
						BaseWebFragment.this.finish();
						return true;
					}
				}
				catch (Exception e)
				{
					StoveLogger.w(TAG, "Query Error...", e);
				}
			}
			else if (url.toLowerCase().startsWith("palmpleui"))
			{
				// These URLs are consumed and nothing else happens.
				return true;
			}
			else if (url.toLowerCase().startsWith("kakaolink"))
			{
				// The share link is handed to an external app; if none can take it, returning
				// false lets the WebView try to load it.
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;

				}
				catch (ActivityNotFoundException e)
				{
					StoveLogger.w(TAG, "", e);
					return false;
				}
			}
			else if (url.toLowerCase().startsWith("palmpleweb"))
			{
				url = url.replace("palmpleweb", "http");
				StoveUtils.openNewWebPage(getActivity(), url);
				return true;
			}
			else if (url.toLowerCase().startsWith("palmplewebs"))
			{
				url = url.replace("palmplewebs", "https");
				StoveUtils.openNewWebPage(getActivity(), url);
				return true;
			}
			else if (url.toLowerCase().startsWith("stoveweb"))
			{
				url = url.replace("stoveweb", "http");
				StoveUtils.openNewWebPage(getActivity(), url);
				return true;
			}
			else if (url.toLowerCase().startsWith("stovewebs"))
			{
				url = url.replace("stovewebs", "https");
				StoveUtils.openNewWebPage(getActivity(), url);
				return true;
			}
			else if (url.toLowerCase().startsWith("tel"))
			{
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place a
				// call.
				Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				BaseWebFragment.this.getActivity().startActivity(dial_intent);
				return true;
			}
			else if (url.toLowerCase().startsWith("market"))
			{
				Intent marketIntent;
				try
				{
					marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
				}
				catch (ActivityNotFoundException e)
				{
					Uri uri = Uri.parse(url);
					webView.loadUrl(GOOGLEPLAY_URL + uri.getHost() + "?" + uri.getQuery());
				}
				return true;
			}
			else if (url.toLowerCase().startsWith("intent"))
			{
				Intent intent_ = null;

				try
				{
					// Adding the browsable category and clearing the component and selector leaves
					// resolution to activities whose filters accept browsable intents. A malformed
					// URI is caught below and falls through to return false.
					intent_ = Intent.parseUri(url, 0);
					intent_.addCategory(Intent.CATEGORY_BROWSABLE);
					intent_.setComponent(null);
					intent_.setSelector(null);
					startActivity(intent_);
					return true;
				}
				catch (ActivityNotFoundException ex)
				{
					return doFallback(webView, intent_);
				}
				catch (URISyntaxException e)
				{
				}
			}
			else if ( url.toLowerCase().contains("line://"))
			{
					String lineUrl = url.replace("palmpleweb", "https");

					StoveUtils.openNewWebPage(getActivity(), lineUrl);
					return true;
			}
			// market 스키마 외 다른 스토어 스키마 처리
			else if (url.toLowerCase().startsWith("appstore") || url.toLowerCase().startsWith("tstore") || url.toLowerCase().startsWith("onestore")
					 || url.toLowerCase().startsWith("amzn"))
			{
				Intent marketIntent;
				try
				{
					marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					marketIntent.setData(Uri.parse(url));
					startActivity(marketIntent);
					return true;
				}
				catch (Exception e)
				{
					// When no app takes the store URL, each store family falls back to its own
					// fixed web address.
					if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore"))
					{
						marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						marketIntent.setData(Uri.parse("http://onesto.re"));
						startActivity(marketIntent);
						return true;
					}
					else if (url.toLowerCase().startsWith("appstore"))
					{
						marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						marketIntent.setData(Uri.parse("http://me2.do/apps"));
						startActivity(marketIntent);
						return true;
					}
					else if (url.toLowerCase().startsWith("amzn"))
					{
						marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						marketIntent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
						startActivity(marketIntent);
						return true;
					}
				}
			}
			else if (url.contains("stovecommunity://") || url.contains("stovecommunitys://"))
			{
				try
				{
					String communityUrl = "";

					if (url.contains("stovecommunity://"))
					{
						String replaceHttp = "stovecommunity://";
						communityUrl = url.replace(replaceHttp, "http://");
					}
					else if (url.contains("stovecommunitys://"))
					{
						String replaceHttps = "stovecommunitys://";
						communityUrl = url.replace(replaceHttps, "https://");
					}

					String decodedUrl = URLDecoder.decode(communityUrl, "UTF-8");

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ui_num", 200);
					jsonObject.put("commnunity_url", decodedUrl);


					// The feed window's back and close events are not acted on here.
					FeedViewCloseListener closeListner = new FeedViewCloseListener()
					{
						@Override
						public void onBack(View view)
						{
						}

						@Override
						public void onClose(View view)
						{
						}
					};

					FeedBridge.getInstance().openFeedMainWindow(getActivity(), jsonObject.toString(), closeListner);
				}
				catch (Exception e)
				{
					StoveLogger.w(TAG, e.getMessage(), e);
				}
				return true;
			}

			// Every URL that matched no rule loads normally in this WebView.
			return false;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon)
		{
			super.onPageStarted(webView, url, favicon);
			StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageStared(), url : " + url);

			// Shown at each page start and removed in onPageFinished and onDetach.
			StoveProgress.createProgressBar(getActivity(), true);
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			super.onPageFinished(webView, url);
			StoveLogger.printMessageForDelayCheck(TAG, "WebViewClient.onPageFinished(), url : " + url);

			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = " + url);

			if (mWvContent != null)
			{
				boolean showHome = false;
				boolean canGoBack = false;
				if (mFirstUrl == null)
				{
					showHome = false;
					canGoBack = mWvContent.canGoBack();
				}
				else
				{
					if (TextUtils.isEmpty(mFirstUrl) || !(mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl())))
					{
						showHome = true;
					}

					if (mWvContent.canGoBack() && !(mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl())))
					{
						canGoBack = true;
					}
				}
				boolean canGoForward = mWvContent.canGoForward();
				invalidateNavigation(showHome, canGoBack, canGoForward);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				CookieManager cookieManager = CookieManager.getInstance();
				String cookies = cookieManager.getCookie(url);
				// Logs only whether cookies exist, not their values.
				StoveLogger.d(TAG, "cookies present: " + !TextUtils.isEmpty(cookies));
			}
		}

		/**
		 * Tries the intent's browser_fallback_url in this WebView first, then the store details
		 * page for the target package. If neither exists, or the intent is null, it returns false
		 * so the WebView loads the original URL.
		 */
		private boolean doFallback(WebView view, Intent intent)
		{
			if (intent == null)
				return false;
			String fallbackUrl = intent.getStringExtra(INTENT_FALLBACK_URL);
			if (fallbackUrl != null)
			{
				view.loadUrl(fallbackUrl);
				return true;
			}
			String packageName = intent.getPackage();
			if (packageName != null)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				return true;
			}
			return false;
		}
	}

	/**
	 * Runs page script calls, chosen by service name; unknown names are ignored. Getter services
	 * reply through mStoveJSBridge.callback under the same name. Only openCommunity switches to
	 * the UI thread itself, and JSON parse errors leave through the throws clause.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void invoke(final String service, final String param) throws Throwable
	{
		StoveLogger.i(TAG, "invoke action : " + service);

		if ("openCommunity".equals(service))
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The page's own keys are kept; "landing" is copied under the community
						// URL key, and ui_num 200 is added.
						JSONObject jsonObject = new JSONObject(param);

						String landingUrl = jsonObject.optString("landing");
						jsonObject.put("ui_num", 200);
						jsonObject.put("commnunity_url", landingUrl);

						FeedViewCloseListener closeListner = new FeedViewCloseListener()
						{
							@Override
							public void onBack(View view)
							{

							}

							@Override
							public void onClose(View view)
							{
							}
						};

						FeedBridge.getInstance().openFeedMainWindow(getActivity(), jsonObject.toString(), closeListner);

					}
					catch (Exception e)
					{
						StoveLogger.w(TAG, "Parameter Put Error", e);
					}
				}
			});
		}
		else if ("getAccessToken".equals(service))
		{
			requestMobileAccessToken();
		}
		else if ("purchaseItem".equals(service))
		{
			// The screen closes at once. Success with code 0 and the item id is reported 500 ms
			// later, and only when param is a JSON object with item_id.
			finish();

			if (!TextUtils.isEmpty(param))
			{
				final JSONObject jsonParam = new JSONObject(param);
				if (jsonParam.has("item_id"))
				{
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							PurchaseWebShopResult result = new PurchaseWebShopResult(0, "Success", jsonParam.optString("item_id"));
							StoveNotifier.notifyPurchaseWebShop(result);
						}
					}, 500L);
				}
			}

		}
		else if ("getDeviceInfo".equals(service))
		{
			// A null push id or push type is sent as an empty string, so the JSON always holds
			// both fields.
			InitializeEntity entity = new InitializeEntity();
			entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
			entity.setGame_version(StoveUtils.getAppVersion(getActivity()));
			entity.setDevice_info(StoveUtils.getDeviceInfo(getActivity()));

			String push_id = StoveShare.getPushId(getActivity());
			if (!StoveUtils.isNull(push_id))
			{
				entity.setPush_id(push_id);
			}
			else
			{
				entity.setPush_id("");
			}

			String push_type = StoveShare.getPushType(getActivity());
			if (!StoveUtils.isNull(push_type))
			{
				entity.setPush_type(push_type);
			}
			else
			{
				entity.setPush_type("");
			}

			Gson gson = new Gson();
			String json = gson.toJson(entity);
			mStoveJSBridge.callback("getDeviceInfo", null, json);
		}
		else if ("getGDSInfo".equals(service))
		{
			String json = StoveShare.getGdsInfo(getContext());
			if (!TextUtils.isEmpty(json))
			{
				mStoveJSBridge.callback("getGDSInfo", null, json);
			}
			else
			{
				// An empty stored value is reported as an error in both the error slot and the
				// result slot.
				mStoveJSBridge.callback("getGDSInfo", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
			}
		}
		else if ("sendingDataToClient".equals(service))
		{
			try
			{
				JSONObject jsonObject = new JSONObject();
				// The raw param string is passed on untouched as received_data, alongside the
				// fixed code, message and api id.
				jsonObject.put("return_code", 0);
				jsonObject.put("return_message", "Success");
				jsonObject.put("api_id", 35);
				jsonObject.put("received_data", param);

				StoveNotifier.notifyResult(jsonObject.toString());
			}
			catch (JSONException e)
			{
				StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
			}
		}
		else if ("closeWebview".equals(service))
		{
			// The activity finishes first, then the UI-closed event goes out; with mUIID 3 the
			// message reads "Closed UI - 3".
			getActivity().finish();
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Closed UI - " + mUIID, mUIID));
		}
		else if ("sendCustomAction".equals(service))
		{
			/**
			 * Parameter 정의
			 * {
			 *      "custom_action_info" :
			 *      {
			 *              Custom Action Parameters...
			 *      }
			 * }
			 * custom_action_info 가 없으면 param 전체를 그대로 전달
			 */

			JSONObject jsonParam = new JSONObject(param);
			// A param that is not a JSON object already made the constructor above throw, so
			// nothing is sent in that case.
			StoveLogBridge stoveLogBridge = StoveLogBridge.getInstance(getActivity());
			if (jsonParam.has("custom_action_info"))
			{
				JSONObject jsonCustomParam = jsonParam.getJSONObject("custom_action_info");
				stoveLogBridge.sendCustomActionJson(jsonCustomParam.toString(), null, -1);
			}
			else
			{
				stoveLogBridge.sendCustomActionJson(param, null, -1);
			}
		}
	}

	/**
	 * No synchronous services exist, so every call returns null.
	 */
	@Override
	public Object invokeSync(String s, String s1) throws Throwable
	{
		return null;
	}

	/**
	 * A valid token is sent back at once. Otherwise the token is refreshed, and whatever token is
	 * stored when the refresh completes is sent, whatever returnCode reports. The error slot is
	 * always null.
	 */
	private void requestMobileAccessToken()
	{
		if (Stove.isValidAccessToken(getActivity()))
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
			}
			catch (JSONException e)
			{
				StoveLogger.w(TAG, e.getMessage(), e);
			}

			mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
		}
		else
		{
			StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback()
			{
				@Override
				public void onComplete(int returnCode, String returnMessage, String data)
				{
					JSONObject jsonObject = new JSONObject();
					try
					{
						jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
					}
					catch (JSONException e)
					{
						StoveLogger.w(TAG, e.getMessage(), e);
					}

					mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
				}
			});
		}
	}

	/**
	 * Records the first URL only once. If a header getter throws, the load still goes ahead with
	 * the headers added up to that point; cookies are set only when every header was built.
	 */
	public void loadUrl(String url)
	{
		if (mFirstUrl == null)
		{
			mFirstUrl = url;
		}

		HashMap<String, String> customHeaders = new HashMap<String, String>();

		try
		{
			customHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
			customHeaders.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
			customHeaders.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());
			Locale mLocale = Locale.getDefault();
			// Builds language and country, for example "ko-KR"; a locale with no country gives
			// "en-".
			customHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + mLocale.getCountry());
			customHeaders.put("OS-Type", "A");
			customHeaders.put("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
			customHeaders.put("SDK-Version", "1.9.12.0");
			customHeaders.put("ADID", StoveShare.getAdvertisingId(getActivity()));
			customHeaders.put("GameID", OnlineSetting.getInstance().getGameId());
			customHeaders.put("account_type", "" + Stove.getAccountType());
			String gdsInfo = StoveShare.getGdsInfo(getContext());
			if (!TextUtils.isEmpty(gdsInfo))
			{
				customHeaders.put("GDS-Info", gdsInfo);
			}
			String ServerID = Stove.getWorld_id();
			if (!TextUtils.isEmpty(ServerID))
			{
				customHeaders.put("ServerID", ServerID);
			}
			StoveLogger.d(TAG, " Header : " + customHeaders.keySet());

			setWebViewCookies(url, customHeaders);
		}
		catch (Exception e)
		{
			StoveLogger.w(TAG, e.getMessage(), e);
		}

		mWvContent.loadUrl(url, customHeaders);
	}

	/**
	 * Writes into the caller's map, overwriting keys with the same names, and creates a map when
	 * given null. Unlike the one-argument version, it sets no cookies and lets exceptions through.
	 */
	public void loadUrl(String url, HashMap<String, String> customHeaders)
	{
		if (mFirstUrl == null)
		{
			mFirstUrl = url;
		}
		if (customHeaders == null)
		{
			customHeaders = new HashMap<String, String>();
		}
		customHeaders.put("Authorization", Stove.getAccessToken(getActivity()));
		customHeaders.put("character_no", "" + Stove.getNickNameNo());
		customHeaders.put("characterno", "" + Stove.getNickNameNo());
		Locale mLocale = Locale.getDefault();
		customHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "-" + mLocale.getCountry());
		customHeaders.put("OS-Type", "A");
		customHeaders.put("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
		customHeaders.put("SDK-Version", "1.9.12.0");
		customHeaders.put("ADID", StoveShare.getAdvertisingId(getActivity()));
		customHeaders.put("GameID", OnlineSetting.getInstance().getGameId());
		customHeaders.put("account_type", "" + Stove.getAccountType());
		String gdsInfo = StoveShare.getGdsInfo(getContext());
		if (!TextUtils.isEmpty(gdsInfo))
		{
			customHeaders.put("GDS-Info", gdsInfo);
		}
		String ServerID = Stove.getWorld_id();
		if (!TextUtils.isEmpty(ServerID))
		{
			customHeaders.put("ServerID", ServerID);
		}
		mWvContent.loadUrl(url, customHeaders);
	}

	/**
	 * Clears earlier authorization cookies, then sets one cookie per header on the URL's host,
	 * storing Authorization under the name "Authorizationm"; a GameID header of 12 becomes the
	 * cookie "GameID=12". A malformed URL throws before anything changes.
	 */
	private void setWebViewCookies(final String url, Map<String, String> httpHeaders) throws MalformedURLException
	{
		URL mUrl = new URL(url);
		String host = mUrl.getHost();

		CookieManager cookieManager = CookieManager.getInstance();
		StoveUtils.removeCookie(url, new String[]{"authorization", "Authorizationm"});

		cookieManager.setAcceptCookie(true);

		for (String key : httpHeaders.keySet())
		{
			String cookieName = key;
			if (key.equalsIgnoreCase("Authorization"))
			{
				cookieName = "Authorizationm";
			}
			cookieManager.setCookie(host, cookieName + "=" + httpHeaders.get(key));
		}

		// Before Lollipop, cookies must be synced by hand to reach storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			CookieSyncManager.getInstance().sync();
		}

		StoveLogger.d(TAG, "host : " + host);
		StoveLogger.d(TAG, "cookie set : " + !TextUtils.isEmpty(cookieManager.getCookie(url)));
	}

	public void requestWebAccessToken(final String url)
	{
		StoveProgress.createProgressBar(getActivity(), true);

		JsonObjectRequest request = StoveUtils.newStoveRequest(getActivity(),
				Request.Method.GET,
				StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN,
				null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						StoveProgress.destroyProgressBar();

						int return_code = response.optInt("return_code");
						if (return_code == 0)
						{
							String token = response.optString("token");
							String newUrl = url + "?" + "token" + "=" + token + "&" + "lang" + "=" + Locale.getDefault().toString().toLowerCase();

							HashMap<String, String> headers = new HashMap<String, String>();
							headers.put("Authorization", Stove.getAccessToken(getActivity()));

							mFirstUrl = newUrl;
							mWvContent.loadUrl(mFirstUrl, headers);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						StoveProgress.destroyProgressBar();
						StoveLogger.w(TAG, "Web Access Token Error...", volleyError);
					}
				}
		);
		request.setTag(TAG);

		RequestManager.getInstance(getActivity()).addToRequestQueue(request);
	}

	/**
	 * Request code that the file choosers use and that onActivityResult matches.
	 */
	protected static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Static, so a pending chooser callback is shared by all instances and outlives any one
	 * fragment.
	 */
	protected static ValueCallback<Uri> mUploadMessage;
	protected static ValueCallback<Uri[]> mFilePathCallback;

	/**
	 * On a successful chooser result, the older single-Uri callback is answered before the array
	 * one. Any other outcome, including an unrelated request code, answers both pending callbacks
	 * with null and clears them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK)
		{
			if (mUploadMessage != null)
			{
				Uri result = null;
				if (data != null && resultCode == Activity.RESULT_OK)
				{
					result = data.getData();
				}
				mUploadMessage.onReceiveValue(getResultUri(getActivity(), data));
				mUploadMessage = null;
			}
			else if (mFilePathCallback != null)
			{
				Uri[] result = new Uri[]{getResultUri(getActivity(), data)};
				mFilePathCallback.onReceiveValue(result);
				mFilePathCallback = null;
			}
		}
		else
		{
			if (mFilePathCallback != null)
			{
				mFilePathCallback.onReceiveValue(null);
			}
			if (mUploadMessage != null)
			{
				mUploadMessage.onReceiveValue(null);
			}
			mFilePathCallback = null;
			mUploadMessage = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when there is no data. Before KitKat it uses the raw data string; otherwise it
	 * builds a file URI from the resolved path, so "/sdcard/a.png" becomes "file:/sdcard/a.png".
	 */
	private Uri getResultUri(Context context, Intent data)
	{
		Uri result = null;
		if (data != null)
		{
			String stringUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				stringUri = data.getDataString();
			}
			else
			{
				stringUri = "file:" + RealPathUtil.getRealPath(context, data.getData());
			}
			result = Uri.parse(stringUri);
		}

		StoveLogger.d(TAG, "getResultUri : " + result);
		return result;
	}

	/**
	 * Destroys the WebView, cancels queued token requests so their responses never reach a
	 * destroyed view, and removes any progress bar.
	 */
	@Override
	public void onDetach()
	{
		StoveLogger.d(TAG, "onDetach()");
		if (mWvContent != null)
		{
			mWvContent.destroyDrawingCache();
			mWvContent.destroy();
			mWvContent = null;
		}

		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);
		StoveProgress.destroyProgressBar();

		super.onDetach();
	}

	/**
	 * Extra that doFallback reads from a parsed intent URI for its browser fallback.
	 */
	private static final String INTENT_FALLBACK_URL = "browser_fallback_url";
	/**
	 * Prefix for the store web page loaded when no app handles a market URL.
	 */
	private static final String GOOGLEPLAY_URL = "http://play.google.com/store/apps/";
}
