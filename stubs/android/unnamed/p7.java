// Stand-in for the compat notification builder (NotificationCompat.Builder, under its short name): it
// holds the state that ServerService.buildNotification fills and reads back.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import java.util.ArrayList;

public class p7 {
    public final Context a;
    /** Actions, people, invisible actions and the people's names. */
    public final ArrayList<NotificationCompat.Action> b = new ArrayList<>();
    public final ArrayList<Person> c = new ArrayList<>();
    public final ArrayList<NotificationCompat.Action> d = new ArrayList<>();
    public final ArrayList<String> m = new ArrayList<>();
    public PendingIntent e;
    public boolean f = true;
    public String g;
    public Bundle h;
    public int i;
    public final String j;
    public boolean k = true;
    public final Notification l = new Notification();

    public p7(Context context, String channelId) {
        a = context;
        j = channelId;
        l.when = System.currentTimeMillis();
        l.audioStreamType = Notification.STREAM_DEFAULT;
    }

    /** Sets or clears the given flag bits of the notification. */
    public void a(int mask, boolean value) {
        if (value) {
            l.flags |= mask;
        } else {
            l.flags &= ~mask;
        }
    }
}
