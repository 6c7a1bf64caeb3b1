/*
 * Builds raw HTTP heads as strings. Only the plain-text reply carries a Content-Length; after the
 * HTML and error heads, the body ends when the connection closes.
 */
package unnamed;

import android.net.Uri;

import fi.iki.elonen.NanoHTTPD;

/** Status lines and headers; they stay ASCII, since callers write header.length() bytes. */
public final class HttpResponses {

	public static String defaultResponse(String message) {
		// Content-Length counts chars, so "OK" gives 2; this equals the byte count only for ASCII
		// messages.
		return "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + message.length()
				+ "\r\n\r\n" + message;
	}

	/** The head of an error response; status indexes NanoHTTPD's statuses, 15 being 404 Not Found. */
	public static String errorResponse(int status) {
		// An index outside the values() array throws ArrayIndexOutOfBoundsException.
		return "HTTP/1.1 " + NanoHTTPD.Response.Status.values()[status].getDescription()
				+ "\r\nContent-Type: text/plain\r\n\r\n";
	}

	public static String fileHeader(String mimeType, long length, String fileName) {
		// filename* carries the name percent-encoded, so names with spaces or non-ASCII letters
		// still leave the header ASCII.
		return "HTTP/1.1 200 OK\r\nContent-Type: " + mimeType + "\r\nContent-Length: " + length
				+ "\r\nAccept-Ranges: bytes\r\nContent-Disposition: inline; filename*=UTF-8''" + Uri.encode(fileName)
				+ "\r\n\r\n";
	}

	public static String htmlHeader(boolean noStore) {
		return "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n"
				+ (noStore ? "Cache-Control: no-store\r\n" : "") + "\r\n";
	}
}
