/*
 * Orders files oldest first by modification time; Long.compare keeps large time gaps from
 * overflowing the way a subtraction would.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileDateComparator implements Comparator<File> {
	public static final FileDateComparator INSTANCE = new FileDateComparator();

	@Override
	public int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
