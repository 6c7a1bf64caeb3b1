// Stand-in for the compat notification people helpers (under their short name).
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class q7 {

    /** Both lists in one, without repeats; null when both are null. */
    public static List<String> a(List<String> first, List<String> second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        LinkedHashSet<String> people = new LinkedHashSet<>(first);
        people.addAll(second);
        return new ArrayList<>(people);
    }

    /** The legacy URI of each given person (none here: s7 holds no URI or name); null when there are none. */
    public static List<String> b(List<s7> persons) {
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        return new ArrayList<>(Collections.<String>nCopies(persons.size(), null));
    }
}
