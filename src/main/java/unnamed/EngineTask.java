package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;

/**
 * Work on the engine that runs off the event thread.
 */
public abstract class EngineTask {
    public abstract void execute(Engine engine) throws Exception;

    /**
     * Shows a failure of a task to the user; runs on the event thread.
     */
    public static void reportError(Throwable error) {
        Main.infoError.show(error.getMessage());
    }
}
