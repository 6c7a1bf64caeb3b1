/*
 * Orders files smallest first by length in bytes, using Long.compare so large sizes cannot
 * overflow.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileSizeComparator implements Comparator<File> {
	public static final FileSizeComparator INSTANCE = new FileSizeComparator();

	@Override
	public int compare(File a, File b) {
		return Long.compare(a.length(), b.length());
	}
}
