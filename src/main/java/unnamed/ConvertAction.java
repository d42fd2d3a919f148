package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes the positions of labels and nails, kept relative to their location or edge, absolute with
 * the Translator. Undo gives back each position the label or nail had of its own, or none.
 */
public final class ConvertAction extends ValueHolder {
    /** The document to convert, set before it executes this edit. */
    public Document document;
    /** Each label and nail with the x and y it had of its own before the conversion, or null. */
    private final Map positions = new HashMap();

    public final void commit() {
        document.visit(new ElementVisitor() {
            @Override
            public final void visitProperty(ElementRef ref) {
                save(ref);
            }

            @Override
            public final void visitNail(Nail nail) {
                save(nail);
            }
        });
        document.visit(new Translator());
    }

    private void save(Element element) {
        positions.put(element, new Object[] {local(element, "x"), local(element, "y")});
    }

    private static Object local(Element element, String name) {
        ElementRef ref = element.getLocalProperty(name);
        return ref == null ? null : ref.value;
    }

    public final void undo() {
        for (Iterator iterator = positions.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Element element = (Element) entry.getKey();
            Object[] position = (Object[]) entry.getValue();
            element.setProperty("x", position[0]);
            element.setProperty("y", position[1]);
        }
    }
}
