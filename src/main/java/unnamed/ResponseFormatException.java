package unnamed;

/**
 * The engine's reply does not have the expected form.
 */
public final class ResponseFormatException extends EngineException {
    public ResponseFormatException(String message) {
        super(message);
    }
}
