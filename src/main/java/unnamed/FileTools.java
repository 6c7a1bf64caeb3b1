/*
 * Thin wrappers over Commons IO: deleteDirectory removes a folder together with its contents, and
 * cleanDirectory empties a folder but keeps it.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class FileTools {
	public static void deleteDirectory(File directory) throws IOException {
		FileUtils.deleteDirectory(directory);
	}

	public static void cleanDirectory(File directory) throws IOException {
		FileUtils.cleanDirectory(directory);
	}
}
