/*
 * On click, opens the system's all-files-access screen for this app; the package: URI names the
 * app, so that screen opens on this app's own entry.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/** Opens the all-files-access setting of this app. */
public final class SnackbarActionListener implements View.OnClickListener {
	public final Activity activity;

	public SnackbarActionListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
				Uri.parse("package:" + activity.getPackageName())));
	}
}
