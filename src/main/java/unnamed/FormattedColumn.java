/*
 * A text column whose cell text is the parent renderer's text passed through a LabelFormatter; it
 * passes -1 as the last super argument and returns null errors for every cell.
 */
package unnamed;

import java.util.Vector;

public final class FormattedColumn extends TextLabelRenderer {
    private LabelFormatter formatter;

    public FormattedColumn(int i, String s, String s1, LabelFormatter texttransform) {
        super(i, s, s1, -1);
        formatter = texttransform;
    }

    @Override
    public final String getText(ElementRef elementref) {
        return formatter.apply(super.getText(elementref));
    }

    @Override
    public final Vector getErrors(ElementRef elementref) {
        return null;
    }
}
