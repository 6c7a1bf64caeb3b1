/*
 * A plain record: totalBytes minus availableBytes gives the used space, and label stays null until
 * it is assigned.
 */
package unnamed;

/** Size and free space of one storage, with the tab label the listing gives it. */
public final class StorageInfo {
	public final long totalBytes;
	public final long availableBytes;
	public final String path;
	public String label;

	public StorageInfo(long totalBytes, long availableBytes, String path) {
		this.totalBytes = totalBytes;
		this.availableBytes = availableBytes;
		this.path = path;
	}
}
