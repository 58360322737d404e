/*
 * Checks the sequence helpers end to end. A sequence built from an iterator collects only once,
 * and a second use fails. toCollection fills and returns the caller's own collection. A null
 * receiver fails with the parameter's name in the message.
 */
package app.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SequencesTest {

    @Test
    public void aSequenceCollectsOnceIntoAReadOnlyListOrAGivenCollection() {
        SequenceSource<String> sequence = SequenceFactory.asSequence(Arrays.asList("b", "a", "b").iterator());
        List<String> list = SequenceCollections.toList(sequence);
        assertEquals(Arrays.asList("b", "a", "b"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.add("c"));
        // The same sequence may be collected only once, so the second attempt throws.
        assertThrows(IllegalStateException.class, () -> SequenceCollections.toList(sequence));

        Set<String> set = new LinkedHashSet<>();
        assertTrue(set == SequenceCollections.toCollection(
                SequenceFactory.asSequence(Arrays.asList("b", "a", "b").iterator()), set));
        // The LinkedHashSet drops the second "b" and keeps insertion order, leaving [b, a].
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(set.toArray()));

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> SequenceCollections.toList(null));
        assertTrue(e.getMessage().contains("$this$toList"));
    }
}
