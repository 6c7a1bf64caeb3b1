// Stand-in for the compat runnable that answers a permission request below API 23 (ActivityCompat's,
// under its short name): it reports the current grant state of each permission.
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class f7 implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    public f7(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        int[] grantResults = new int[permissions.length];
        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = packageManager.checkPermission(permissions[i], activity.getPackageName());
        }
        ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
