// Stand-in for the compat notification helpers that ServerService calls (under their short name).
package unnamed;

import android.app.Notification;
import android.os.Bundle;

public class l7 {

    /** Called before the platform notification is built; the app uses no compat style, so no work. */
    public static void S() {
    }

    /** The extras of a built notification. */
    public static Bundle G(Notification notification) {
        return notification.extras;
    }
}
