/*
 * Shows a modal list of labelled checkboxes and writes the choices back to the caller's boolean
 * array only when Ok is pressed. The static show method gives the dialog a copy of the flags. The
 * list model, the renderer and the click handler all read and toggle that shared copy, with the
 * same index for items and flags. Because the dialog is modal, setVisible blocks until Ok, Cancel
 * or closing the window disposes it; show then checks accepted.
 */
package unnamed;

public final class CheckDialog extends javax.swing.JDialog  {
    private javax.swing.JButton okButton = new javax.swing.JButton("Ok");
    private javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
    private javax.swing.JButton selectAllButton = new javax.swing.JButton("All");
    private javax.swing.JButton selectNoneButton = new javax.swing.JButton("None");
    private javax.swing.JPanel contentPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    private javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.FlowLayout());
    private javax.swing.JList list;
    private javax.swing.JScrollPane scrollPane;
    private CheckListModel listModel;
    private String items[];
    private boolean checked[];
    
    /**
     * Set only by the Ok button; show reads it after the modal dialog closes to decide whether to
     * copy the edited flags back.
     */
    public boolean accepted = false;
    
    /**
     * Private so callers go through show, which supplies a copy of the flags; checked needs at
     * least as many entries as items because the renderer indexes both arrays with the same row.
     */
    private CheckDialog(java.awt.Frame owner, String title,
                        String items[], boolean checked[])
    {
        // The final true makes the dialog modal, which is what lets show block on setVisible.
        super(owner, title, true);
        this.listModel = new CheckListModel();
        this.list = new javax.swing.JList(listModel);
        this.scrollPane = new javax.swing.JScrollPane(list);
        
        this.setLocationRelativeTo(owner);
        this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        
        this.items = items;
        this.checked = checked;
        
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                // Disposing without setting accepted makes show return false and discard the
                // edits.
                dispose();
            }
        });
        
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                accepted = true;
                dispose();
            }
        });
        
        selectAllButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                listModel.selectAll();
            }
        });
        
        selectNoneButton.addActionListener(new java.awt.event.ActionListener()
        {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                listModel.selectNone();
            }
        });
        
        buttonPanel.add(selectAllButton);
        buttonPanel.add(selectNoneButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // The model doubles as the mouse listener, so clicks toggle the same flags the renderer
        // draws.
        list.setCellRenderer(new CheckBoxRenderer());
        list.addMouseListener(listModel);
        contentPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
        contentPanel.add(buttonPanel,java.awt.BorderLayout.SOUTH);
        contentPanel.add(scrollPane,java.awt.BorderLayout.CENTER);
        this.getContentPane().add(contentPanel,java.awt.BorderLayout.CENTER);
    }
    
    public static boolean show(java.awt.Frame owner, String title,
                               String items[], boolean checked[])
    {
        // Edits go to this copy so that Cancel leaves the caller's array as it was; flags
        // {true,false} stay {true,false} if the user ticks the second row and then cancels.
        boolean checked2[] = new boolean[checked.length];
        System.arraycopy(checked, 0, checked2, 0, checked.length);
        CheckDialog dialog = new CheckDialog(owner, title, items, checked2);
        dialog.pack();
        dialog.setVisible(true);
        if(!dialog.accepted) return false;
        // Copies every edited flag back in place, so the caller sees the result through its own
        // array.
        System.arraycopy(checked2, 0, checked, 0, checked.length);
        return true;
    }
         
    /**
     * One checkbox is reused for every row: each call overwrites its text and tick from items and
     * checked, and the JList selection arguments play no part.
     */
    final class CheckBoxRenderer extends javax.swing.JCheckBox
        implements javax.swing.ListCellRenderer
    {
        public final java.awt.Component getListCellRendererComponent(
            javax.swing.JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
        {
            setText(items[index]);
            setSelected(checked[index]);
            setOpaque(false);
            return this;
        }
    }
    
    final class CheckListModel
        extends javax.swing.AbstractListModel implements java.awt.event.MouseListener
    {
        public final void mouseClicked(java.awt.event.MouseEvent e) {
            // Only single clicks toggle; the second event of a double click has a count of 2 and
            // is ignored, so a double click flips a row once.
            if(e.getClickCount() != 1) return;
            int index = list.locationToIndex(e.getPoint());
            if(index < 0) return; // empty list
            checked[index] = !checked[index];
            fireContentsChanged(this, index, index);
        }

        public final void mouseReleased(java.awt.event.MouseEvent e) { }
        public final void mousePressed (java.awt.event.MouseEvent e) { }
        public final void mouseExited  (java.awt.event.MouseEvent e) { }
        public final void mouseEntered (java.awt.event.MouseEvent e) { }

        public final int getSize() { return items.length; }
        public final Object getElementAt(int i) { return items[i]; }
        
        public final void selectAll() {
            for(int i = 0; i < checked.length; i++) checked[i] = true;
            // Notifies over the whole range so every row is redrawn with its new state.
            fireContentsChanged(this, 0, checked.length - 1);
        }
        
        public final void selectNone() {
            for(int i = 0; i < checked.length; i++) checked[i] = false;
            fireContentsChanged(this, 0, checked.length - 1);
        }
    }
}
