/*
 * Renders table cells that hold ElementSummary values: the summary's text goes through the default
 * renderer, coloured dark green when enabled and black otherwise.
 */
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
        // A value of any other type makes this cast throw.
        ElementSummary summary = (ElementSummary)value;
        JComponent component = (JComponent)super.getTableCellRendererComponent(table, summary.text, isSelected, hasFocus, row, column);
        component.setForeground(summary.enabled ? Color.GREEN.darker() : Color.BLACK);

        return component;
    }

    public HighlightCellRenderer()
    {
    }
}
