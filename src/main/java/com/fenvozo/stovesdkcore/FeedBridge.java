/*
 * Drives the feed SDK singleton through reflection, with no compile-time reference to its class.
 * The constructor loads that class by name, calls its static getInstance and keeps the result in
 * the static mFeedInstance. Each wrapper then looks up a public method by name and exact parameter
 * types and invokes it on that instance. Every failure, whether a missing class, a missing method
 * or an exception inside the call, is caught and logged, so callers get no result or error back.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class FeedBridge {
    private static final String TAG = "FeedBridge";
    /**
     * Shared by all FeedBridge objects; if the lookup fails it stays null and the next constructor
     * call tries again.
     */
    private static Object mFeedInstance;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FeedBridge mFeedBridge;
    public FeedBridge()
    {
        if(mFeedInstance == null)
        {
            try {
                Class<?> clazz = Class.forName("com.fenvozo.stovesdk.feed.QosFeedSDK");
                Method method = clazz.getMethod("getInstance");
                mFeedInstance = method.invoke(null);
            }
            catch(Exception e){
                StoveLogger.w(TAG, "Error FeedBridge new instance", e);
            }
        }
    }

    public static FeedBridge getInstance() {
        if(mFeedBridge == null) {
            mFeedBridge = new FeedBridge();
        }
        return mFeedBridge;
    }

    public void openFeedMainWindow(Context context, String sdkVersion, FeedViewCloseListener listener) {
        try {
            Class[] argsClass = new Class[]{Context.class, String.class, FeedViewCloseListener.class};
            // getMethod matches declared parameter types exactly, so a target declared with other
            // types is not found and the NoSuchMethodException is only logged; a null
            // mFeedInstance ends here the same way.
            Method method = mFeedInstance.getClass().getMethod("openFeedMainWindow", argsClass);
            Object[] args = new Object[]{context, sdkVersion, listener};
            method.invoke(mFeedInstance, args);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

    public void requestUploadProfileImage(Context context, String param) {
        try {
            Class[] argsClass = new Class[]{Context.class, String.class};
            Method method = mFeedInstance.getClass().getMethod("requestUploadProfileImage", argsClass);
            Object[] args = new Object[]{context, param};
            method.invoke(mFeedInstance, args);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

    public void removeOnlineToken(Context context) {
        try {
            Class[] argsClass = new Class[]{Context.class};
            // The target method is named removeToken, not removeOnlineToken.
            Method method = mFeedInstance.getClass().getMethod("removeToken", argsClass);
            Object[] args = new Object[]{context};
            method.invoke(mFeedInstance, args);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

    public void issueOnlineAccessToken(Context context, JSONObject jsonObject) {
        try {
            Class[] argsClass = new Class[]{Context.class, JSONObject.class};
            Method method = mFeedInstance.getClass().getMethod("issueOnlineAccessToken", argsClass);
            // The JSONObject is handed over as the same object, not copied, so later changes by
            // the caller are visible to the feed code.
            Object[] args = new Object[]{context, jsonObject};
            method.invoke(mFeedInstance, args);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

    public void refreshOnlineAccessToken(Context context, JSONObject jsonObject) {
        try {
            Class[] argsClass = new Class[]{Context.class, JSONObject.class};
            Method method = mFeedInstance.getClass().getMethod("refreshOnlineAccessToken", argsClass);
            Object[] args = new Object[]{context, jsonObject};
            method.invoke(mFeedInstance, args);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

    public void initURL() {
        try {
            // Takes no arguments, so the lookup is by name alone.
            Method method = mFeedInstance.getClass().getMethod("initURL");
            method.invoke(mFeedInstance);
        } catch(Exception e){
            StoveLogger.w(TAG, "", e);
        }
    }

}
