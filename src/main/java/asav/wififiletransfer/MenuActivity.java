/*
 * Shows the main menu and routes its buttons. Two groups open WifiFileTransferActivity with a
 * shared-element transition and differ only in the TransferType passed as "EXTRA_TYPE". onSettings
 * builds a port dialog seeded from the "SERVER_PORT1" preference, which MainActivity also reads,
 * and leaves saving to PortSubmitClickListener. stopServer looks for a running ServerService and,
 * if it finds one, sends it an action that reaches the service's stopping branch. The remaining
 * handlers share a text message and open a help page.
 */
package asav.wififiletransfer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;

import unnamed.DialogCloseClickListener;
import unnamed.MenuAnimationListener;
import unnamed.PortSubmitClickListener;
import unnamed.TransferType;
import unnamed.v;
import unnamed.y;

public class MenuActivity extends y {

    /**
     * The entry animation plays on this group; both groups are looked up in onCreate.
     */
    public LinearLayout wftGroup;
    public LinearLayout httGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        wftGroup = findViewById(R.id.wft_group);
        httGroup = findViewById(R.id.httGroup);
        // The slide-down animation plays only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            AnimationUtils.loadAnimation(this, R.anim.slide_up);
            // The listener is attached before startAnimation so that it receives the animation's
            // callbacks from the start.
            slideAnimation.setAnimationListener(new MenuAnimationListener(this));
            wftGroup.startAnimation(slideAnimation);
        }
    }

    public void onWftGrpClk(View view)
    {
        Intent intent = new Intent(this, WifiFileTransferActivity.class);
        // Both menu groups open the same activity; this extra alone selects the transfer mode.
        intent.putExtra("EXTRA_TYPE", TransferType.WIFI_FILE_TRANSFER);
        // The clicked view becomes the shared element under the name "wft_trans". The target
        // layout has to use the same transition name for the animation to pair the two views.
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        view,
                        "wft_trans"
                ).toBundle()
        );
    }

    public void onHttGrpClk(View view)
    {
        Intent intent = new Intent(this, WifiFileTransferActivity.class);
        intent.putExtra("EXTRA_TYPE", TransferType.HOTSPOT_FILE_TRANSFER);
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        view,
                        "wft_trans"
                ).toBundle()
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSettings(View view) {
        Context context = view.getContext();
        v.a builder =
                new v.a(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and handed to the builder before the dialog is created, so the
        // buttons and field found below belong to the dialog that is shown.
        View dialogLayout = inflater.inflate(R.layout.dialog_edit_port, null);

        builder.a.i = dialogLayout;
        v alertDialog = builder.a();
        Button submit = dialogLayout.findViewById(R.id.submit);
        Button close = dialogLayout.findViewById(R.id.close);
        EditText port_val = dialogLayout.findViewById(R.id.port_val);
        port_val.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setRawInputType changes only the keyboard layout to the phone pad, while the digit-only
        // key listener set by setInputType stays in place.
        port_val.setRawInputType(InputType.TYPE_CLASS_PHONE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int port = prefs.getInt("SERVER_PORT1", 1234);
        // Appending "" turns the int into text; setText with a bare int would instead be read as a
        // string resource id.
        port_val.setText(port+"");

        submit.setOnClickListener(new PortSubmitClickListener(
                port_val,
                context,
                MenuActivity.this,
                alertDialog
        ));
        // The close listener is added after show; this works because a click can only arrive once
        // the dialog is displayed.
        alertDialog.show();
        close.setOnClickListener(new DialogCloseClickListener(
                alertDialog
        ));
    }

    public void stopServer(View view) {
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list size. From API 26 the platform returns only
        // the caller's own services, which is enough to find ServerService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServerService.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }

        if(serviceRunning)
        {
                Intent intent = new Intent(MenuActivity.this, ServerService.class);
                // This action matches no case in ServerService.onStartCommand, so it reaches the
                // default branch, which stops the server and then the service itself.
                intent.setAction("test.action.stop");
                // On API 26 and later, startForegroundService is used, and ServerService calls
                // startForeground in its onCreate on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(intent);
                else
                    startService(intent);

        }
    }

    public void onShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "Wifi File Transfer! "+"File manager works without USB cable..."+": https://play.google.com/store/apps/details?id=asav.wififiletransfer";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        // Sent without a chooser. startActivity throws if no installed app accepts plain-text
        // ACTION_SEND.
        startActivity(sendIntent);


    }

    public void onHelp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the help page in whichever app handles ACTION_VIEW for this URI.
        intent.setData(Uri.parse("https://appmaker.example/wifi-file-transfer/"));
        startActivity(intent);
    }
}
