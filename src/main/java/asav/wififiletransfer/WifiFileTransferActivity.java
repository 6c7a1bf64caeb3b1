/*
 * Shows the phone's Wi‑Fi link and a file server's status, and lets the user start that server as
 * a foreground service. onCreate binds the views and wires the start-server and Wi‑Fi-settings
 * buttons. onResume registers a battery receiver and schedules a RefreshRunnable; onPause cancels
 * pending callbacks and unregisters the receiver, so the two must stay paired. updateWifiState
 * reads the Wi‑Fi address and link data, derives one of four connection states into the static
 * state field, then shows or hides view groups for that state and fills in transfer counters from
 * ServerState.stats. Battery level and the server URL are written to static fields on
 * MainActivity, and the port is read from there.
 */
package asav.wififiletransfer;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.Locale;

import unnamed.BreathAnimationListener;
import unnamed.FileServerUtils;
import unnamed.RefreshRunnable;
import unnamed.SnackbarActionListener;
import unnamed.TransferType;
import unnamed.TransferStats;
import unnamed.WifiSnapshot;
import unnamed.ServerState;
import unnamed.y;

/**
 * Holds the view references looked up in onCreate; most are read by the static updateWifiState,
 * which takes the activity as a parameter instead of using this.
 */
public class WifiFileTransferActivity extends y {
    public FrameLayout notConnectedPhoneView;
    public FrameLayout connectedPhoneView;
    public FrameLayout notConnectedDeviceView;
    public FrameLayout connectedDeviceView;
    public FrameLayout startServerGroup;
    public FrameLayout startWifiGroup;
    public LinearLayout ftGroup;
    public LinearLayout wftPropGroup;
    public LinearLayout otherDeviceGroup;
    public TextView wifiStatusView;
    public TextView signalPctView;
    public TextView ipView;
    public TextView levelView;
    public TextView rssiView;
    public TextView linkSpeedView;
    public TextView wifiFreqView;
    public TextView streamBytesView;
    public TextView downloadBytesView;
    public TextView totalRenameView;
    public TextView totalDeleteView;
    public TextView totalZipView;
    /**
     * Non-null only between onResume and onPause; onResume treats null as the signal to start a
     * fresh refresh cycle.
     */
    public Handler refreshHandler;
    /**
     * Delay in milliseconds before the RefreshRunnable posted in onResume runs, so 1500 means the
     * first refresh comes 1.5 s after resume.
     */
    public int refreshDelayMs = 1500;
    /**
     * Latest RSSI, link speed and frequency read by updateWifiState, or null when Wi‑Fi is not
     * connected or reading it failed.
     */
    public WifiSnapshot connectionInfo;
    /**
     * Read from the EXTRA_TYPE intent extra in onCreate and passed to
     * FileServerUtils.findWifiAddress when looking up the phone's address.
     */
    public TransferType connectionType;

    /**
     * Static, so one value is shared by every instance of this activity; onCreate resets it to
     * STATE_STOPPED and updateWifiState rewrites it on each refresh.
     */
    public static int state;

    /**
     * Loads the breath-in and breath-out animations and starts breath-in on v; the listener is
     * given the view and the breath-out animation, so any follow-up animation is chained from
     * there.
     */
    public static void breathe(WifiFileTransferActivity that, View v) {
        Animation breathIn = AnimationUtils.loadAnimation(that, R.anim.breath_in);
        Animation breathOut = AnimationUtils.loadAnimation(that, R.anim.breath_out);

        breathIn.setAnimationListener(new BreathAnimationListener(that, v, breathOut));
        v.startAnimation(breathIn);
    }

