package com.talvitec.gui.verifier;

import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.Tab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import unnamed.Property;

/**
 * The verifier tab: the queries, the verifier's options and the output of the engine.
 */
public final class Verifier extends Tab {
    /** What the list shows after a query for each state, and in which colour. */
    private static final String[] STATES = {"", "satisfied", "not satisfied", "maybe satisfied", "running"};
    private static final Color[] COLORS = {Color.BLACK, new Color(0, 128, 0), Color.RED, Color.ORANGE, Color.GRAY};

    public Options options = new Options();
    private JTextArea output = new JTextArea(8, 40);
    private DefaultListModel<Property> queries = new DefaultListModel<>();
    private JList<Property> list = new JList<>(queries);
    private JTextField query = new JTextField();
    /** Set while the field shows the selected query, so that showing it is no edit. */
    private boolean showing;

    public Verifier() {
        setLayout(new BorderLayout(5, 5));
        output.setEditable(false);
        list.setVisibleRowCount(6);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focused) {
                Property p = (Property) value;
                String text = p.state == 0 ? p.getFormula() : p.getFormula() + "    " + STATES[p.state];
                // An empty formula is drawn as a space, so that its row is as high as any other.
                super.getListCellRendererComponent(l, text.isEmpty() ? " " : text, index, selected, focused);
                if (!selected) {
                    setForeground(COLORS[p.state]);
                }
                return this;
            }
        });
        list.addListSelectionListener(e -> {
            Property p = list.getSelectedIndices().length == 1 ? list.getSelectedValue() : null;
            showing = true;
            query.setText(p == null ? "" : p.getFormula());
            showing = false;
            query.setEnabled(p != null);
        });
        query.setEnabled(false);
        query.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                editQuery();
            }

            public void removeUpdate(DocumentEvent e) {
                editQuery();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });

        JPanel buttons = new JPanel(new GridLayout(0, 1, 5, 5));
        JButton check = new JButton("Check");
        check.addActionListener(e -> checkQueries());
        JButton insert = new JButton("Insert");
        insert.addActionListener(e -> insertQuery());
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> removeQueries());
        buttons.add(check);
        buttons.add(insert);
        buttons.add(remove);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);

        JPanel overview = new JPanel(new BorderLayout(5, 5));
        overview.setBorder(BorderFactory.createTitledBorder("Queries"));
        overview.add(new JScrollPane(list), BorderLayout.CENTER);
        overview.add(east, BorderLayout.EAST);
        JPanel edit = new JPanel(new BorderLayout(5, 5));
        edit.add(new JLabel("Query:"), BorderLayout.WEST);
        edit.add(query, BorderLayout.CENTER);
        overview.add(edit, BorderLayout.SOUTH);
        options.setBorder(BorderFactory.createTitledBorder("Options"));
        JPanel top = new JPanel(new BorderLayout());
        top.add(overview, BorderLayout.CENTER);
        top.add(options, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        JScrollPane status = new JScrollPane(output);
        status.setBorder(BorderFactory.createTitledBorder("Status"));
        add(status, BorderLayout.CENTER);
    }

    /**
     * The selected query takes the field's text and is unchecked again.
     */
    private void editQuery() {
        if (!showing && list.getSelectedIndices().length == 1) {
            Property p = list.getSelectedValue();
            p.formula = query.getText();
            p.state = 0;
            queries.set(list.getSelectedIndex(), p);
        }
    }

    /**
     * Adds an empty query after the selected ones, or at the end, and selects it for typing.
     */
    private void insertQuery() {
        int index = list.isSelectionEmpty() ? queries.size() : list.getMaxSelectionIndex() + 1;
        queries.add(index, new Property(""));
        list.setSelectedIndex(index);
        query.requestFocusInWindow();
    }

    private void removeQueries() {
        int[] selected = list.getSelectedIndices();
        for (int i = selected.length - 1; i >= 0; i--) {
            queries.remove(selected[i]);
        }
    }

    /**
     * Verifies the selected queries of the open system; an empty one is left out.
     */
    private void checkQueries() {
        SystemInspector inspector = (SystemInspector) SwingUtilities.getWindowAncestor(this);
        Vector<Property> properties = new Vector<>();
        for (Property p : list.getSelectedValuesList()) {
            if (p.getFormula().trim().length() > 0) {
                properties.add(p);
            }
        }
        if (properties.isEmpty() || !SystemInspector.hasModel(inspector)) {
            return;
        }
        Verification verification = new Verification(inspector, properties, inspector.document);
        inspector.runTask(verification);
        verification.showAndWaitDialog();
    }

    public final boolean canClose() {
        return true;
    }

    public final void clearOutput() {
        output.setText("");
    }

    public final void appendLine(String line) {
        output.append(line + "\n");
    }

    /**
     * Verification logs each query as it starts and each result, so the queries' states are
     * repainted too.
     */
    public final void log(String text) {
        appendLine(text);
        list.repaint();
    }

    /**
     * The engine's description of its options, shown as the output's tool tip.
     */
    public final void setDetails(String details) {
        output.setToolTipText(details);
    }
}
