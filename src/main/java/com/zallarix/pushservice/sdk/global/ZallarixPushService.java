/*
 * Android service that owns the push connection. onCreate reads flags from the
 * ZALLARIX_PUSH_STORAGE preferences to set debug mode and Paho logging, and installs the
 * PackageSniffer helpers when not in debug mode. The first handleIntent, from onStartCommand or
 * onBind, builds the registry, retry manager and connection manager and starts retrying. Every
 * call then binds the package named in the intent, and debug mode limits binding to this app.
 * shutdown makes later intents be ignored, and onDestroy tears down the connection and may set an
 * alarm that re-sends the invoke broadcast after two seconds.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import com.zallarix.pushservice.sdk.log.Logger;
import com.zallarix.pushservice.sdk.log.PahoLogger;
import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class ZallarixPushService extends Service {

    /**
     * Set by the first handleIntent and cleared in onDestroy; it guards the one-time creation of
     * the managers.
     */
    private boolean initialized = false;

    /**
     * Package-private so receivers in this package, such as BindAppReceiver and NetworkReceiver,
     * can reach them; they are null until handleIntent runs.
     */
    PushRegistry appBinder = null;
    Set<String> boundApps = null;

    ConnectionManager connectionManager = null;
    NetworkRetryManager retryManager = null;

    /**
     * Set to this app's package in handleIntent or to the argument of shutdown; onDestroy uses it
     * to address the restart broadcast.
     */
    private String packageName = null;
    private boolean stopped = false;
    private PackageSniffer serviceKeeper = new PackageSniffer();

    private void loadCustomServer() {
        String dyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zallarix/push/config.txt";
        // The first line is read as the API host and the second as the MQTT host. Both lines must
        // exist, and PushConfig.customServerEnabled must be true. A missing or unreadable file
        // ends in the empty catch and leaves PushConfig unchanged.
        try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(dyPath)))) {
            String apiHost = fileReader.readLine();
            String mqttHost = fileReader.readLine();

            if (apiHost != null && mqttHost != null) {

                if (PushConfig.customServerEnabled) {
                    PushConfig.setCustomServer(apiHost, mqttHost);
                    Logger.error("Custom Server file detected. Will use this setting: API " + apiHost + " MQTT:" + mqttHost);
                    Logger.debug("Custom Server file detected. Will use this setting: API " + apiHost + " MQTT:" + mqttHost);
                }
            }
        } catch (Exception e) {

        }
    }

    public void handleIntent(Intent intent) {

        // After shutdown, intents are ignored for the rest of this instance's life.
        if (stopped) {
            return;
        }
        if (!initialized) {
            initialized = true;
            // Runs before ConnectionManager is built, so a custom host from the file is already in
            // PushConfig when the manager is created.
            loadCustomServer();

            this.boundApps = new HashSet<>();
            this.appBinder = new PushRegistry(this);
            this.retryManager = new NetworkRetryManager(this);
            this.packageName = this.getPackageName();
            this.connectionManager = new ConnectionManager(this);
            this.retryManager.start();
        }

        String bindAppPackageName = null;
        // The system may pass a null intent when it recreates a START_STICKY service, hence the
        // check.
        if (intent != null)
            bindAppPackageName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");


        if (bindAppPackageName != null) {
            if (PushConfig.debugMode) {
                if (bindAppPackageName.equals(this.getPackageName())) {
                    appBinder.bindApplication(bindAppPackageName);
                } else {
                    Logger.warn("bind app fail since current service is in debug mode, cur: " + this.getPackageName() + ", bindApp: " + bindAppPackageName);
                }
            } else {
                appBinder.bindApplication(bindAppPackageName);
            }
        }
    }

    public void shutdown(String packageName) {

        Logger.info("Service, stop self.");

        // The caller's package replaces this app's own name, so onDestroy sends its restart
        // broadcast to that package.
        this.packageName = packageName;
        this.stopped = true;

        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("ZallarixPushService onBind");
        this.handleIntent(intent);
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // MODE_MULTI_PROCESS reloads the preferences file on this call, so flags written by
        // another process are picked up.
        SharedPreferences appPreferences = getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);

        // Absent flags default to false, which means no debug mode and no MQTT logging.
        boolean flagOutTest = appPreferences.getBoolean("KEY_FLAG_OUT_TEST", false);
        PushConfig.debugMode = flagOutTest;
        if (!flagOutTest) {
            serviceKeeper.installServer(this);
        }

        Logger.init(this);

        Logger.info("ZallarixPushService, debug: " + flagOutTest + ", serviceId: " + this.hashCode());

        boolean logMqtt = appPreferences.getBoolean("KEY_EVENT_MQTT_LOG", false);

        PahoLogger.setEnabled(logMqtt);
        // Paho creates its loggers from this class name, so its log output goes through
        // PahoLogger.
        LoggerFactory.setLogger(PahoLogger.class.getName());

    }


    @Override
    public void onDestroy() {
        Logger.info("onDestroy Shutting down service from " + getPackageName());
        initialized = false;
        if (connectionManager != null) {
            connectionManager.disconnect();
        }

        if (retryManager != null) {
            retryManager.stop();
        }

        // packageName stays null if handleIntent never ran and shutdown was never called; then no
        // restart alarm is set.
        if (!TextUtils.isEmpty(packageName)) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
            i.setPackage(packageName);
            i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // A fixed request code with FLAG_UPDATE_CURRENT replaces any pending restart alarm
            // rather than stacking alarms. A destroy at time T fires the invoke broadcast at T +
            // 2000 ms.
            PendingIntent pi = PendingIntent.getBroadcast(this, 2433, i, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pi);
        }

        serviceKeeper.uninstallReceivers(this);

        // Flushes buffered log output during teardown; true requests a synchronous flush.
        Log.appenderFlush(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.debug("ZallarixPushService onStartCommand");
        this.handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration errors are logged and return null instead of throwing, so callers must
        // accept a null result.
        Intent intent = null;
        try {
            intent = super.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            Logger.warn("pushService, registerReceiver, error, e: " + e.getMessage());
        }

        return intent;
    }


    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it here lets teardown code call this without checking first.
        try {
            super.unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logger.warn("pushService, unregisterReceiver, error, e: " + e.getMessage());
        }
    }

}
