/*
 * Copies every element of a SequenceSource into a collection in iteration order. toList and
 * toMutableList both go through toMutableList, which fills a new ArrayList via toCollection;
 * toList then passes that list to ListConversions.toReadOnlyList and returns the result.
 */
package app.sequences;

import checks.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import collections.ListConversions;

class SequenceCollections {

    /**
     * Drains the source's iterator once and returns the same destination it was given, so elements
     * already in it stay and a Set's add drops duplicates.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(SequenceSource<? extends T> sequenceSource, C destinationCollection) {
        Preconditions.checkNotNullParameter(sequenceSource, "$this$toCollection");
        Preconditions.checkNotNullParameter(destinationCollection, "destination");
        Iterator<? extends T> it = sequenceSource.iterator();
        while (it.hasNext()) {
            T item = it.next();
            destinationCollection.add(item);
        }
        return destinationCollection;
    }

    public static <T> List<T> toList(SequenceSource<? extends T> sequenceSource) {
        Preconditions.checkNotNullParameter(sequenceSource, "$this$toList");
        return ListConversions.toReadOnlyList(toMutableList(sequenceSource));
    }

    public static final <T> List<T> toMutableList(SequenceSource<? extends T> sequenceSource) {
        Preconditions.checkNotNullParameter(sequenceSource, "$this$toMutableList");
        return toCollection(sequenceSource, new ArrayList<>());
    }

}
