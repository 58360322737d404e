package app.sequences;

/**
 * Base of SequenceCollections.
 */
class CollectionsBase {
}
