/*
 * Groups several UndoTracker instances so that they act as one, committing in array order and
 * undoing in reverse.
 */
package unnamed;

public final class CompositeRunner extends ValueHolder {
    public UndoTracker tasks[];

    public CompositeRunner(UndoTracker... tasks) {
        this.tasks = tasks;
    }

    public final void commit() {
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].commit();
        }

    }

    public final void undo() {
        // Undoing from the last task back to the first means the task committed last is the first
        // one undone.
        for (int i = tasks.length - 1; i >= 0; i--)
            tasks[i].undo();

    }
}
