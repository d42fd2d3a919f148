package com.talvitec.gui.simulator;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.Tab;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import unnamed.ColoredCellRenderer;
import unnamed.Edge;
import unnamed.ElementSummary;
import unnamed.EngineTask;
import unnamed.FormattedColumn;
import unnamed.HighlightCellRenderer;
import unnamed.LabelFormatter;
import unnamed.LocationGraphic;
import unnamed.ParentRef;
import unnamed.SelectionHighlighter;
import unnamed.Symbol;
import unnamed.SystemModel;
import unnamed.SystemStateParser;
import unnamed.TraceDescriptor;
import unnamed.ViewElement;

/**
 * The simulator tab: the transitions enabled in the state shown and the trace taken, the state's
 * locations, variables and clock constraints, and each process drawn in its own names.
 */
public final class Simulator extends Tab {
    public final DefaultListModel<TraceDescriptor> enabled = new DefaultListModel<>(), trace = new DefaultListModel<>();
    public final JList<TraceDescriptor> enabledList = new JList<>(enabled), traceList = new JList<>(trace);
    /** A row per process: its name and its location, green when the selected transition moves it. */
    public final DefaultTableModel processes = new DefaultTableModel(new String[] {"Process", "Location"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    public final DefaultListModel<String> variables = new DefaultListModel<>();
    public final JCheckBox reduced = new JCheckBox("Reduced constraints");
    /** The drawing of each process, with the highlighter of its edges. */
    public ViewElement[] canvases = {};
    public SelectionHighlighter[] highlighters = {};
    private final JPanel views = new JPanel(new GridLayout(0, 1));
    private final JFileChooser chooser = new JFileChooser();
    private SystemModel system;
    private int version;
    /** The state shown; the enabled transitions listed are its own. */
    private SystemState shown;

    public Simulator() {
        setLayout(new BorderLayout());
        enabledList.setCellRenderer(renderer(TraceDescriptor::describe));
        traceList.setCellRenderer(renderer(t -> (t.steps == null ? "" : t.describe() + "  ") + t.target.describeProcesses()));
        enabledList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        traceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        enabledList.addListSelectionListener(e -> showState());
        traceList.addListSelectionListener(e -> {
            if (traceList.getSelectedValue() != null && traceList.getSelectedValue().target != shown) {
                show(traceList.getSelectedValue().target);
            }
        });
        reduced.addActionListener(e -> showState());
        JTable table = new JTable(processes);
        table.getColumnModel().getColumn(0).setCellRenderer(new ColoredCellRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new HighlightCellRenderer());

        JPanel left = new JPanel(new GridLayout(2, 1));
        left.add(box("Enabled Transitions", new JScrollPane(enabledList), button("Next", this::next), button("Reset", this::reset)));
        left.add(box("Trace", new JScrollPane(traceList), button("Open", this::open), button("Save", this::save)));
        JPanel state = new JPanel(new GridLayout(2, 1));
        state.add(box("Processes", new JScrollPane(table)));
        state.add(box("Variables", new JScrollPane(new JList<>(variables)), reduced));
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, state, new JScrollPane(views));
        right.setDividerLocation(250);
        JSplitPane all = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        all.setDividerLocation(250);
        add(all, BorderLayout.CENTER);
    }

    private static DefaultListCellRenderer renderer(Function<TraceDescriptor, String> text) {
        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
                return super.getListCellRendererComponent(list, text.apply((TraceDescriptor) value), index, selected, focused);
            }
        };
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    /** A titled panel of the view with the controls below it. */
    private static JPanel box(String title, Component view, Component... controls) {
        JPanel box = new JPanel(new BorderLayout());
        box.setBorder(BorderFactory.createTitledBorder(title));
        box.add(view, BorderLayout.CENTER);
        if (controls.length > 0) {
            JPanel south = new JPanel();
            for (Component control : controls) {
                south.add(control);
            }
            box.add(south, BorderLayout.SOUTH);
        }
        return box;
    }

