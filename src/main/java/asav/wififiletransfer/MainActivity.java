/*
 * Acts as the launch screen: it checks storage access, then sends the user on to MenuActivity.
 * onCreate refreshes the storage list through FileServerUtils and keeps the logo view, which later
 * anchors a Snackbar. onResume loads the saved port into the static serverPort, which
 * ServerService reads when it builds the address text. After a three-second delay, onResume then
 * opens the menu and finishes, requests write permission one second later, or offers a shortcut to
 * the app's settings page. startServer only acts on Android 11 and later, where it prompts for
 * all-files access when that is not yet granted.
 */
package asav.wififiletransfer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.Arrays;

import unnamed.f7;
import unnamed.FileServerUtils;
import unnamed.y;

public class MainActivity extends y {
    /**
     * Static so ServerService can read it without a reference to this activity. It starts at 1234
     * and is overwritten in every onResume from the "SERVER_PORT1" preference.
     */
    public static int serverPort = 1234;
    public static int batteryLevel = 0;
    /**
     * An empty value means no address has been built yet. ServerService fills it once and reuses
     * it while it is non-empty, so a later change to serverPort does not alter the text already
     * stored here.
     */
    public static String ipAddress="";
    /**
     * Kept as the anchor view for the storage-permission Snackbar shown from onResume.
     */
    public ImageView appLogo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs once per creation, before the delayed permission checks in onResume and before the
        // menu can be reached.
        FileServerUtils.refreshStorageList();

        appLogo = findViewById(R.id.appLogo);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same key and default as the port dialog in MenuActivity, so both show the
        // stored port, or 1234 if none has been saved.
        serverPort = prefs.getInt("SERVER_PORT1", 1234);
        // The 3000 ms delay keeps this screen visible before anything else happens. Below API 23
        // the runnable's body does nothing, so the app stays on this screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // When permission is granted, the menu opens and this activity finishes. The
                    // check that follows reads the same permission, so its branch is skipped.
                    if ((checkSelfPermission((Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED))
                    {
                        startActivity(new Intent(MainActivity.this, MenuActivity.class));
                        finish();
                    }

                    if (!(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                        // The platform returns false here on the first request and after the user
                        // chose not to be asked again, and true after an earlier plain denial. In
                        // the first two cases the system dialog is requested; in the third, the
                        // Snackbar shown below is used.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // The request waits another 1000 ms, so it appears about four seconds
                            // after onResume.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                        MainActivity activity = MainActivity.this;
                                        String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                        String[] permissions = new String[]{STORAGE};

                                        // Reject empty permission names before requesting them
                                        for (String permission : permissions) {
                                            if (TextUtils.isEmpty(permission)) {
                                                throw new IllegalArgumentException("Permission request for permissions "
                                                        + Arrays.toString(permissions)
                                                        + " must not contain null or empty values");
                                            }
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                                                // Request code 123 is validated first when the
                                                // activity supports that check, then passed with the
                                                // request so the permission result can be matched to
                                                // it.
                                                activity.validateRequestPermissionsRequestCode(123);
                                            }
                                            activity.requestPermissions(permissions, 123);
                                        } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                                            new Handler(Looper.getMainLooper()).post(new f7(permissions, activity, 123));
                                        }
                                }
                            }, 1000);
                        }
                        else
                        {
                            // LENGTH_INDEFINITE keeps the message on screen until it is dismissed
                            // or its action is tapped.
                            Snackbar snack =Snackbar.make(appLogo, "Provide Storage Permission manually", Snackbar.LENGTH_INDEFINITE);
                            snack.setAction(
                                    "Open Settings",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens this app's details page in system settings,
                                            // built from getPackageName, where storage access can
                                            // be granted by hand.
                                            Intent i = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            i.setData(Uri
                                                    .fromParts("package",
                                                            getPackageName(),
                                                            null));
                                            startActivity(i);
                                        }
                                    });

                            ((SnackbarContentLayout) ((ViewGroup) snack.getView()).getChildAt(0)).getActionView().setTextColor(getResources()
                                    .getColor(R.color.blue_500));
                            // The cast just above recolors the action text by reaching into the
                            // Snackbar's first child view, so it depends on the Material
                            // Snackbar's internal layout being a SnackbarContentLayout.
                            snack.show();

                        }

                    }
                }
            }
        }, 3000);

    }

    public void startServer(View view) {
        // From API 30, all-files access is a special permission that can only be granted in
        // settings. Below 30, or once access is granted, this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Snackbar snack =Snackbar.make(findViewById(android.R.id.content), "Permission needed!", Snackbar.LENGTH_INDEFINITE);
            snack.setAction(
                    "Settings",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The per-app screen is tried first, with the package hard-coded in
                            // the URI. If startActivity throws, for example because no activity
                            // handles that action, the general all-files access list is opened
                            // instead.
                            try {
                                Uri uri = Uri.parse("package:asav.wififiletransfer");
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                                startActivity(intent);
                            } catch (Exception ex) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        }
                    });
            snack.show();
        }
    }

}
