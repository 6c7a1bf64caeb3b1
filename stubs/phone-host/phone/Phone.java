// Stand-in for the phone (the Android device and its system), hosting the app in Robolectric for the
// launcher (PhoneMain) and the tests: it sets up storage, permissions and Wi-Fi, creates each activity
// the app starts, delivers service start and stop intents and keeps the running-service list true,
// collects the intents meant for other apps, shows the system's permission dialog for the app's
// requests, and reads and works the front screen.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import asav.wififiletransfer.MainActivity;
import asav.wififiletransfer.WifiFileTransferActivity;
import unnamed.FileServerTask;
import unnamed.ServerState;
import unnamed.TransferStats;

public final class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File storage;
    /** Intents meant for other apps (settings, share, browser), in the order the app sent them. */
    public final List<Intent> outside = new ArrayList<>();
    /** Where the phone reports what happens besides the screen; null reports nothing. */
    public PrintStream out;
    /** Set when the front screen changes. */
    public boolean screenChanged;
    public ServiceController<? extends Service> service;

    private final List<Screen> stack = new ArrayList<>();
    private int startId;
    private Notification shownNotification;
    /** The permission request that the system's dialog shows. */
    private ShadowActivity.PermissionsRequest permissionRequest;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    public Phone(boolean storagePermission, boolean allFilesAccess, boolean wifi, File storage) {
        this.storage = storage;
        // a fresh process: the app's static fields as a newly started process has them
        MainActivity.serverPort = 1234;
        MainActivity.ipAddress = "";
        ServerState.stats = new TransferStats();
        WifiFileTransferActivity.state = 0;
        FileServerTask.instance = null;
        // frames come with the clock, as on a phone's display, so that endless animations wait for time
        ShadowChoreographer.setPaused(true);

        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (storagePermission) {
            shadowOf(app).grantPermissions(storagePermissions);
        } else {
            shadowOf(app).denyPermissions(storagePermissions);
        }
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                allFilesAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);

        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        ShadowStatFs.registerStats(storage, blocks(storage.getTotalSpace()), blocks(storage.getFreeSpace()),
                blocks(storage.getUsableSpace()));
        setWifi(wifi);
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / 4096);
    }

    /** Connects Wi-Fi (SSID, RSSI, link speed, frequency set) or drops it. */
    public void setWifi(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (connected) {
            shadowOf(info).setSSID("PhoneWiFi");
            shadowOf(info).setRssi(-55);
            shadowOf(info).setLinkSpeed(72);
            shadowOf(info).setFrequency(2437);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the manifest's launcher activity. */
    public void launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        dispatch();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Lets the phone's clock run on by the given time, a display frame at a time, working through what falls due. */
    public void advance(long millis) {
        while (millis > 0) {
            long step = Math.min(millis, ShadowChoreographer.getFrameDelay().toMillis());
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            dispatch();
            millis -= step;
        }
    }

    /** Runs what is due, then hands each started activity, service intent and finish on until none is left. */
    public void dispatch() {
        ShadowLooper.idleMainLooper();
        for (boolean busy = true; busy; ) {
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                open(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(intent);
            }
            while (shadowOf(app).getNextStoppedService() != null || service != null && shadowOf(service.get()).isStoppedBySelf()) {
                busy = true;
                stopService();
            }
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen.controller.get().isFinishing()) {
                    busy = true;
                    close(screen);
                }
            }
            Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && !top.resumed && permissionRequest == null) {
                busy = true;
                if (top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                top.controller.resume();
                top.resumed = true;
                screenChanged = true;
            }
            ShadowLooper.idleMainLooper();
        }
        reportNotification();
    }

    private void open(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the system's dialog comes up over the screen, which pauses until it is answered
            permissionRequest = shadowOf(front()).getLastRequestedPermission();
            stack.get(stack.size() - 1).controller.pause();
            stack.get(stack.size() - 1).resumed = false;
            screenChanged = true;
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            report("intent for another app: " + intent + (intent.getExtras() == null ? "" : " extras " + intent.getExtras()));
            return;
        }
        // Of the intent's flags only CLEAR_TASK is honoured. Flags such as SINGLE_TOP or
        // CLEAR_TOP, and manifest launch modes, which Android acts on, are ignored, so every start
        // pushes a new screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : new ArrayList<>(stack)) {
                screen.controller.get().finish();
                close(screen);
            }
        }
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            stack.add(new Screen(Robolectric.buildActivity(type, intent).setup()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The screen below is always stopped, whereas Android keeps it only paused, and still
        // visible, when the new activity is translucent or dialog-themed.
        if (previous != null && !previous.stopped) {
            previous.controller.stop();
            previous.stopped = true;
        }
        screenChanged = true;
    }

    private void close(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        stack.remove(screen);
        screenChanged = true;
    }

    private void startService(Intent intent) {
        // Only one service runs at a time. A start for another service class goes to the one
        // already running, where Android would create that service too, and any stop ends
        // whichever service runs.
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The start flags are always 0, and nothing is ever restarted or redelivered, as Android
        // may do for a killed sticky service.
        service.withIntent(intent).startCommand(0, ++startId);
        updateRunningServices();
    }

    private void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
            shownNotification = null;
            updateRunningServices();
            report("the service has stopped");
        }
    }

    private void updateRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (service != null) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service.get().getClass());
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The running service's foreground notification, or null. */
    public Notification notification() {
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /** The notification's channel name and the texts of its layout. */
    public String notificationText() {
        Notification notification = notification();
        if (notification == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        text.append(manager.getNotificationChannel(notification.getChannelId()).getName()).append(':');
        collectTexts(notification.contentView.apply(app, null), text);
        return text.toString();
    }

    private static void collectTexts(View view, StringBuilder text) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void reportNotification() {
        Notification notification = notification();
        if (notification != null && notification != shownNotification) {
            shownNotification = notification;
            report("notification " + notificationText());
        }
    }

    private void report(String line) {
        if (out != null) {
            out.println("phone: " + line);
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps a shown control, found by its id or else by its text; "notification" taps the notification,
     * "Allow" and "Don't allow" answer the permission dialog.
     */
    public void tap(String name) throws Exception {
        if (permissionRequest != null && (name.equals("Allow") || name.equals("Don't allow"))) {
            answerPermissionRequest(name.equals("Allow"));
        } else if (name.equals("notification") && notification() != null) {
            // Only the content intent is sent; Android would also close the notification shade
            // and, for an auto-cancel notification, remove it.
            notification().contentIntent.send();
        } else {
            // performClick runs the click listener directly, so unlike a real touch it skips touch
            // listeners and still fires on a disabled view.
            find(name).performClick();
        }
        dispatch();
    }

    /** As Android does: a grant, or a denial after which the app should give its reasons before asking again. */
    private void answerPermissionRequest(boolean allow) {
        String[] permissions = permissionRequest.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(permissions[i]);
            } else {
                shadowOf(app).denyPermissions(permissions[i]);
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], true);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        front().onRequestPermissionsResult(permissionRequest.requestCode, permissions, results);
        permissionRequest = null;
        screenChanged = true;
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        dispatch();
    }

    /** Closes the open dialog, or else finishes the front screen. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Android's back key cancels a cancelable dialog, which runs its cancel listener, and
            // ignores a non-cancelable one; here the dialog is always dismissed, without a cancel.
            dialog.dismiss();
        } else if (front() != null) {
            // The front screen is finished directly, so unlike on Android the activity's own
            // onBackPressed and back callbacks never run.
            front().finish();
        }
        dispatch();
    }

    /** The process ends: screens and service go, and the server's socket closes with them. */
    public void quit() {
        // On Android a killed process gets no callbacks. Here every screen is paused, stopped and
        // destroyed, and the service is destroyed, so their teardown code runs.
        for (Screen screen : new ArrayList<>(stack)) {
            screen.controller.get().finish();
            close(screen);
        }
        stopService();
        if (FileServerTask.instance != null) {
            FileServerTask.instance.stopServer();
        }
    }

    public View find(String name) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), name);
        if (view == null && front() != null) {
            view = find(front().getWindow().getDecorView(), name);
        }
        if (view == null) {
            throw new IllegalArgumentException("no control " + name + " on the screen");
        }
        return view;
    }

    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (name.equals(idName(view)) || view.isClickable() && view instanceof TextView
                && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The front screen: each shown text with its id, [controls] that can be tapped, an open dialog. */
    public String screen() {
        screenChanged = false;
        if (front() == null) {
            return "(no screen: the app is closed)\n";
        }
        StringBuilder text = new StringBuilder("== " + front().getClass().getSimpleName() + " ==\n");
        describe(front().getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), text);
        }
        if (permissionRequest != null) {
            text.append("-- permission dialog --\n  Allow ").append(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                    .append(": ").append(String.join(", ", permissionRequest.requestedPermissions))
                    .append("?\n  [Allow]\n  [Don't allow]\n");
        }
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        boolean control = view.isClickable() && !(view instanceof EditText);
        if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
            CharSequence value = ((TextView) view).getText();
            text.append("  ").append(control ? (id == null ? "[" + value + "]" : "[" + id + "] " + value)
                    : (id == null ? value : id + ": " + value));
            if (((TextView) view).getError() != null) {
                text.append("   (error: ").append(((TextView) view).getError()).append(')');
            }
            text.append('\n');
        } else if (control && id != null) {
            text.append("  [").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
