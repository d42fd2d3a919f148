/*
 * Builds a Swing edit dialog from a location element's attributes and writes the edited values
 * back in one apply call when confirmed. buildLayout reads name and invariant through getAttribute
 * and the flags through element.getBoolean. It puts a name row at the top and stacks the rest in a
 * vertical box. Within each of the pairs Urgent and Committed, and Winning and Losing, selecting
 * one box clears the other.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edit dialog for a location's name, invariant and flags. The Winning and Losing boxes are built
 * only when the talvitec.tiga system property is set.
 */
public final class LocationDialog extends EditDialog {
    private JTextField nameField;
    private JTextArea invariantField;
    /**
     * winningCheckBox and losingCheckBox stay null unless talvitec.tiga is set, and confirm tests
     * winningCheckBox for null to decide whether those two flags are written.
     */
    private JCheckBox initCheckBox, urgentCheckBox, committedCheckBox, winningCheckBox, losingCheckBox;

    public LocationDialog(JFrame parent, Element location) {
        // buildLayout reads element and adds to contentPanel, both inherited, so it must run after
        // super.
        super(parent, location);
        buildLayout(parent);
    }
    
    private void buildLayout(JFrame parent) {
        nameField = new JTextField(getAttribute("name"), 30);
        nameField.setCaretColor(Color.black);
        
        JLabel label = new JLabel("Name: ", SwingConstants.LEFT);
        label.setLabelFor(nameField);
        // Because of setLabelFor, the mnemonic moves focus to nameField rather than to the label.
        label.setDisplayedMnemonic('N');
        
        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(label, BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        namePanel.setAlignmentX(LEFT_ALIGNMENT);

        invariantField = new JTextArea(4, 30);
        invariantField.setCaretColor(Color.black);
        invariantField.setText(getAttribute("invariant"));
        enableTabNavigation(invariantField);
        
        label = new JLabel("Invariant:", SwingConstants.LEFT);
        label.setAlignmentX(LEFT_ALIGNMENT);
        label.setLabelFor(invariantField);
        label.setDisplayedMnemonic('i');
        
        JScrollPane invariantScroll = new JScrollPane(invariantField,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        invariantScroll.setAlignmentX(LEFT_ALIGNMENT);
        
        initCheckBox = new JCheckBox("Initial");
        initCheckBox.setSelected(element.getBoolean("init"));
        initCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        initCheckBox.setMnemonic('t');
        
        urgentCheckBox = new JCheckBox("Urgent");
        urgentCheckBox.setSelected(element.getBoolean("urgent"));
        // Only a selection touches the other box; clearing Committed fires Committed's own
        // listener, which does nothing because that box is now unselected, so the two listeners
        // cannot call each other in a loop.
        urgentCheckBox.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                if(urgentCheckBox.isSelected())
                    committedCheckBox.setSelected(false);
            }
        });
        urgentCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        urgentCheckBox.setMnemonic('u');
        
        committedCheckBox = new JCheckBox("Committed");
        committedCheckBox.setSelected(element.getBoolean("committed"));
        committedCheckBox.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                if(committedCheckBox.isSelected())
                    urgentCheckBox.setSelected(false);
            }
        });
        committedCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        committedCheckBox.setMnemonic('c');
        
        // BoxLayout lines children up by their alignmentX, which is why each child is set to
        // LEFT_ALIGNMENT.
        Box flagsBox = new Box(BoxLayout.Y_AXIS);
        
        contentPanel.add(namePanel, BorderLayout.NORTH);
        
        flagsBox.add(label);
        flagsBox.add(invariantScroll);
        flagsBox.add(initCheckBox);
        flagsBox.add(urgentCheckBox);
        flagsBox.add(committedCheckBox);

        // These boxes are created whenever talvitec.tiga is set, whatever its value.
        if(System.getProperty("talvitec.tiga") != null) {
            winningCheckBox = new JCheckBox("Winning");
            winningCheckBox.setSelected(element.getBoolean("winning"));
            winningCheckBox.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent e) {
                    if(winningCheckBox.isSelected())
                        losingCheckBox.setSelected(false);
                }
            });
            winningCheckBox.setAlignmentX(LEFT_ALIGNMENT);
            winningCheckBox.setMnemonic('w');
            
            losingCheckBox = new JCheckBox("Losing");
            losingCheckBox.setSelected(element.getBoolean("losing"));
            losingCheckBox.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent e) {
                    if(losingCheckBox.isSelected())
                        winningCheckBox.setSelected(false);
                }
            });
            losingCheckBox.setAlignmentX(LEFT_ALIGNMENT);
            losingCheckBox.setMnemonic('l');
            
            flagsBox.add(winningCheckBox);
            flagsBox.add(losingCheckBox);
        }
        
        contentPanel.add(flagsBox, BorderLayout.CENTER);
        // pack sizes the window from the preferred sizes of all added components, so it must come
        // after the last add, and setLocationRelativeTo must follow pack so the placement uses the
        // final size.
        pack();
        
        setLocationRelativeTo(parent);
    }
    
    @Override
    public final void confirm() {
        if(winningCheckBox != null) {
            // All fields go in one array to a single apply call, and both text values are trimmed,
            // so surrounding whitespace is never stored.
            getDocument().apply(new UndoTracker[] {
                createErrorField("name", nameField.getText().trim(), -10, -30),
                createErrorField("invariant", invariantField.getText().trim(), -10, 15),
                createField("init", initCheckBox.isSelected()),
                createField("urgent", urgentCheckBox.isSelected()),
                createField("committed", committedCheckBox.isSelected()),
                createField("winning", winningCheckBox.isSelected()),
                createField("losing", losingCheckBox.isSelected())
            });
        }
        
        else {
            // Without the optional boxes only five fields are written, so any winning or losing
            // value already on the element is left unchanged.
            getDocument().apply(new UndoTracker[] {
                createErrorField("name", nameField.getText().trim(), -10, -30),
                createErrorField("invariant", invariantField.getText().trim(), -10, 15),
                createField("init", initCheckBox.isSelected()),
                createField("urgent", urgentCheckBox.isSelected()),
                createField("committed", committedCheckBox.isSelected())
            });
        }
        
        // The dialog is disposed only after apply returns, so if apply throws, the dialog stays
        // open.
        dispose();
    }
}
