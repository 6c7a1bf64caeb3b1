/*
 * Runs the file server as a started service with a foreground notification that shows the server
 * address. onCreate gets the shared FileServerTask and, on API 26 and later, goes foreground at
 * once, so a startForegroundService call is satisfied before any command is handled.
 * onStartCommand dispatches on the intent action: "test.action.start" stops any previous run,
 * executes the task when it is not running and refreshes the notification, while every other
 * action stops the server and the service. buildNotification fills a RemoteViews layout with the
 * address and time, stages settings on notificationBuilder, then copies them version by version
 * into a platform Notification.Builder.
 */
package asav.wififiletransfer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.app.NotificationCompat;

import unnamed.FileServerTask;
import unnamed.FileServerUtils;
import unnamed.l7;
import unnamed.p7;
import unnamed.q7;
import unnamed.r7;

public class ServerService extends Service {

    /**
     * Replaced on every buildNotification call with a new layout holding the address and, below
     * API 31, the time.
     */
    public RemoteViews notificationViews;

    /**
     * Set in onCreate. buildNotification uses it to look up and create the channel, so onCreate
     * has to run before the first notification is built.
     */
    public NotificationManager notificationManager;

    /**
     * A new instance is made on each buildNotification call; values set on it are then read back
     * to configure the platform builder.
     */
    public p7 notificationBuilder;

