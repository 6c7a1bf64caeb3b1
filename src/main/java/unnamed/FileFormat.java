/*
 * Small text helpers for the listing: a content type picked from a file name's extension, and the
 * size shown in each row.
 */
package unnamed;

import java.net.URLConnection;

public final class FileFormat {

	/** The MIME type of a file name, application/octet-stream when unknown. */
	public static String mimeType(String fileName) {
		// The name is lower-cased first, so the lookup sees NOTES.TXT as notes.txt.
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName.toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}

	/** The size column's text: none for a folder. */
	public static String sizeText(long size, boolean dir) {
		return dir ? "-" : FileServerUtils.formatFileSize(size);
	}
}
