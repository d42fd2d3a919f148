/*
 * Holds one system state as process bindings, an int array of values and a Dbm zone, and renders
 * it as text: toFormat and toLine give a dot-terminated block, describeProcesses a parenthesised
 * name list. Equality compares all three parts, while the hash leaves out the zone.
 */
package com.talvitec.model.system;

import java.util.Arrays;

import unnamed.Dbm;
import unnamed.NamedBinding;

public class SystemState {
    public NamedBinding[] processes;
    public int[] values;
    public Dbm zone;

    /**
     * Stores the given arrays as they are, so later changes by the caller show up in this state,
     * its equality and its hash.
     */
    public SystemState(NamedBinding[] processes, int[] values, Dbm zone) {
        this.processes = processes;
        this.values = values;
        this.zone = zone;
    }

    /**
     * Process indexes one per line, ".", the serialized zone, the values one per line, then "."
     * with no newline. Indexes 0 and 3 with values {5} give "0\n3\n.\n", then the zone, then
     * "5\n.".
     */
    public final String toFormat() {
        StringBuffer buffer = new StringBuffer();
        for (NamedBinding p : this.processes) {
            buffer.append(String.valueOf(p.index));
            buffer.append('\n');
        }
        buffer.append(".\n");
        // No separator is added between the zone text and the first value.
        buffer.append(this.zone.serialize());
        for (int m : this.values) {
            buffer.append(m).append('\n');
        }
        buffer.append('.');
        return buffer.toString();
    }

    /**
     * Same as toFormat plus a trailing newline, so states can be written one after another.
     */
    public final String toLine() {
        return toFormat() + "\n";
    }

    /**
     * Lists process names in order, with "-" for a null or empty name; names "P" and null give
     * "(P, -)".
     */
    public final String describeProcesses() {
        StringBuffer buffer = new StringBuffer("(");
        boolean first = true;
        for (NamedBinding p : this.processes) {
            if (!first) {
                buffer.append(", ");
            } else {
                first = false;
            }
            String name = p.getName();
            if (name == null || name.length() == 0) {
                name = "-";
            }
            buffer.append(name);
        }
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SystemState)) {
            return false;
        }
        SystemState other = (SystemState) obj;
        // Processes are compared with NamedBinding equals at each index and values element by
        // element, before the zone.
        return Arrays.equals(this.processes, other.processes) && Arrays.equals(this.values, other.values) && this.zone.equals(other.zone);
    }

    @Override
    public final int hashCode() {
        // The zone is left out, so equal states always hash alike.
        return 31 * Arrays.hashCode(this.processes) + Arrays.hashCode(this.values);
    }
}
