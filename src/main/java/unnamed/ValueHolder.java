/*
 * Stores one int position: seek overwrites it without a check, and position reads it back.
 */
package unnamed;

public abstract class ValueHolder
    implements UndoTracker
{

    public final void seek(int position)
    {
        value = position;
    }

    public final int position()
    {
        return value;
    }

    public int value;
}
