/*
 * Runs one network load on an AsyncTask and reports its outcome to an OnLoadListener. Subclasses
 * implement onTask, which runs in doInBackground and calls loadFail before returning when it
 * fails. onPostExecute then calls onLoadFail when an error message was recorded and onLoadSuccess
 * otherwise. The listener, error code and error message are the state shared between the
 * background step and the callback step. Cancellation reaches the listener only for
 * ValidateOrderLoader, as error 39003; other cancelled tasks stay silent.
 */
package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;

import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public abstract class LoadTask<T> extends AsyncTask<Void, Void, T> {

    private final String TAG = LoadTask.class.getSimpleName();
    
    /**
     * The result callback listener.
     */
    protected OnLoadListener<T> mLoadListener = null;
    /**
     * error code
     */
    private int errorCode = -1;
    /**
     * error message
     */
    private String errorMessage = null;
    
    /**
     * Called when fails to acquire the result.
     * 
     * @param errorCode
     *            The error code for operation.
     * @param errorMessage
     *            The description of error.
     */
    protected void loadFail(int errorCode, String errorMessage) {
        // Written on the background thread inside onTask and read later in onPostExecute; only a
        // non-null message turns the outcome into a failure, so loadFail(code, null) still ends in
        // onLoadSuccess.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    
    /**
     * Load task
     */
    public abstract T onTask();
    
    /**
     * At most one of these two methods is called for a task, either from onPostExecute or from the
     * cancel path.
     */
    public interface OnLoadListener<T> {
        /**
         * Called when data is successfully received.
         * 
         * @param result
         *            acquired result.
         */
        public void onLoadSuccess(T result);
        
        /**
         * Called when fails to acquire the result.
         * 
         * @param returnCode
         *            The error code for operation.
         * @param returnMessage
         *            The description of error.
         */
        public void onLoadFail(int returnCode, String returnMessage);
    }

    public LoadTask(OnLoadListener<T> listener) {
        this.mLoadListener = listener;
    }  
    
    @Override
    protected T doInBackground(Void... params) {
        // Without a listener the load is never attempted and null is passed on to onPostExecute.
        if (mLoadListener == null) {
            StoveLogger.d(TAG,  "doInBackground(), listener is null.");
            return null;
        }
        return onTask();
    }
    
    @Override
    protected void onPostExecute(T result) {
        // With no listener the result is only logged: its code and message are read from whichever
        // known result type it is, and any other type is dropped without a log line.
        if (mLoadListener == null) {
            StoveLogger.d(TAG,  "onPostExecute(), listener is null.");
            if (result != null) {
                if (result instanceof BaseResult) {
                    BaseResult pResult = (BaseResult) result;
                    StoveLogger.d(TAG,  "onPostExecute(), result(extends BaseResult) -> code : " + pResult.getReturn_code() + ", msg : " + pResult.getReturn_message());
                } else if (result instanceof PopupAdsListInfo) {
                    PopupAdsListInfo pResult = (PopupAdsListInfo) result;
                    StoveLogger.d(TAG,  "onPostExecute(), result(PopupAdsListInfo) -> code : " + pResult.getReturn_code() + ", msg : " + pResult.getReturn_message());
                } else if (result instanceof PopupNoticeListInfo) {
                    PopupNoticeListInfo pResult = (PopupNoticeListInfo) result;
                    StoveLogger.d(TAG,  "onPostExecute(), result(PopupNoticeListInfo) -> code : " + pResult.getReturn_code() + ", msg : " + pResult.getReturn_message());
                } else if (result instanceof PopupNoticeListManualInfo) {
                    PopupNoticeListManualInfo pResult = (PopupNoticeListManualInfo) result;
                    StoveLogger.d(TAG,  "onPostExecute(), result(PopupNoticeListManualInfo) -> code : " + pResult.getReturn_code() + ", msg : " + pResult.getReturn_url());
                } else if (result instanceof StoveHttpResponse) {
                    StoveHttpResponse pResult = (StoveHttpResponse) result;
                    StoveLogger.d(TAG,  "onPostExecute(), result(StoveHttpResponse) -> code : " + pResult.getReturnCode() + ", msg : " + pResult.getReturnMessage());
                }
            }
            return;
        }
        // AsyncTask normally sends cancelled tasks to onCancelled instead of this method; when
        // this branch does run, a ValidateOrderLoader gets code 39003 with the recorded message,
        // or with 'Task canceled' when that message is null per StoveUtils.isNull.
        if (isCancelled()) {
            
            StoveLogger.d(TAG,  "onPostExecute(), isCancelled.");
            
            String msg = errorMessage;
            if (StoveUtils.isNull(msg)) {
                StoveLogger.d(TAG,  "onPostExecute(), errorMessage is null.");
                msg = "Task canceled";
            }
            
            if (LoadTask.this instanceof ValidateOrderLoader) {
                StoveLogger.d(TAG,  "onPostExecute(), cancelled task is 'ValidateOrderLoader'.");
                mLoadListener.onLoadFail(39003, msg); 
            } else {
                StoveLogger.d(TAG,  "onPostExecute(), isCancelled and do nothing for safety.");
            }
            return;
        } else {
            // Example: onTask caught an exception and called loadFail(39001, "Network Error."), so
            // the listener gets onLoadFail(39001, "Network Error.") and the null result is
            // dropped; a subclass that returns null without calling loadFail reaches
            // onLoadSuccess(null).
            if (errorMessage != null) {
                mLoadListener.onLoadFail(errorCode, errorMessage);    
            } else {
                mLoadListener.onLoadSuccess(result);    
            }
            
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            // Drops the listener and message references when the task object is collected;
            // super.finalize runs in the finally block even if free throws.
            free();
            
        } finally {
            super.finalize();
        }
    }
    
    //free
    private void free() {
        mLoadListener = null;
        errorMessage = null;
    }
    
    //cancel
    @Override
    protected void onCancelled() {
        StoveLogger.d(TAG,  "onCancelled()");
        
        if (mLoadListener == null) {
            StoveLogger.d(TAG,  "onCancelled(), listener is null.");
            return;
        }
        
        // Only ValidateOrderLoader tells its listener about cancellation, with a fixed code and
        // message; for every other loader the listener hears nothing.
        if (LoadTask.this instanceof ValidateOrderLoader) {
            StoveLogger.d(TAG,  "onCancelled(), cancelled task is 'ValidateOrderLoader'.");
            mLoadListener.onLoadFail(39003, "Task canceled");    
        } else {
            StoveLogger.d(TAG,  "onPostExecute(), isCancelled and do nothing for safety.");
        }
        
        super.onCancelled();
    }
    
    @Override
    protected void onCancelled(T result) {
        StoveLogger.d(TAG,  "onCancelled(T result)");
        
        // The AsyncTask default forwards to onCancelled(), so the ValidateOrderLoader report above
        // also happens through this variant.
        super.onCancelled(result);
    }
}
