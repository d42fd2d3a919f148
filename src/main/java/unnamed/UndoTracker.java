/*
 * Declares committing, undoing, seeking to and reading an integer position.
 */
package unnamed;

public interface UndoTracker {

    public abstract void commit();

    public abstract void undo();

    public abstract void seek(int i);

    public abstract int position();
}
