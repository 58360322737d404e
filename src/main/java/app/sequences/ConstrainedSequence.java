/*
 * Guards a sequence against a second traversal by dropping its reference to the wrapped source
 * once the first iterator has been handed out.
 */
package app.sequences;

import java.util.Iterator;

/**
 * Wraps another sequence so that its iterator can be taken only once.
 */
class ConstrainedSequence<T> implements SequenceSource<T> {

    private SequenceSource<? extends T> sequenceSource;

    ConstrainedSequence(SequenceSource<? extends T> sequenceSource) {
        this.sequenceSource = sequenceSource;
    }

    /**
     * The first call hands on the wrapped iterator; any later call throws IllegalStateException.
     */
    @Override
    public Iterator<T> iterator() {
        if (sequenceSource == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        Iterator<? extends T> it = sequenceSource.iterator();
        // Clearing the field both marks the sequence as used and lets the wrapped source be
        // collected.
        sequenceSource = null;
        return (Iterator<T>) it;
    }
}
