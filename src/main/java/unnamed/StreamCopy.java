/*
 * Wrappers over Commons IO copies; none of them closes the output, and only copyRange closes its
 * input.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class StreamCopy {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		IOUtils.copy(in, out);
	}

	/** Copies a whole file, however large. */
	public static void transfer(InputStream in, OutputStream out) throws IOException {
		IOUtils.copyLarge(in, out);
	}

	/** Copies length bytes from offset on, then closes the input. */
	public static void copyRange(InputStream in, OutputStream out, long offset, long length) throws IOException {
		try (InputStream input = in) {
			// Skips offset bytes first, so an offset of 2 and a length of 4 over "0123456789"
			// writes "2345".
			IOUtils.copyLarge(input, out, offset, length);
		}
	}
}
