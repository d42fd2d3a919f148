package unnamed;

/**
 * Thrown when there is no edit left to undo.
 */
public final class EditException extends Exception {
}
