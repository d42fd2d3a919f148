package unnamed;

/**
 * Thrown when there is no undone edit left to redo.
 */
public final class StepException extends Exception {
}
