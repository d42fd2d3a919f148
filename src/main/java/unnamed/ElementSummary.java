/*
 * Holds a name and an enabled flag with a text that a PathBuilder writes into a buffer while
 * visiting the element, or "Unknown" for a null element.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class ElementSummary {
    public String text;
    public String name;
    public boolean enabled;

    public ElementSummary(Element element, String name, boolean enabled) {
        this.name = name;
        if (element == null) {
            this.text = "Unknown";
        } else {
            StringBuffer path = new StringBuffer();
            element.visit(new PathBuilder(path));
            this.text = path.toString();
        }
        this.enabled = enabled;
    }
}
