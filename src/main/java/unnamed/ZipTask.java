/*
 * One progress record, written by the zipping thread and read by status requests on other threads,
 * which is why every field is volatile; toString renders it as a JSON object.
 */
package unnamed;

/** Progress of the one zip that runs at a time; the page's zip dialog polls its toString(). */
public final class ZipTask {
	public volatile boolean inProgress;
	public volatile boolean cancelled;
	public volatile String currentFile = "";
	public volatile int totalFiles;
	public volatile int zippedFiles;
	public volatile long fileLength;
	public volatile long bytesDone;

	public void reset() {
		inProgress = false;
		currentFile = "";
		totalFiles = 0;
		zippedFiles = 0;
		fileLength = 0;
		bytesDone = 0;
	}

	@Override
	public String toString() {
		// Backslashes are doubled before quotes are escaped; in the other order the new escape
		// would be doubled and end the string early. With this order, a"b comes out as a\"b.
		return "{\"file\":\"" + currentFile.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"totalFiles\":" + totalFiles + ",\"zippedFiles\":" + zippedFiles
				+ ",\"fileLength\":" + fileLength + ",\"bytesDone\":" + bytesDone + "}";
	}
}
