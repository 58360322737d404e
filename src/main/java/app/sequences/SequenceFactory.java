/*
 * Turns an Iterator into a SequenceSource and wraps sources in ConstrainedSequence. asSequence
 * hands back the caller's own iterator from every iterator() call, so all iterations share its
 * position, and it routes the result through constrainOnce.
 */
package app.sequences;

import checks.Preconditions;

import java.util.Iterator;

class SequenceFactory {

    public static <T> SequenceSource<T> asSequence(final Iterator<? extends T> iterator) {
        Preconditions.checkNotNullParameter(iterator, "$this$asSequence");
        return constrainOnce(new SequenceSource<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> SequenceSource<T> constrainOnce(SequenceSource<? extends T> sequenceSource) {
        Preconditions.checkNotNullParameter(sequenceSource, "$this$constrainOnce");
        // An existing ConstrainedSequence is returned as is, so repeated calls never nest
        // wrappers.
        return !(sequenceSource instanceof ConstrainedSequence) ? new ConstrainedSequence<T>(sequenceSource) : (SequenceSource<T>) sequenceSource;
    }

}
