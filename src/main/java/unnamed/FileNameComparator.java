/*
 * Orders files by name while ignoring case, so B.txt sorts between a.txt and c.txt; only the last
 * path segment is compared.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator<File> {
	public static final FileNameComparator INSTANCE = new FileNameComparator();

	@Override
	public int compare(File a, File b) {
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
