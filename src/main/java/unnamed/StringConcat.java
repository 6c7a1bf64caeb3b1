/*
 * Two tiny string helpers; join follows Java concatenation, so a null part appears as the text
 * null.
 */
package unnamed;

public final class StringConcat {

	public static StringBuilder builder(String start) {
		return new StringBuilder(start);
	}

	public static String join(String first, String second) {
		return first + second;
	}
}
