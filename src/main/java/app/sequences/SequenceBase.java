package app.sequences;

/**
 * Base of SequenceFactory.
 */
class SequenceBase {
}
