package unnamed;

/**
 * Checked exception that takes no detail, a message or a wrapped cause.
 */
public class ModelException2 extends Exception {
	public ModelException2() {}
	public ModelException2(String message) {
		super(message);
	}
	public ModelException2(Throwable cause) {
		super(cause);
	}
}
