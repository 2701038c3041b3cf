/*
 * Reports a converted battery percentage. A JSON table from a secure system setting maps each real
 * capacity value to a displayed value, and the table is reloaded whenever GlobalObserver reports
 * that the setting changed. A battery broadcast receiver tracks the charging state and the last
 * level. At level 1 while not charging, a one-thread scheduler counts a substitute value down from
 * 5 or 10 toward 1, and getBattery returns that value instead. getInstance must be called, then
 * init, before getBattery can use the table.
 */
package com.taldavio.battery.batteryconversionlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryConversionEngine {

    private static BatteryConversionEngine instance = null;
    /**
     * Static and set only by the first getInstance call, so contexts passed to later calls are
     * ignored.
     */
    private static Context pContext;
    private static final String TAG = "batteryConversionEngine";
    private static Map<String, Object> conversionMap;


    private static boolean isCharging = false;
    /**
     * Volatile because the poll thread writes it while getBattery reads it on the caller's thread.
     */
    private static volatile int lowBattery;
    /**
     * Last EXTRA_LEVEL from a battery broadcast, or 0 when the extra is absent.
     */
    private static int newBatteryLevel = 0;
    /**
     * Countdown start values, restored by resetCalculationValues whenever the level leaves 1 or
     * charging starts.
     */
    private static int batteryLevel1 = 5;
    private static int batteryLevel2 = 10;
    private ScheduledExecutorService pollService;
    private static GlobalObserver globalObserver;
    /**
     * Stays true until a discharging broadcast reports level 2, and nothing sets it back
     * afterwards.
     */
    private static Boolean isBootUp = true;

    private static final int HEARTBEAT_PERIOD = 60;

    private BatteryManager batteryManager;

    private BatteryConversionEngine(Context context) {
        pContext = context;

    }

    public void init(){
        try {
            // A failure anywhere in this block is only logged, so conversionMap keeps its earlier
            // value (null on first use) and the receiver is still registered below.
            batteryManager = (BatteryManager) pContext.getSystemService(Context.BATTERY_SERVICE);

            globalObserver = GlobalObserver.getInstance(pContext);
            globalObserver.init();
            // The setting is read directly here because the observer only reports later changes.
            conversionMap = GsonUtil.getMap(globalObserver.queryBatteryConfig());
            Log.d(TAG, "init: " + conversionMap.size());
        } catch (Exception e) {
            Log.d(TAG, "init: Error "+e.toString());
        }

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        if (null != batteryReceiver) {
            Log.d(TAG, "init: batteryReceiver");
            pContext.registerReceiver(batteryReceiver, mIntentFilter);
        }
        if (null != globalObserver) {
            Log.d(TAG, "init: globalObserver initListener");
            initListener();
        }
    }

    private void initListener() {
        globalObserver.setListener(new GlobalObserver.GlobalObserverListener() {
            @Override
            public void onChange(String path, String resultJson) {
                try {
                    Log.d(TAG, "globalObserver onChange: resultJson "+resultJson);
                    // Each change replaces the whole table, and a failed parse leaves the previous
                    // table in place.
                    conversionMap = GsonUtil.getMap(resultJson);
                    Log.d(TAG, "globalObserver onChange: "+conversionMap.size());
                } catch (Exception e) {
                    Log.d(TAG, "globalObserver onChange: Error "+e.toString());
                }
            }
        });
    }

    public static BatteryConversionEngine getInstance(Context unityActivity) {
        synchronized (BatteryConversionEngine.class)
        {
            if (instance == null)
            {
                instance = new BatteryConversionEngine(unityActivity);
            }
        }
        return instance;
    }

    public int getBattery() {
        try {

            // While discharging at level 1, the countdown value replaces the real capacity.
            if (!isCharging) {
                if (newBatteryLevel == 1) {
                    return lowBattery;
                }
            }

            int battery = batteryManager.
                    getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // For example, a capacity of 37 looks up the key "37", and a stored "40" returns 40. A
            // missing key, a non-String value or a null table throws, and the catch below returns
            // the raw capacity instead.
            return batteryConversion(battery);
        } catch (Exception e) {
            Log.e(TAG, "getBattery: ",e );
            return defaultAndroidBattery();
        }
    }

    private int defaultAndroidBattery() {
        int battery = batteryManager.
                getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Log.d(TAG, "defaultAndroidBattery: " + battery);
        return battery;
    }

    private  int batteryConversion(int battery) {
        Log.d(TAG, "batteryConversion: "+conversionMap.get(String.valueOf(battery)));
        int batteryC = Integer.parseInt((String) conversionMap.get(String.valueOf(battery)));
        Log.d(TAG, "batteryC: " + batteryC);
        return batteryC;
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Of the registered actions, only ACTION_BATTERY_CHANGED changes any state.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                newBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                Log.d(TAG, "level=" + newBatteryLevel);

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                Log.d(TAG, "status=" + status );

                // Only STATUS_CHARGING counts, so a full or unknown status follows the discharging
                // path.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

                if (!isCharging) {
                    if (newBatteryLevel == 2) {
                        isBootUp = false;
                    }
                    if (newBatteryLevel == 1) {
                        // startRunnable ignores repeat calls while a countdown is running, so
                        // repeated level-1 broadcasts do not restart it.
                        startRunnable();
                    } else {
                        resetCalculationValues();
                    }
                }else {
                    resetCalculationValues();
                }

            }

        }
    };

    private synchronized void resetCalculationValues() {
        batteryLevel1 = 5;
        batteryLevel2 = 10;
        stopRunnable();
    }

    //heartbeat loop
    public synchronized void startRunnable() {
        Log.d(TAG, "startPoll:");
        if (pollService == null) {
            Log.d(TAG, "startPoll:start");
            // The first value comes from the counter, 5 before level 2 has been seen and 10 after,
            // so getBattery has a number before the first tick.
            lowBattery = isBootUp ? batteryLevel1 : batteryLevel2;
            pollService = Executors.newScheduledThreadPool(1);
            // The first tick comes after 1 second and then every 60 seconds. Starting from 10, the
            // runs at 1, 61, … seconds reach 1 at the ninth run, at 481 seconds.
            pollService.scheduleAtFixedRate(new PollReq(), 1, HEARTBEAT_PERIOD, TimeUnit.SECONDS);
        }
    }

    public void stopRunnable() {
        Log.d(TAG, "stopPoll: ");
        if (pollService != null) {
            // shutdown lets a running tick finish. Clearing the field lets the next startRunnable
            // create a fresh scheduler.
            pollService.shutdown();
            pollService = null;
        }
    }


    class PollReq implements Runnable {
        @Override
        public void run() {
            doCalculation();
        }
    }

    // Counts the reported low level down by one per heartbeat, stopping at 1
    private synchronized void doCalculation() {
        try {
            // Only the counter chosen by the current isBootUp value moves. The other keeps its
            // value until the next reset.
            if (isBootUp) {
                if (batteryLevel1 == 1) {
                } else {
                    batteryLevel1 = batteryLevel1 - 1;
                }
                lowBattery = batteryLevel1;
            } else {
                if (batteryLevel2 == 1) {
                } else {
                    batteryLevel2 = batteryLevel2 - 1;
                }
                lowBattery = batteryLevel2;
            }
            Log.d(TAG, "lowBattery: "+lowBattery+"  isBootUp:  "+isBootUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
