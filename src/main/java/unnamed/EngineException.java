package unnamed;

/**
 * Checked exception that takes no detail, a message or a wrapped cause.
 */
public class EngineException extends Exception {
	public EngineException() {}
	public EngineException(String message) {
		super(message);
	}
	public EngineException(Throwable cause) {
		super(cause);
	}
}
