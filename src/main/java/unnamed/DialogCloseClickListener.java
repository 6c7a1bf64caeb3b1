/*
 * Every click on the view this is set on goes to the dismiss() of the held dialog.
 */
package unnamed;

import android.view.View;

public final class DialogCloseClickListener implements View.OnClickListener {
	public final v dialog;

	public DialogCloseClickListener(v dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
