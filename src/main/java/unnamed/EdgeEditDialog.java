/*
 * A dialog for editing an edge's select, guard, synchronisation and assignment text. It also shows
 * a controllable checkbox when the talvitec.tiga system property is set, to any value. The
 * constructor loads each text area from the element's current attribute, builds a two-column
 * GridBag of labels and scrollable areas, and places the dialog relative to its owner. getBaseX
 * and getBaseY give the midpoint between the edge's source and target. confirm trims each text,
 * passes all field updates to the document in one apply call, then closes the dialog.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public final class EdgeEditDialog extends EditDialog
{

    /**
     * Integer division truncates: source x 100 and target x 161 give 130.
     */
    @Override
    public final int getBaseX()
    {
        Edge e = (Edge)element;
        Element source = e.source;
        Element target = e.target;
        return (source.getX() + target.getX()) / 2;
    }

    @Override
    public final int getBaseY()
    {
        Edge e = (Edge)element;
        Element source = e.source;
        Element target = e.target;
        return (source.getY() + target.getY()) / 2;
    }

    public EdgeEditDialog(JFrame owner, Element element)
    {
        super(owner, element, "Edit Edge");
        selectArea = new JTextArea(3, 30);
        selectArea.setCaretColor(Color.black);
        selectArea.setText(getAttribute("select"));
        enableTabNavigation(selectArea);
        guardArea = new JTextArea(3, 30);
        guardArea.setCaretColor(Color.black);
        guardArea.setText(getAttribute("guard"));
        enableTabNavigation(guardArea);
        syncArea = new JTextArea(3, 30);
        syncArea.setCaretColor(Color.black);
        syncArea.setText(getAttribute("synchronisation"));
        enableTabNavigation(syncArea);
        updateArea = new JTextArea(3, 30);
        updateArea.setCaretColor(Color.black);
        updateArea.setText(getAttribute("assignment"));
        enableTabNavigation(updateArea);
        // labelText and components are parallel arrays, so row i pairs label i with area i. They
        // must stay the same length.
        String labelText[] = {
            "Select:", "Guard:", "Sync:", "Update: "
        };
        JComponent components[] = {
            selectArea, guardArea, syncArea, updateArea
        };
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);
        // One GridBagConstraints object is reused for every row, so each cell sets fill and
        // weights again before its add.
        GridBagConstraints cst = new GridBagConstraints();
        cst.anchor = GridBagConstraints.NORTHWEST;
        for(int i = 0; i < labelText.length; i++)
        {
            // The mnemonic is the label's first letter.
            JLabel label = new JLabel(labelText[i], SwingConstants.LEFT);
            label.setDisplayedMnemonic(labelText[i].charAt(0));
            label.setLabelFor(components[i]);
            cst.gridx = 0;
            cst.gridy = i;
            // The label column never stretches. The scroll column below takes all spare width and
            // height.
            cst.fill = GridBagConstraints.NONE;
            cst.weightx = 0.0D;
            cst.weighty = 0.0D;
            panel.add(label, cst);
            // Only vertical scrolling is offered; no horizontal scrollbar ever appears.
            JScrollPane scroll = new JScrollPane(components[i], JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            cst.gridx = 1;
            cst.fill = GridBagConstraints.BOTH;
            cst.weightx = 1.0D;
            cst.weighty = 1.0D;
            panel.add(scroll, cst);
        }

        // Only the presence of the property counts. An empty value still enables the checkbox.
        String tiga = System.getProperty("talvitec.tiga");
        if(tiga != null)
        {
            cst.gridx = 1;
            // The checkbox goes in the row after the last text row. cst still holds fill BOTH and
            // weight 1.0 from the final loop pass.
            cst.gridy = labelText.length;
            controllableBox = new JCheckBox("Controllable");
            controllableBox.setSelected(this.element.getBoolean("controllable"));
            panel.add(controllableBox, cst);
        }
        contentPanel.add(panel);
        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public final void confirm()
    {
        // The property is read again here. controllableBox exists only if the property was set
        // when the constructor ran, so both readings must agree.
        String tiga = System.getProperty("talvitec.tiga");
        if(tiga != null)
            getDocument().apply(new UndoTracker[] {
                createErrorField("select", selectArea.getText().trim(), -60, -45), createErrorField("guard", guardArea.getText().trim(), -60, -30), createErrorField("synchronisation", syncArea.getText().trim(), -60, -15), createErrorField("assignment", updateArea.getText().trim(), -60, 0), createField("controllable", controllableBox.isSelected())
            });
        else
            getDocument().apply(new UndoTracker[] {
                createErrorField("select", selectArea.getText().trim(), -60, -45), createErrorField("guard", guardArea.getText().trim(), -60, -30), createErrorField("synchronisation", syncArea.getText().trim(), -60, -15), createErrorField("assignment", updateArea.getText().trim(), -60, 0)
            });
        // The dialog closes only after apply returns.
        dispose();
    }

    private JTextArea selectArea;
    private JTextArea guardArea;
    private JTextArea syncArea;
    private JTextArea updateArea;
    /**
     * This stays null when the tiga property is absent.
     */
    private JCheckBox controllableBox;
}