    /**
     * Set from FileServerTask.getInstance in onCreate and fetched again for each start command.
     */
    public FileServerTask serverTask;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        serverTask=FileServerTask.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // 8866003 is the notification id. onStartCommand passes the same id, so its call
            // replaces this notification instead of adding a second one.
            startForeground(8866003, buildNotification());
        }

    }

    /**
     * Builds a fresh Notification on every call, so it can be called again to refresh the shown
     * address and time.
     */
    @SuppressLint("RemoteViewLayout")
    public final Notification buildNotification() {
        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("WIFIFILETRANSFER_CHANNEL_SENDER") == null) {
            String channelName = "Sender Stats";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel is created only when none with this id exists, so repeat calls skip it.
            // It uses default importance with vibration turned off.
            NotificationChannel notificationChannel = new NotificationChannel("WIFIFILETRANSFER_CHANNEL_SENDER", channelName, importance);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Define the Notification's expanded message and Intent:
        Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification restarts MainActivity in a new, cleared task.
            // FLAG_UPDATE_CURRENT lets a PendingIntent that already exists for request code 0 take
            // this intent's extras, and FLAG_IMMUTABLE satisfies the mutability flag that API 31
            // and later require.
            notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        String packageName = this.getPackageName();
        // API 31 and later use their own layout, and the time field is filled only below that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            notificationViews = new RemoteViews(packageName,
                    R.layout.server_notification_v31);
        else
            notificationViews = new RemoteViews(packageName,
                R.layout.server_notification);

            // init builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is passed only on API 26 and later, matching the channel created
                // above; older versions have no channels.
                notificationBuilder = new p7(this,
                        "WIFIFILETRANSFER_CHANNEL_SENDER");
            } else {
                notificationBuilder = new p7(this,null);
            }

            notificationBuilder.l.contentView = notificationViews;

            notificationBuilder.l.icon = R.drawable.app_notif;
            notificationBuilder.g = Notification.CATEGORY_SERVICE;
            // These bits are read back below from base.flags.
            notificationBuilder.a(Notification.FLAG_ONGOING_EVENT, true);
            notificationBuilder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
            notificationBuilder.a(Notification.FLAG_AUTO_CANCEL, true);
            notificationBuilder.e = notificationPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.i = Notification.VISIBILITY_PRIVATE;
            }
            // The address is built only while ipAddress is empty, with Locale.US so the port is
            // written in ASCII digits; a port of 1234 makes the text end in ":1234".
            if(TextUtils.isEmpty(MainActivity.ipAddress)) {
                MainActivity.ipAddress = String.format(Locale.US, "http://%s:%d", FileServerUtils.getIpAddress(), MainActivity.serverPort);
            }
            notificationViews.setTextViewText(R.id.ip, MainActivity.ipAddress);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            notificationViews.setTextViewText(R.id.time, new SimpleDateFormat(
                "hh:mm a").format(new Date()));

        // Turn the builder state into a platform notification
        ArrayList<Bundle> actionExtrasList = new ArrayList<>();
        // compatExtras is applied to the notification only below API 24; the extras list beside it
        // is filled only below API 20.
        Bundle compatExtras = new Bundle();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(notificationBuilder.a, notificationBuilder.j);
        } else {
            builder = new Notification.Builder(notificationBuilder.a);
        }
        // Values set earlier on this Notification, such as contentView, icon and the flag bits,
        // are copied onto the platform builder below.
        Notification base = notificationBuilder.l;
        // Each flag bit becomes a boolean setter by masking base.flags, so ongoing,
        // only-alert-once and auto-cancel all read true from the bits set above. Title, text and
        // large icon stay null because the RemoteViews supplies the content.
        builder.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel).setContent(base.contentView)
                .setTicker(base.tickerText, null).setVibrate(base.vibrate).setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
                .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((base.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(base.defaults).setContentTitle(null)
                .setContentText(null).setContentInfo(null).setContentIntent(notificationBuilder.e).setDeleteIntent(base.deleteIntent)
                .setFullScreenIntent(null, (base.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null).setNumber(0)
                .setProgress(0, 0, false);
        // Below API 21 the sound is set with a stream type; from 21 it is set further down with
        // audio attributes instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSound(base.sound, base.audioStreamType);
        }
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        // Each staged action is converted with a null icon, title and intent plus fixed extras.
        // API 20 and later use Action.Builder; older versions add a bare action and keep its
        // extras in a separate list.
        for (NotificationCompat.Action action : notificationBuilder.b) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                Notification.Action.Builder actionBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    actionBuilder = new Notification.Action.Builder(null, null, null);
                } else {
                    actionBuilder = new Notification.Action.Builder(0, null, null);
                }
                Bundle actionExtras = new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBuilder.setAllowGeneratedReplies(false);
                }
                actionExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    actionBuilder.setContextual(false);
                }
                actionExtras.putBoolean("android.support.action.showsUserInterface", false);
                actionBuilder.addExtras(actionExtras);
                builder.addAction(actionBuilder.build());
            } else {
                builder.addAction(0, null, null);
                Bundle actionExtras = new Bundle((Bundle) null);
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                actionExtrasList.add(actionExtras);
            }
        }
        if (notificationBuilder.h != null) {
            compatExtras.putAll(notificationBuilder.h);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(notificationBuilder.f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<String> people = q7.a(q7.b(notificationBuilder.c), notificationBuilder.m);
            if (people != null && !people.isEmpty()) {
                compatExtras.putStringArray("android.people", people.toArray(new String[people.size()]));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        }
        // From API 21 the category and visibility set above are applied, with a default color and
        // no public version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(notificationBuilder.g).setColor(Notification.COLOR_DEFAULT).setVisibility(notificationBuilder.i).setPublicVersion(null)
                    .setSound(base.sound, base.audioAttributes);
            List<String> people;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                people = q7.a(q7.b(notificationBuilder.c), notificationBuilder.m);
            } else {
                people = notificationBuilder.m;
            }
            if (people != null && !people.isEmpty()) {
                for (String person : people) {
                    builder.addPerson(person);
                }
            }
            // For each staged entry, an action bundle is stored in "invisible_actions" under its
            // index as a string ("0", "1", and so on). That bundle is then placed in both the
            // builder's extras and compatExtras.
            if (notificationBuilder.d.size() > 0) {
                if (notificationBuilder.h == null) {
                    notificationBuilder.h = new Bundle();
                }
                Bundle carExtensions = notificationBuilder.h.getBundle("android.car.EXTENSIONS");
                if (carExtensions == null) {
                    carExtensions = new Bundle();
                }
                // The copy is taken before "invisible_actions" is added, so compatExtras holds a
                // separate Bundle object from the builder's extras.
                Bundle carExtensionsCopy = new Bundle(carExtensions);
                Bundle invisibleActions = new Bundle();
                for (int index = 0; index < notificationBuilder.d.size(); index++) {
                    String key = Integer.toString(index);
                    Bundle actionBundle = new Bundle();
                    actionBundle.putInt("icon", 0);
                    actionBundle.putCharSequence("title", null);
                    actionBundle.putParcelable("actionIntent", null);
                    Bundle actionExtras = new Bundle();
                    actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                    actionBundle.putBundle("extras", actionExtras);
                    actionBundle.putParcelableArray("remoteInputs", r7.b(null));
                    actionBundle.putBoolean("showsUserInterface", false);
                    actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                    invisibleActions.putBundle(key, actionBundle);
                }
                carExtensions.putBundle("invisible_actions", invisibleActions);
                carExtensionsCopy.putBundle("invisible_actions", invisibleActions);
                if (notificationBuilder.h == null) {
                    notificationBuilder.h = new Bundle();
                }
                notificationBuilder.h.putBundle("android.car.EXTENSIONS", carExtensions);
                compatExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the builder's own extras bundle is set directly, and compatExtras is not
            // used.
            builder.setExtras(notificationBuilder.h).setRemoteInputHistory((CharSequence[]) null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The value passed earlier as the channel id is tested here. When it is non-empty,
            // sound, defaults, lights and vibration are cleared so the channel's settings decide
            // them.
            if (!TextUtils.isEmpty(notificationBuilder.j)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (androidx.core.app.Person person : notificationBuilder.c) {
                builder.addPerson(new Person.Builder().setName(null).setIcon(null).setUri(null).setKey(null)
                        .setBot(false).setImportant(false).build());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(notificationBuilder.k);
            builder.setBubbleMetadata(null);
        }
        l7.S();
        Notification notification;
        // Below API 24 extras are applied by version. Below 19 they are merged into the built
        // notification. At 19 the action-extras array is added to compatExtras, and from 19
        // through 23 compatExtras is set with setExtras.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Merge the extras into the built notification, keeping its own values
                    notification = builder.build();
                    Bundle notificationExtras = l7.G(notification);
                    // Keys already present in the built notification are removed from this copy:
                    // if both bundles hold key k, the built value is kept and compatExtras' k is
                    // dropped.
                    Bundle missingExtras = new Bundle(compatExtras);
                    for (String key : compatExtras.keySet()) {
                        if (notificationExtras.containsKey(key)) {
                            missingExtras.remove(key);
                        }
                    }
                    notificationExtras.putAll(missingExtras);
                    SparseArray<Bundle> actionExtrasArray = r7.a(actionExtrasList);
                    if (actionExtrasArray != null) {
                        l7.G(notification).putSparseParcelableArray("android.support.actionExtras", actionExtrasArray);
                    }
                    return notification;
                }
                SparseArray<Bundle> actionExtrasArray = r7.a(actionExtrasList);
                if (actionExtrasArray != null) {
                    compatExtras.putSparseParcelableArray("android.support.actionExtras", actionExtrasArray);
                }
            }
            builder.setExtras(compatExtras);
        }
        notification = builder.build();
        return notification;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leads straight to stopping. START_NOT_STICKY, returned below, means the
        // system does not recreate the service after killing it unless a new start is pending.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
        }
        else {

            switch (intent.getAction()) {
                case "test.action.start":
                    // The shared task is fetched again and any earlier server run is stopped
                    // before deciding whether to execute.
                    serverTask = FileServerTask.getInstance(this);
                        serverTask.stopServer();
                    Log.d("TAG", "Received user starts foreground intent" + serverTask.getStatus());

                    // AsyncTask.execute throws when the task is already running, so it is called
                    // only when the status is something else.
                    if (serverTask != null && serverTask.getStatus() != AsyncTask.Status.RUNNING) {
                        serverTask.execute();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // Uses the same id as onCreate, so the notification is rebuilt in place
                        // with the current address and time.
                        startForeground(8866003, buildNotification());
                    }}
                    break;
                // Every other action, including "test.action.stop" from MenuActivity, stops the
                // server, removes the notification and ends the service. Exceptions from these
                // steps are caught and ignored.
                default:
                    try {
                        serverTask.stopServer();
                        stopForeground(true);
                        stopSelf();
                    }catch (Exception e){}
                    break;
            }
        }
        return START_NOT_STICKY;
    }
}
