package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes with the names that a PlainWriter gave the elements.
 */
public final class NamedWriter {
    public Map names;
    public Writer out;

    public NamedWriter(OutputStream outputstream, Map names) {
        this.names = names;
        out = new OutputStreamWriter(outputstream);
    }
}