    private SystemInspector inspector() {
        return (SystemInspector) SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Has the engine check the open system and load it, with the problems marked on its elements,
     * unless it is shown as it is already; the simulation starts at its initial state.
     */
    public final void upload() {
        Document document = inspector().document;
        if (document == null) {
            setSystem(null, null);
        } else if (system == null || system.document != document || version != document.version) {
            load(null);
        }
    }

    /** Loads the open system again and starts over at its initial state. */
    public final void reload() {
        load(null);
    }

    /**
     * Shows the states of a trace of the open system, the last one selected. The verifier calls
     * this while it holds the engine, so the engine is asked later, by a task.
     */
    public final void loadTrace(Vector states, int loopIndex) {
        load(states);
    }

    private void load(Vector states) {
        final SystemInspector inspector = inspector();
        inspector.runTask(new EngineTask() {
            public void execute(Engine engine) throws Exception {
                SystemModel model = inspector.getSystem();
                EventQueue.invokeLater(() -> setSystem(model, states));
            }
        });
    }

    /** Draws each process of the system, or nothing for null, and shows the trace or its initial state. */
    private void setSystem(SystemModel model, Vector states) {
        for (ViewElement canvas : canvases) {
            canvas.setDocument(null);
        }
        views.removeAll();
        system = model;
        shown = null;
        trace.clear();
        int count = model == null ? 0 : model.getInstanceCount();
        canvases = new ViewElement[count];
        highlighters = new SelectionHighlighter[count];
        for (int k = 0; k < count; k++) {
            LabelFormatter names = model.getInstance(k).formatter;
            highlighters[k] = new SelectionHighlighter(1);
            canvases[k] = new ViewElement(highlighters[k], new LocationGraphic(2, 3, 2),
                new FormattedColumn(3, "#location", "name", names), new FormattedColumn(3, "#location", "invariant", names),
                new FormattedColumn(3, "#edge", "select", names), new FormattedColumn(3, "#edge", "guard", names),
                new FormattedColumn(3, "#edge", "synchronisation", names), new FormattedColumn(3, "#edge", "assignment", names));
            canvases[k].zoom = Main.defaultSimulatorZoom;
            views.add(box(model.getInstance(k).name, canvases[k]));
            canvases[k].setDocument(model.document);
        }
        views.revalidate();
        views.repaint();
        if (model == null) {
            enabled.clear();
            showState();
            return;
        }
        version = model.document.version;
        setTrace(states != null ? states : new Vector(List.of(new TraceDescriptor(null, null, model.systemState))));
    }

    private void setTrace(Vector states) {
        trace.clear();
        for (Object state : states) {
            trace.addElement((TraceDescriptor) state);
        }
        traceList.setSelectedIndex(trace.size() - 1);
        traceList.ensureIndexIsVisible(trace.size() - 1);
    }

    /** Shows the state and asks the engine for the transitions enabled in it. */
    private void show(final SystemState state) {
        shown = state;
        enabled.clear();
        showState();
        final SystemModel model = system;
        inspector().runTask(new EngineTask() {
            public void execute(Engine engine) throws Exception {
                Vector transitions = engine.getEnabledTransitions(model, state);
                EventQueue.invokeLater(() -> {
                    if (shown == state) {
                        for (Object t : transitions) {
                            enabled.addElement((TraceDescriptor) t);
                        }
                    }
                });
            }
        });
    }

    /**
     * The locations of the state shown, its variables and clock constraints; each process's
     * drawing marks its location and highlights its edge in the selected transition.
     */
    private void showState() {
        processes.setRowCount(0);
        variables.clear();
        if (shown == null) {
            return;
        }
        TraceDescriptor selected = enabledList.getSelectedValue();
        for (int k = 0; k < canvases.length; k++) {
            ParentRef process = system.getInstance(k);
            Edge edge = null;
            for (Symbol step : selected == null ? new Symbol[0] : selected.steps) {
                edge = step.owner.index == k ? step.edge : edge;
            }
            ElementSummary summary = new ElementSummary(shown.processes[k].node, process.name, edge != null);
            processes.addRow(new Object[] {summary, summary});
            highlighters[k].setSelectedElement(edge);
            canvases[k].setTemplate(process.template);
            canvases[k].table.setSelected(canvases[k].table.indexOf(shown.processes[k].node, 1), true);
        }
        for (int v = 0; v < shown.values.length; v++) {
            variables.addElement(system.getVariableName(v) + " = " + shown.values[v]);
        }
        Vector constraints = new Vector();
        if (reduced.isSelected()) {
            shown.zone.collectReducedConstraints(constraints);
        } else {
            shown.zone.collectConstraints(constraints);
        }
        for (Object constraint : constraints) {
            variables.addElement((String) constraint);
        }
    }

    /** Takes the selected transition: the trace after the state shown is replaced by it. */
    private void next() {
        TraceDescriptor transition = enabledList.getSelectedValue();
        int at = traceList.getSelectedIndex();
        if (transition != null && transition.target != null && at > -1) {
            trace.setSize(at + 1);
            trace.addElement(transition);
            traceList.setSelectedIndex(at + 1);
            traceList.ensureIndexIsVisible(at + 1);
        }
    }

    /** Back to the initial state, the trace cut to it. */
    private void reset() {
        if (!trace.isEmpty()) {
            trace.setSize(1);
            traceList.setSelectedIndex(0);
        }
    }

    /**
     * Writes each state of the trace and, after each later one, the edges of each process in the
     * transition to it, as instance and edge number; a dot ends each transition and the trace.
     */
    private void save() {
        if (trace.isEmpty() || chooser.showDialog(this, "Save Trace") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        StringBuilder text = new StringBuilder(trace.get(0).target.toLine());
        for (int i = 1; i < trace.size(); i++) {
            text.append(trace.get(i).target.toLine());
            for (Symbol step : trace.get(i).steps) {
                text.append(step.owner.index + " " + (step.index + 1) + "\n");
            }
            text.append(".\n");
        }
        try {
            Files.writeString(chooser.getSelectedFile().toPath(), text.append(".\n"));
        } catch (Exception e) {
            Main.infoError.show(e.getMessage());
        }
    }

    private void open() {
        if (system == null || chooser.showDialog(this, "Open Trace") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
            setTrace(new SystemStateParser(in).readTrace(system));
        } catch (Exception e) {
            Main.infoError.show(e.getMessage());
        }
    }
}
