/*
 * Static list helper; the private constructor blocks instances.
 */
package collections;

import java.util.Collections;
import java.util.List;

public final class ListConversions {

    private ListConversions() {
    }

    /**
     * The same elements, in a list that refuses changes.
     */
    public static <T> List<T> toReadOnlyList(List<T> list) {
        // Returns a view, not a copy, so later changes to the given list show through it.
        return Collections.unmodifiableList(list);
    }
}
