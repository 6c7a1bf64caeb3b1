/*
 * Static holders. stats is not final, so readers should fetch it each time rather than keep an old
 * set of counters.
 */
package unnamed;

import java.util.ArrayList;

/** State shared by the web server and the Wi-Fi screen. */
public final class ServerState {
	public static TransferStats stats = new TransferStats();
	public static final ArrayList<StorageInfo> storageList = new ArrayList<>();
}
