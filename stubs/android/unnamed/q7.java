// Stand-in for the compat notification people helpers (under their short name).
package unnamed;

import androidx.core.app.Person;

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
        // Keeps first-seen order, whereas the compat library merges through an ArraySet, whose
        // order follows hash codes.
        LinkedHashSet<String> people = new LinkedHashSet<>(first);
        people.addAll(second);
        return new ArrayList<>(people);
    }

    /** The legacy URI of each given person; null when there is no list. */
    public static List<String> b(List<Person> persons) {
        if (persons == null) {
            return null;
        }
        List<String> uris = new ArrayList<>();
        for (Person person : persons) {
            uris.add(person.resolveToLegacyUri());
        }
        return uris;
    }
}
