/*
 * Keeps one process-wide binding to HeartbeatService and passes on/off requests to it by calling
 * its onStartCommand directly with an intent that carries two boolean extras. The first enable
 * call only starts the bind. The service reference arrives later in onServiceConnected, so the
 * running and billing flags reach the service only on a later enable or disable call. Binding and
 * unbinding accept only an Application context, and destroy unbinds, then calls the service's
 * onDestroy and drops the reference. mIsBound and mHeartbeatService are shared between the public
 * methods and the connection callbacks.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvozo.stovesdkcore.service.HeartbeatService;

public class StoveServiceUtil {
    private final String TAG = StoveServiceUtil.class.getSimpleName();
    private static StoveServiceUtil INSTANCE = null;
    private boolean mIsBound = false;
    private HeartbeatService mHeartbeatService = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call;
     * the check is not synchronized.
     */
    public static StoveServiceUtil getInstance() {
        if (INSTANCE == null) {
            StoveLogger.i(StoveServiceUtil.class.getSimpleName(), "get new instance!");
            INSTANCE = new StoveServiceUtil();
        }
        return INSTANCE;
    }

    private StoveServiceUtil() {
    }

    public void enableHeartbeatService(Context context, boolean isRunning, boolean canRestoreBilling) {
        StoveLogger.i(TAG, "enableHeartbeatService, isRunning : " + isRunning + ", canRestoreBilling : " + canRestoreBilling + ", mHeartbeatService is null -> " + (mHeartbeatService == null));

        // Before a connection exists this only starts a bind with both flags true, so the
        // isRunning and canRestoreBilling of this call are not delivered.
        if (mHeartbeatService == null) {
            bindHeartbeatService(context);
        } else {
            // The intent goes straight to the service object with flags and startId of -1 instead
            // of through startService.
            mHeartbeatService.onStartCommand(getServiceIntent(context, isRunning, canRestoreBilling), -1, -1);
        }
    }

    /**
     * Does nothing until the connection is up; it sends running=false and restore billing=true but
     * keeps the binding.
     */
    public void disableHeartbeatService(Context context) {
        StoveLogger.i(TAG, "disableHeartbeatService, mHeartbeatService is null -> " + (mHeartbeatService == null));

        if (mHeartbeatService == null) {
            return;
        }

        mHeartbeatService.onStartCommand(getServiceIntent(context, false, true), -1, -1);
    }

    private void bindHeartbeatService(Context context) {

        StoveLogger.i(TAG, "bindHeartbeatService");

        if (context == null) {
            StoveLogger.i(TAG, "bindHeartbeatService(), context is null!");
            return;
        }

        // Only an Application instance passes, the same check unbind makes, so bind and unbind
        // always use the same kind of context.
        if (!(context instanceof Application)) {
            StoveLogger.i(TAG, "bindHeartbeatService(), context is not ApplicationContext!");
            return;
        }

        StoveLogger.i(TAG, "bindHeartbeatService(), isHeartbeatServiceAlive : " + isHeartbeatServiceAlive(context));
        // BIND_AUTO_CREATE creates the service if needed; mIsBound stays false until
        // onServiceConnected reports the connection.
        context.bindService(getServiceIntent(context, true, true), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void destroyHeartbeatService(Context context) {
        unbindHeartbeatService(context);
    }

    private void unbindHeartbeatService(Context context) {

        StoveLogger.i(TAG, "unbindHeartbeatService");

        if (context == null) {
            StoveLogger.i(TAG, "unbindHeartbeatService(), context is null!");
            return;
        }

        if (!(context instanceof Application)) {
            StoveLogger.i(TAG, "unbindHeartbeatService(), context is not ApplicationContext!");
            return;
        }

        // A bind that was requested but never connected leaves mIsBound false, so unbindService is
        // skipped in that case.
        if (mIsBound) {
            StoveLogger.i(TAG, "do unbindService! mConnection is null ? ->  " + (mConnection == null));
            context.unbindService(mConnection);
            mIsBound = false;
        }

        if (mHeartbeatService != null) {
            mHeartbeatService.onDestroy();
            mHeartbeatService = null;
        }

    }

    /**
     * The same connection object is passed to both bindService and unbindService, which unbinding
     * requires.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            StoveLogger.i(TAG, "onServiceConnected, componentName : " + componentName);

            // The cast holds only when the binder is the service's LocalBinder, as it is for a
            // bind within the same process.
            HeartbeatService.LocalBinder mLocalBinder = (HeartbeatService.LocalBinder) iBinder;
            mHeartbeatService = mLocalBinder.getService();

            if (!mIsBound) {
                StoveLogger.d(TAG, "First bound");
                mIsBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            StoveLogger.i(TAG, "onServiceDisconnected, componentName : " + componentName);

            // Clearing the reference makes the next enable call bind again.
            mHeartbeatService = null;
            mIsBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            StoveLogger.i(TAG, "onBindingDied, name : " + name);

            // Handled like a disconnect, so a later enable call starts a fresh bind.
            mHeartbeatService = null;
            mIsBound = false;
        }
    };

    private Intent getServiceIntent(Context context, boolean isRunning, boolean canRestoreBilling) {
        Intent intent = new Intent(context, HeartbeatService.class);
        intent.putExtra("EXTRA:service_running", isRunning);
        intent.putExtra("EXTRA:restore_billing", canRestoreBilling);
        return intent;
    }

    /**
     * 해당 서비스가 동작하고 있는지 확인하는 함수.
     */
    public boolean isHeartbeatServiceAlive(Context context) {
        // Matches by class name against the services reported by ActivityManager; newer Android
        // versions report only the caller's own services here.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HeartbeatService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
