/*
 * Each run refreshes the screen's Wi-Fi state, then posts itself again after refreshDelayMs; the
 * loop ends at the first run that finds refreshHandler null.
 */
package unnamed;

import asav.wififiletransfer.WifiFileTransferActivity;

/** Refreshes the Wi-Fi screen every refreshDelayMs while its refreshHandler stands. */
public final class RefreshRunnable implements Runnable {
	public final WifiFileTransferActivity activity;

	public RefreshRunnable(WifiFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WifiFileTransferActivity.updateWifiState(activity);
		if (activity.refreshHandler != null) {
			activity.refreshHandler.postDelayed(this, activity.refreshDelayMs);
		}
	}
}
