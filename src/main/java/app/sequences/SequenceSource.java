/*
 * The other sequence types build on this single method, and ConstrainedSequence both implements
 * and wraps it.
 */
package app.sequences;

import java.util.Iterator;

/**
 * A source of elements that hands out an iterator over them.
 */
public interface SequenceSource<T> {

    Iterator<T> iterator();
}
