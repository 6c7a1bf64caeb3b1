// Stand-in for the compat permission check (ContextCompat's, under its short name).
package unnamed;

import android.content.Context;
import android.os.Process;

public class u7 {

    /** The real grant state of the permission: 0 when granted, -1 when denied. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