    /**
     * Recomputes state from the phone's Wi‑Fi address, the live Wi‑Fi link and whether
     * ServerService is running, then updates the views for that state; it touches views, so it has
     * to run on the main thread.
     */
    public static void updateWifiState(WifiFileTransferActivity that) {
        String address = FileServerUtils.findWifiAddress(that, that.connectionType);

        // A null address marks the phone as offline and forces STATE_STOPPED; otherwise
        // STATE_SERVER_ACTIVE is kept and any other state drops to STATE_NORMAL. The link-data
        // block below can overwrite this choice.
        if (address == null) {
            that.setPhoneConnected(false);
            state = STATE_STOPPED;
        } else {
            that.setPhoneConnected(true);
            //server is not being accessed
            if (state != STATE_SERVER_ACTIVE){
                state = STATE_NORMAL;
            }
        }


        // Any exception while reading the link is swallowed and leaves info null, which the code
        // below handles the same as a lost connection.
        WifiSnapshot info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) that.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) that.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //frequency supported API 21 and above
                        info = new WifiSnapshot(wifiInfo.getRssi(), wifiInfo.getLinkSpeed() + " Mbps", wifiInfo.getFrequency() + " MHz");
                    } else {
                        //fixed frequency shown below API 21
                        info = new WifiSnapshot(wifiInfo.getRssi(), wifiInfo.getLinkSpeed() + " Mbps", "2422 MHz");
                    }
                }
            }
        } catch (Exception ignored) {
        }
        that.connectionInfo = info;

        if (that.connectionInfo != null) {
            that.wifiStatusView.setText("CONNECTED");
            // The percentage comes from getSignalLevel on the RSSI; the level shown is 5 above 99,
            // 0 below 1, otherwise pct/20+1, so 65 gives 65/20+1 = 4/5, 19 gives 1/5 and 100 gives
            // 5/5.
            that.signalPctView.setText(FileServerUtils.getSignalLevel(that.connectionInfo.rssi) + " %");
            int signalLevel = FileServerUtils.getSignalLevel(that.connectionInfo.rssi);
            that.levelView.setText(new StringBuilder()
                    .append(signalLevel > 99 ? 5
                            : signalLevel < 1 ? 0
                            : (signalLevel / 20) + 1)
                    .append("/5")
                    .toString());
            that.rssiView.setText(that.connectionInfo.rssi + " dBm");
            that.linkSpeedView.setText(that.connectionInfo.linkSpeed);
            that.wifiFreqView.setText(that.connectionInfo.frequency);

            // With a link, a stopped server means STATE_NORMAL and a visible start button; a
            // running server moves to STATE_SERVER_START unless it is already STATE_SERVER_ACTIVE,
            // and the start button is hidden.
            if (!that.isServerRunning()) {
                that.startServerGroup.setVisibility(View.VISIBLE);
                state = STATE_NORMAL;
            } else {
                //server is not being accessed
                if (state != STATE_SERVER_ACTIVE){
                    state = STATE_SERVER_START;
                }

                if (that.startServerGroup.getVisibility() != View.GONE) {
                    that.startServerGroup.setVisibility(View.GONE);
                }
            }
        } else {
            // No link data: every reading shows a dash, state becomes STATE_STOPPED and the Wi‑Fi
            // settings button replaces the start-server button.
            that.wifiStatusView.setText("NOT CONNECTED");
            that.signalPctView.setText("--");
            that.levelView.setText("--");
            that.rssiView.setText("--");
            that.linkSpeedView.setText("--");
            that.wifiFreqView.setText("--");
            state = STATE_STOPPED;

            if (that.startServerGroup.getVisibility() != View.GONE) {
                that.startServerGroup.setVisibility(View.GONE);
            }
            if (that.startWifiGroup.getVisibility() != View.VISIBLE) {
                that.startWifiGroup.setVisibility(View.VISIBLE);
            }
        }


        // Applies the final state to the view groups; several visibilities set above are set again
        // here, and the last write wins.
        switch (state) {
            case STATE_STOPPED: {
                // A lost connection with the server still running sends the stop action to
                // ServerService, using startForegroundService on API 26 and later and startService
                // before that, the same way the start action is sent.
                if (that.isServerRunning()) {
                    Intent serviceIntent = new Intent(that, ServerService.class);
                    serviceIntent.setAction("test.action.stop");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        that.startForegroundService(serviceIntent);
                    } else {
                        that.startService(serviceIntent);
                    }
                }
                if (that.ftGroup.getVisibility() != View.GONE) {
                    that.ftGroup.setVisibility(View.GONE);
                }
                if (that.wftPropGroup.getVisibility() != View.GONE) {
                    that.wftPropGroup.setVisibility(View.GONE);
                }
                break;
            }
            // Wi‑Fi is up but the server is off: the properties group and start button show, the
            // transfer group hides and the device shows as not connected.
            case STATE_NORMAL: {
                that.otherDeviceGroup.setVisibility(View.GONE);
                that.startWifiGroup.setVisibility(View.GONE);
                that.startServerGroup.setVisibility(View.VISIBLE);
                that.wftPropGroup.setVisibility(View.VISIBLE);
                if (that.ftGroup.getVisibility() != View.GONE) {
                    that.ftGroup.setVisibility(View.GONE);
                }
                that.setDeviceConnected(false);
                break;
            }
            case STATE_SERVER_START: {
                that.otherDeviceGroup.setVisibility(View.VISIBLE);
                that.wftPropGroup.setVisibility(View.VISIBLE);
                that.startServerGroup.setVisibility(View.GONE);
                that.startWifiGroup.setVisibility(View.GONE);
                if (that.ftGroup.getVisibility() != View.GONE) {
                    that.ftGroup.setVisibility(View.GONE);
                }
                MainActivity.ipAddress = String.format(Locale.US, "http://%s:%d", FileServerUtils.findWifiAddress(that, TransferType.WIFI_FILE_TRANSFER), MainActivity.serverPort);
                that.ipView.setText(MainActivity.ipAddress);
                that.setPhoneConnected(true);
                that.setDeviceConnected(false);
                break;
            }
            // Server in use: the other-device hint hides, the device shows as connected, and the
            // transfer group is filled from the shared ServerState.stats counters.
            case STATE_SERVER_ACTIVE: {
                that.otherDeviceGroup.setVisibility(View.GONE);
                that.setDeviceConnected(true);
                if (that.ftGroup.getVisibility() != View.VISIBLE) {
                    that.ftGroup.setVisibility(View.VISIBLE);
                }
                if (that.wftPropGroup.getVisibility() != View.VISIBLE) {
                    that.wftPropGroup.setVisibility(View.VISIBLE);
                }
                // One builder is reused for the three counts; setLength(0) empties it after each,
                // otherwise the next count would be appended to the previous one, so 3 renames
                // then 2 deletes would show 32.
                StringBuilder sb = new StringBuilder();
                that.streamBytesView.setText(FileServerUtils.formatFileSize(ServerState.stats.streamBytes.get()));
                that.downloadBytesView.setText(FileServerUtils.formatFileSize(ServerState.stats.downloadBytes.get()));
                that.totalRenameView.setText(sb.append(ServerState.stats.renameCount.get()).toString());
                sb.setLength(0);
                that.totalDeleteView.setText(sb.append(ServerState.stats.deleteCount.get()).toString());
                sb.setLength(0);
                that.totalZipView.setText(sb.append(ServerState.stats.zipCount.get()).toString());
                sb.setLength(0);

                that.startWifiGroup.setVisibility(View.GONE);
                break;
            }
        }
    }
    /**
     * Receives ACTION_BATTERY_CHANGED broadcasts while registered between onResume and onPause.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The level is scaled to a percentage with float division before truncation, so level
            // 45 on scale 50 gives 4500/50 = 90, and level 7 on scale 9 gives 77.7, stored as 77.
            MainActivity.batteryLevel = (int) (((float) (level * 100)) / scale);
        }
    };
    // connection states kept in state
    static final int STATE_STOPPED = 1;
    static final int STATE_NORMAL = 2;
    static final int STATE_SERVER_START = 3;
    /**
     * Only this value is public, so it is the one code outside this package can compare against or
     * assign to state.
     */
    public static final int STATE_SERVER_ACTIVE = 4;

    @Override
    public void onResume() {
        super.onResume();

        // ServerState.stats is created here when absent, so updateWifiState can read its counters
        // in STATE_SERVER_ACTIVE.
        if (ServerState.stats == null) {
            ServerState.stats = new TransferStats();
        }

        // Paired with the unregisterReceiver call in onPause.
        if (batteryReceiver != null) {
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        otherDeviceGroup.setVisibility(View.GONE);


        // The SSID read here is used only in the debug log below.
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                wifiManager.calculateSignalLevel(connectionInfo.getRssi());
            }
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        Log.d("TAG", "onResume=:> " + ssid);
        // Starts a refresh cycle only when none exists; onPause clears the field, so each resume
        // posts one RefreshRunnable after refreshDelayMs.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
            refreshHandler.postDelayed(new RefreshRunnable(this), refreshDelayMs);
        }


    }

    /**
     * Toggles the phone connected and not-connected views so one of them shows; a disconnected
     * phone also forces the device view to not connected, while connecting leaves the device view
     * as it is.
     */
    public final void setPhoneConnected(boolean connected) {
        connectedPhoneView.setVisibility(connected ? View.VISIBLE : View.GONE);
        notConnectedPhoneView.setVisibility(connected ? View.GONE : View.VISIBLE);

        if (!connected) {
            this.setDeviceConnected(connected);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        notConnectedPhoneView = findViewById(R.id.notConnectedPhone);
        connectedPhoneView = findViewById(R.id.connectedPhone);
        notConnectedDeviceView = findViewById(R.id.notConnectedDevice);
        connectedDeviceView = findViewById(R.id.connectedDevice);
        startServerGroup = findViewById(R.id.startServerBtnGroup);
        // The breathing animation starts as soon as the start-server group is found.
        breathe(this, startServerGroup);
        startWifiGroup = findViewById(R.id.startWifiBtnGroup);
        ftGroup = findViewById(R.id.ft_group);
        wftPropGroup = findViewById(R.id.wft_prop_group);
        otherDeviceGroup = findViewById(R.id.otherDeviceGroup);
        wifiStatusView = findViewById(R.id.wifiStatus);
        signalPctView = findViewById(R.id.wifiSignalPct);
        ipView = findViewById(R.id.ip_val);
        levelView = findViewById(R.id.wifiLevel);
        rssiView = findViewById(R.id.wifiRssi);
        linkSpeedView = findViewById(R.id.wifiLinkSpeed);
        wifiFreqView = findViewById(R.id.wifiFreq);
        streamBytesView = findViewById(R.id.streamBytes);
        downloadBytesView = findViewById(R.id.downloadBytes);

        totalRenameView = findViewById(R.id.totalRename);
        totalDeleteView = findViewById(R.id.totalDelete);
        totalZipView = findViewById(R.id.totalZip);


        // The activity expects to be launched with an EXTRA_TYPE extra holding a TransferType.
        connectionType = (TransferType) getIntent().getExtras().get("EXTRA_TYPE");
        // Each new activity starts in STATE_STOPPED until the first refresh derives the real
        // state.
        state = STATE_STOPPED;
        startServerGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                boolean alreadyRunning = false;
                // Starts the server only if ServerService is not already among the running
                // services; the scan matches isServerRunning.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ServerService.class.getName().equals(service.service.getClassName())) {
                        alreadyRunning = true;
                        break;
                    }
                }
                if (!alreadyRunning) {
                    WifiFileTransferActivity that = WifiFileTransferActivity.this;
                    String address = FileServerUtils.findWifiAddress(that, that.connectionType);
                    boolean isvalid = false;
                    // On API 30 and later, all-files access is checked first; without it a
                    // snackbar with an Open Settings action is shown and nothing is started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Snackbar snackbar = Snackbar.make(that.findViewById(android.R.id.content),
                                    "ALL files access required to work as Wireless File Explorer!", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction("Open Settings", new SnackbarActionListener(that));
                            // The snackbar's action text is recolored by reaching into the first
                            // child of its view, cast to SnackbarContentLayout.
                            int color = that.getResources().getColor(R.color.blue_500);
                            ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(color);
                            snackbar.show();
                        } else {
                            ConnectivityManager connectivityManager = (ConnectivityManager) that.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (networkInfo.isConnected()) {
                                try {
                                    String[] arr = address.trim().split("\\.");
                                    isvalid = (arr.length == 4);
                                    if (isvalid) {
                                        int fi = Integer.parseInt(arr[0]);
                                        int se = Integer.parseInt(arr[1]);
                                        int th = Integer.parseInt(arr[2]);
                                        int fo = Integer.parseInt(arr[3]);
                                        isvalid = (fi < 256 && fi > -1)
                                                && ((se < 256) && (se > -1))
                                                && (th < 256 && th > -1)
                                                && (fo < 256 && fo > -1);
                                    }
                                } catch (Exception e) {
                                    isvalid = false;
                                }
                                if (isvalid) {
                                    Intent serviceIntent = new Intent(that, ServerService.class);
                                    serviceIntent.setAction("test.action.start");

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        that.startForegroundService(serviceIntent);
                                    } else {
                                        that.startService(serviceIntent);
                                    }
                                    // The URL is set here only when none is stored yet; the
                                    // STATE_SERVER_START refresh overwrites it later anyway.
                                    if (TextUtils.isEmpty(MainActivity.ipAddress)) {
                                        MainActivity.ipAddress = String.format(Locale.US, "http://%s:%d", address, MainActivity.serverPort);
                                    }

                                }
                            }

                        }
                    } else {
                        // Before API 30 no storage check is made; the Wi‑Fi check, address
                        // validation and service start match the branch above.
                        ConnectivityManager connectivityManager = (ConnectivityManager) that.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (networkInfo.isConnected()) {
                            try {
                                String[] arr = address.trim().split("\\.");
                                isvalid = (arr.length == 4);
                                if (isvalid) {
                                    int fi = Integer.parseInt(arr[0]);
                                    int se = Integer.parseInt(arr[1]);
                                    int th = Integer.parseInt(arr[2]);
                                    int fo = Integer.parseInt(arr[3]);
                                    isvalid = (fi < 256 && fi > -1)
                                            && ((se < 256) && (se > -1))
                                            && (th < 256 && th > -1)
                                            && (fo < 256 && fo > -1);
                                }
                            } catch (Exception e) {
                                isvalid = false;
                            }
                            if (isvalid) {
                                Intent serviceIntent = new Intent(that, ServerService.class);
                                serviceIntent.setAction("test.action.start");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    that.startForegroundService(serviceIntent);
                                } else {
                                    that.startService(serviceIntent);
                                }
                                if (TextUtils.isEmpty(MainActivity.ipAddress)) {
                                    MainActivity.ipAddress = String.format(Locale.US, "http://%s:%d", address, MainActivity.serverPort);
                                }

                            }
                        }
                    }
                }
            }
        });
        // Opens the system Wi‑Fi settings screen so the user can connect.
        startWifiGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Removes every pending callback and message, then clears the field so the next
            // onResume starts a new cycle; leaving it set would stop onResume from rescheduling.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        if (batteryReceiver != null) {
            // Balances the registration made in onResume.
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Shows one of the device connected and not-connected views and hides the other.
     */
    public final void setDeviceConnected(boolean connected) {
        connectedDeviceView.setVisibility(connected ? View.VISIBLE : View.GONE);
        notConnectedDeviceView.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares each running service's class name with ServerService; used on each refresh to
     * choose between STATE_NORMAL and STATE_SERVER_START and to decide whether a stop action is
     * sent.
     */
    public final boolean isServerRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
