// Stand-in for the compat notification people helpers (under their short name).
package unnamed;

import java.util.ArrayList;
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

    /** The names of the given people; null when there are none. */
    public static List<String> b(List<s7> persons) {
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (s7 person : persons) {
            names.add(person.toString());
        }
        return names;
    }
}
