/*
 * Watches one secure system setting and passes each new value to a single listener. A process-wide
 * instance registers a ContentObserver on that setting's URI. On each change notification, the
 * observer re-reads the setting and hands the value, together with the URI path, to the listener
 * set through setListener. queryBatteryConfig also lets callers read the current value directly.
 */
package com.taldavio.battery.batteryconversionlib;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

/**
 * The ContentObserver field is built with a no-argument Handler, so the first getInstance call
 * must run on a thread that has a Looper. Change callbacks are then delivered on that thread.
 */
public class GlobalObserver {

    private static final String TAG = "GlobalObserver";
    private static GlobalObserver instance;
    private Context mContext;

    public void setListener(GlobalObserverListener listener) {
        this.listener = listener;
    }

    private GlobalObserverListener listener;

    private GlobalObserver(Context context) {
        mContext = context;
        // The constructor registers once; init drops an earlier registration first, so
        // BatteryConversionEngine.init calling it again keeps one.
        init();
    }

    public static GlobalObserver getInstance(Context context) {
        Log.d(TAG, "getInstance: ");
        synchronized (GlobalObserver.class) {
            if (instance == null) {
                instance = new GlobalObserver(context);
            }
        }

        return instance;
    }

    /**
     * Unregistering first keeps repeated calls from stacking duplicate observers on the same URI.
     */
    public void init() {
        mContext.getContentResolver().unregisterContentObserver(batteryConfigObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Config.Settings.URI_BATTERY_CONFIG),
                false, batteryConfigObserver);
    }

    public void release() {
        if (null != batteryConfigObserver)
            mContext.getContentResolver().unregisterContentObserver(batteryConfigObserver);
    }

    //global Setting Value change
    private final ContentObserver batteryConfigObserver = new ContentObserver(
            new Handler()) {
        // The notification's own content is not used. The current value is always re-read from the
        // setting.
        public void onChange(boolean selfChange, Uri uri) {
            String newValue = queryBatteryConfig();

            Log.d(TAG, "onChange: queryBatteryConfig=" + newValue + "|" + android.os.Process.myPid());
            // A change that arrives before setListener is called is read and logged but not
            // forwarded.
            if (null != listener)
                listener.onChange(uri.getPath(), newValue);
        }
    };

    /**
     * Settings.Secure.getString returns null when the setting has never been written.
     */
    public String queryBatteryConfig() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Config.Settings.URI_BATTERY_CONFIG);
    }

    public interface GlobalObserverListener {
        void onChange(String path, String resultJson);
    }
}
