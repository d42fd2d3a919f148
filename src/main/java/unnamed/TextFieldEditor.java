package unnamed;

import com.talvitec.model.core2.Element;

/**
 * Sets the text of a label, or removes the label when the text is null; a label that did not exist
 * is placed at x, y.
 */
public final class TextFieldEditor extends ElementProperty {
    public int x;
    public int y;

    public TextFieldEditor(Element element, String name, String text, int x, int y) {
        super(element, name, text);
        this.x = x;
        this.y = y;
    }

    @Override
    public final void commit() {
        boolean created = otherValue != null && !element.hasProperty(name);
        super.commit();
        if (created) {
            element.getLocalProperty(name).setProperties(new Object[] {"x", x, "y", y});
        }
    }
}
