package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class HighlightCellRenderer extends DefaultTableCellRenderer
{
    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        ElementSummary elementsummary;
        // value must be an ElementSummary, and only its text is drawn. A null or another type
        // throws.
        JComponent jcomponent = (JComponent)super.getTableCellRendererComponent(table, (elementsummary = (ElementSummary)value).text, isSelected, hasFocus, row, column);
        // Enabled entries are dark green and others black, whether or not they are selected.
        jcomponent.setForeground(elementsummary.enabled ? Color.GREEN.darker() : Color.BLACK);

        return jcomponent;
    }

    public HighlightCellRenderer()
    {
    }
}
