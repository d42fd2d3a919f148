package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has the engine check a document and puts the problems it finds on the elements they name, as
 * their "errors".
 */
public final class SyntaxChecker extends EngineTask {
    private static final Pattern STEP = Pattern.compile("(\\w+)(?:\\[(?:kind=)?(\\w+)\\])?");
    private final Document document;

    public SyntaxChecker(Document document) {
        this.document = document;
    }

    public final void execute(Engine engine) throws Exception {
        final Vector problems = new Vector();
        engine.translateSystem(document, problems);
        EventQueue.invokeLater(() -> markProblems(document, problems));
    }

    /**
     * Clears the old errors, then adds each problem to the element its path names and, for a
     * text of the element, to that text's property, with the offsets of the bad part.
     */
    public static void markProblems(Document document, Vector problems) {
        document.visit(new ErrorsStripper());
        Map errors = new HashMap();
        for (Iterator i = problems.iterator(); i.hasNext();) {
            ResponseItem item = (ResponseItem) i.next();
            Element element = document;
            String key = null;
            for (String step : item.path.substring("/nta/".length()).split("/")) {
                Matcher m = STEP.matcher(step);
                m.matches();
                String name = m.group(1);
                if (name.equals("template") || name.equals("location") || name.equals("transition")) {
                    element = child((NodeElement) element, name, Integer.parseInt(m.group(2)));
                } else {
                    key = name.equals("label") ? m.group(2) : name;
                }
            }
            String text = key == null ? "" : String.valueOf(element.getValue(key));
            ErrorInfo error = new ErrorInfo(offset(text, item.fromLine, item.fromColumn), offset(text, item.toLine, item.toColumn), item.message);
            add(errors, element, error);
            if (key != null && element.getLocalProperty(key) != null) {
                add(errors, element.getLocalProperty(key), error);
            }
        }
        for (Iterator i = errors.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ((Element) entry.getKey()).setProperty("errors", entry.getValue());
        }
    }

    private static void add(Map errors, Element element, ErrorInfo error) {
        if (!errors.containsKey(element)) {
            errors.put(element, new Vector());
        }
        ((Vector) errors.get(element)).add(error);
    }

    /**
     * The index-th (from 1) template of a document, or location or edge of a template.
     */
    private static Element child(NodeElement parent, String kind, int index) {
        Class type = kind.equals("template") ? Template.class : kind.equals("location") ? Location.class : Edge.class;
        NodeElement node = parent.firstChild;
        for (;; node = node.next) {
            if (type.isInstance(node) && --index == 0) {
                return node;
            }
        }
    }

    /**
     * The offset of a line and column, both from 1, in the text; line 0 is the start.
     */
    private static int offset(String text, int line, int column) {
        int offset = 0;
        for (int l = 1; l < line; l++) {
            offset = text.indexOf('\n', offset) + 1;
        }
        return Math.min(text.length(), offset + Math.max(column - 1, 0));
    }
}
