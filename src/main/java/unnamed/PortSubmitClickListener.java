/*
 * On submit, checks the dialog's port field, then saves the port to preferences and to
 * MainActivity.serverPort and closes the dialog. A refused value leaves the dialog open with an
 * error on the field.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import asav.wififiletransfer.MainActivity;
import asav.wififiletransfer.MenuActivity;

/** Stores a usable port (1024-65535) for the next server start; anything else is refused on the field. */
public final class PortSubmitClickListener implements View.OnClickListener {
	public final EditText portField;
	public final Context context;
	public final v dialog;

	public PortSubmitClickListener(EditText portField, Context context, MenuActivity menu, v dialog) {
		this.portField = portField;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		int port;
		try {
			port = Integer.parseInt(portField.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Empty or non-numeric text becomes 0, which the range check below refuses like any
			// other bad port.
			port = 0;
		}
		if (port < 1024 || port > 65535) {
			portField.setError("Enter a port from 1024 to 65535");
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SERVER_PORT1", port).apply();
		// Setting the static as well means the next start uses this port without rereading
		// preferences.
		MainActivity.serverPort = port;
		// the shown address carries the port: let the next start write it anew
		MainActivity.ipAddress = "";
		dialog.dismiss();
	}
}
