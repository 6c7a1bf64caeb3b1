/*
 * Atomic counters, because each browser connection updates them from its own thread while the
 * screen reads them.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/** Counters of what browsers did, shown on the Wi-Fi screen. */
public final class TransferStats {
	public final AtomicLong streamBytes = new AtomicLong();
	public final AtomicLong downloadBytes = new AtomicLong();
	public final AtomicLong renameCount = new AtomicLong();
	public final AtomicLong deleteCount = new AtomicLong();
	public final AtomicLong zipCount = new AtomicLong();
}
