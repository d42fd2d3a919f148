/*
 * An EngineException type created with or without a message.
 */
package unnamed;

public final class ModelException extends EngineException {
    public ModelException() { }

    public ModelException(String message) {
    	super(message);
    }
}
