/*
 * Holds one transition between two system states together with the symbols that make it up.
 * describe builds a one-line label: "deadlock" for no steps, the owner name for one step, or, for
 * several steps, the first step's name without its last character followed by all the owners.
 */
package unnamed;

import com.talvitec.model.system.SystemState;

/**
 * Transition between two system states.
 */
public final class TraceDescriptor
{
    public Symbol[] steps;
    public SystemState source;
    public SystemState target;

    public final String describe()
    {
        if (steps.length > 1)
        {
            StringBuffer buffer = new StringBuffer();
            String name = steps[0].name;
            // Example: first name "go!" with owners P, Q and R gives "go: P --> Q, R". An empty
            // name makes substring throw.
            buffer.append(name.substring(0, name.length() - 1)); // strip the trailing character
            buffer.append(": ");
            buffer.append(steps[0].getOwnerName());
            buffer.append(" --> ");
            buffer.append(steps[1].getOwnerName());
            for (int i = 2; i < steps.length; i++)
            {
                buffer.append(", ");
                buffer.append(steps[i].getOwnerName());
            }
            return buffer.toString();
        }
        if (steps.length > 0)
        {
            return steps[0].getOwnerName();
        }
        else
        {
            return "deadlock";
        }
    }

    public TraceDescriptor(SystemState source, Symbol steps[], SystemState target)
    {
        this.source = source;
        this.steps = steps;
        this.target = target;
    }
}
