/*
 * Renders a table cell holding an ElementSummary as its name, colored dark green when the summary
 * is enabled and black otherwise.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class ColoredCellRenderer extends DefaultTableCellRenderer {
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // A value of any other type fails this cast with a ClassCastException.
    ElementSummary sum = (ElementSummary) value;
    JComponent component =
    (JComponent) super.getTableCellRendererComponent(table, sum.name, isSelected, hasFocus, row,
            column);

      component.setForeground(sum.enabled?Color.GREEN.darker():Color.BLACK);
      return component ;
  }
}
