/*
 * Writes a document as plain text to an output stream: the document declaration, one process block
 * per template, the instantiation, then the system text. visitDocument first makes two passes that
 * fill the shared names map, because visitTemplate looks up every name there. The first pass
 * records each location's and template's "name", and the second gives every unnamed location a
 * fresh "S" name that is not already in use. Each process block then lists the states with their
 * invariants, then the commit, urgent, winning and losing sets, the init lines and the
 * transitions, each produced by its own visitor pass over the template.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public final class PlainWriter extends ElementVisitor {
    /**
     * Maps each template and location element to the name written for it; newWriter hands this
     * same map to a NamedWriter.
     */
    public Map names;
    /**
     * Wraps the stream with the platform default charset; output is flushed only at the end of
     * visitDocument.
     */
    public Writer out;

    public PlainWriter(OutputStream outputstream) {
        names = new HashMap();
        out = new OutputStreamWriter(outputstream);
    }

    public final NamedWriter newWriter(OutputStream outputstream) {
        return new NamedWriter(outputstream, names);
    }

    /**
     * Treats null and zero-length text alike, so missing and blank attributes are both skipped.
     */
    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean hasFlag(Element element, String s) {
        Object obj = element.getValue(s);
        if (obj != null && (Boolean) obj)
            return true;
        else
            return false;
    }

    private void writeAttribute(Element element, String s)
        throws IOException {
        // Writes the value as it stands, with no label or separator, and writes nothing for an
        // empty or missing value.
        String s1 = (String) element.getValue(s);
        if (!isEmpty(s1))
            out.write(s1.toString());
    }

    private void newline()
        throws IOException {
        out.write("\n");
    }

    @Override
    public final void visitDocument(Document document)
        throws Exception {
        document.accept(new ElementVisitor() {

            private void recordName(Element element) {
                String s = (String) element.getValue("name");
                if (!isEmpty(s))
                    names.put(element, s);
            }

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                recordName(location);
            }

            @Override
            public final void visitTemplate(Template template)
                throws Exception {
                recordName(template);
                super.visitTemplate(template);
            }

        }
        );
        // Runs after the first pass so that each generated name can be checked against all
        // recorded names. The counter runs across the whole document: if a location is already
        // named S0, the first unnamed location gets S1 and the next gets S2.
        document.accept(new ElementVisitor() {

            public int counter;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                String s = (String) location.getValue("name");
                if (isEmpty(s)) {
                    String s1;
                    do
                        s1 = "S" + counter++;
                    while (names.containsValue(s1));
                    names.put(location, s1);
                }
            }

        }
        );
        writeAttribute(document, "declaration");
        newline();
        super.visitDocument(document);
        writeAttribute(document, "instantiation");
        newline();
        // The system text ends the output with no newline after it, and flush then pushes
        // everything written to the stream.
        out.write(document.getValue("system").toString());
        out.flush();
    }

    @Override
    public final void visitTemplate(Template template)
        throws Exception {
        // The header takes the form process Name(parameters) {, followed by the template's
        // declaration and a newline.
        out.write("process ");
        out.write((String) names.get(template));
        out.write("(");
        writeAttribute(template, "parameter");
        out.write(") {\n");
        writeAttribute(template, "declaration");
        newline();
        // Lists every location, for example state S0, S1{x<5}, with the invariant in braces right
        // after the name.
        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (first) {
                    first = false;
                    out.write("state ");
                } else {
                    out.write(", ");
                }
                out.write((String) names.get(location));
                String s = (String) location.getValue("invariant");
                if (!isEmpty(s)) {
                    out.write("{");
                    out.write(s);
                    out.write("}");
                }
            }

            {
                // first is set in an initializer block because an anonymous class cannot declare a
                // constructor; it makes the first location get the "state " prefix.
                first = true;
            }
        }
        );

        // The ';' is written even when the template has no locations, and then it stands alone.
        out.write(";\n");
        // The commit, urgent, winning and losing passes all follow one pattern: the keyword comes
        // before the first flagged location and later ones are preceded by a comma. The closing
        // ';' is written after super.visitTemplate returns, and only if first has gone false, that
        // is, only if at least one location matched.
        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (hasFlag(location, "committed")) {
                    if (first) {
                        first = false;
                        out.write("commit ");
                    } else {
                        out.write(", ");
                    }
                    out.write((String) names.get(location));
                }
            }

            @Override
            public final void visitTemplate(Template template1)
                throws Exception {
                super.visitTemplate(template1);
                if (!first)
                    out.write(";\n");
            }

            {
                first = true;
            }
        }
        );

        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (hasFlag(location, "urgent")) {
                    if (first) {
                        first = false;
                        out.write("urgent ");
                    } else {
                        out.write(", ");
                    }
                    out.write((String) names.get(location));
                }
            }

            @Override
            public final void visitTemplate(Template template1)
                throws Exception {
                super.visitTemplate(template1);
                if (!first)
                    out.write(";\n");
            }

            {
                first = true;
            }
        }
        );

        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (hasFlag(location, "winning")) {
                    if (first) {
                        first = false;
                        out.write("winning ");
                    } else {
                        out.write(", ");
                    }
                    out.write((String) names.get(location));
                }
            }

            @Override
            public final void visitTemplate(Template template1)
                throws Exception {
                super.visitTemplate(template1);
                if (!first)
                    out.write(";\n");
            }

            {
                first = true;
            }
        }
        );

        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (hasFlag(location, "losing")) {
                    if (first) {
                        first = false;
                        out.write("losing ");
                    } else {
                        out.write(", ");
                    }
                    out.write((String) names.get(location));
                }
            }

            @Override
            public final void visitTemplate(Template template1)
                throws Exception {
                super.visitTemplate(template1);
                if (!first)
                    out.write(";\n");
            }

            {
                first = true;
            }
        }
        );

        // Each init location gets its own init line, so several locations flagged as init give
        // several lines.
        template.accept(new ElementVisitor() {

            @Override
            public final void visitLocation(Location location)
                throws Exception {
                if (hasFlag(location, "init")) {
                    out.write("init ");
                    out.write((String) names.get(location));
                    out.write(";\n");
                }
            }

        }
        );
        template.accept(new ElementVisitor() {

            public boolean first;

            @Override
            public final void visitTemplate(Template template1)
                throws Exception {
                super.visitTemplate(template1);
                if (!first)
                    out.write(";\n");
            }

            @Override
            public final void visitEdge(Edge edge)
                throws Exception {
                if (first) {
                    first = false;
                    out.write("trans ");
                } else {
                    // Transitions are separated by a comma and a newline, and the list is closed
                    // with ';' only if at least one edge was written.
                    out.write(",\n");
                }
                out.write((String) names.get(edge.source));
                // A controllable edge is written with ->, any other with -u->; a controllable edge
                // from S0 to S1 with guard x>1 prints S0 -> S1 { guard x>1;  }.
                if (edge.getBoolean("controllable"))
                    out.write(" -> ");
                else
                    out.write(" -u-> ");
                out.write((String) names.get(edge.target));
                String s = (String) edge.getValue("select");
                String s1 = (String) edge.getValue("guard");
                String s2 = (String) edge.getValue("synchronisation");
                String s3 = (String) edge.getValue("assignment");
                out.write(" { ");
                if (!isEmpty(s)) {
                    out.write("select ");
                    out.write(s);
                    out.write("; ");
                }
                if (!isEmpty(s1)) {
                    out.write("guard ");
                    out.write(s1);
                    out.write("; ");
                }
                if (!isEmpty(s2)) {
                    out.write("sync ");
                    out.write(s2);
                    out.write("; ");
                }
                if (!isEmpty(s3)) {
                    out.write("assign ");
                    out.write(s3);
                    out.write("; ");
                }
                out.write(" }");
            }

            {
                first = true;
            }
        }
        );

        // Closes the process block opened by the header.
        out.write("}\n");
    }
}
