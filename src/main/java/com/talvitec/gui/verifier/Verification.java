/*
 * Checks each property in a list with the engine's verifyQuery, one at a time on the calling
 * engine thread, while a modal dialog with a single Cancel button shows which property is running.
 * The start and result of each property are posted in order to the Swing event thread, which logs
 * them and sets the property's state code. The task itself is passed to verifyQuery, and
 * beginLoading, setCurrent and loadTrace drive the progress bar and an optional trace hand-off to
 * the simulator. Cancel sets a flag and aborts the engine. The finally block in execute posts
 * hideDialog, which releases the thread blocked in showAndWaitDialog.
 */
package com.talvitec.gui.verifier;

import com.talvitec.engine.Engine;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import unnamed.DialogRenderer;
import unnamed.SystemModel;
import unnamed.Property;
import unnamed.EngineTask;
import unnamed.EngineException;

public class Verification extends EngineTask {
    public Simulator simulator;
    public Verifier verifier;

    /**
     * Holds Property objects, cast on each use; their state is set to 1 satisfied, 2 not
     * satisfied, 3 maybe, 4 running, and 0 when left unchecked.
     */
    public Vector properties;

    public JDialog dialog;
    public SystemInspector inspector;
    private JLabel note;
    private JProgressBar progress;

    private Timer timer;
    /**
     * Loading progress from setCurrent, copied to the bar only when the timer fires, so the bar
     * can lag by up to a second.
     */
    private int current;
    /**
     * Volatile because the Cancel listener sets it on the event thread and execute reads it on the
     * engine thread.
     */
    private volatile boolean cancelled;

    private static String loadWarning = "Storing the new trace in the simulator will\ndestroy the old one. Continue?";
    private Document document;

    public Verification(final SystemInspector inspector, Vector properties, Document document) {
        this.inspector = inspector;
        verifier = inspector.verifier;
        simulator = inspector.simulator;
        this.properties = properties;
        this.document = document;

        try {
            DialogRenderer r = new DialogRenderer(this);
            // The custom options array replaces the yes/no buttons, so Cancel is the only button.
            JOptionPane p = new JOptionPane(r.render("xml/VerificationDialog.xml"),
                JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, new String[]{"Cancel"});

            dialog = p.createDialog(inspector, "Verification in progress");
            p.addPropertyChangeListener(new PropertyChangeListener() {
                public final void propertyChange(PropertyChangeEvent e) {
                    // Any value change, including pressing Cancel, counts as cancelling;
                    // abortEngine makes the running query throw, and execute then swallows that.
                    if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY) || e.getPropertyName().equals(JOptionPane.INPUT_VALUE_PROPERTY)) {
                        cancelled = true;
                        inspector.engine.abortEngine();
                        verifier.log("Operation cancelled!\n");
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A Swing Timer fires on the event thread, so it may update the bar; it runs from
        // beginLoading until loadTrace or the end of execute.
        timer = new Timer(1000, new ActionListener() { // update progress bar every 1 sec
                public final void actionPerformed(ActionEvent e) {
                    progress.setValue(current);
                }
            });
    }

    @Override
    public final void execute(Engine e) throws EngineException, IOException,
        InterruptedException {
        try {
            SystemModel m;

            // With no model, no property is checked, but the finally block still closes the
            // dialog.
            if (document != null) {
                m = inspector.getSystemFor(document);
            } else {
                m = inspector.getSystem();
            }

            if (m != null) {
                // Read once, so every property in this run uses the same options.
                String args = verifier.options.getArgs();

                for (int i = 0; i < properties.size(); i++) {
                    final int index = i;
                    final Property p = (Property)properties.get(index);

                    // update gui
                    EventQueue.invokeLater(new Runnable() {
                            public final void run() {
                                verifyProperty(index);
                            }
                        });

                    // verify
                    final char result = e.verifyQuery(m, args, p.getFormula(), Verification.this);

                    // update gui
                    EventQueue.invokeLater(new Runnable() {
                            public final void run() {
                                applyResult(p, result);
                            }
                        });
                }
            }
        }
        catch (EngineException x) {
            // After Cancel the aborted engine fails the query; the log already tells of it.
            if (!cancelled) throw x;
        }
        finally {
            // Runs after success, cancel or error alike, so the dialog is always closed.
            timer.stop();
            EventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        hideDialog();
                    }
                });
        }
    }

    public final void showAndWaitDialog() {
        dialog.setModal(true);
        // Returns only after hideDialog hides the dialog; dialog is then null, which is why
        // hideDialog checks it.
        dialog.setVisible(true); // blocks until dialog is hidden
        dialog.dispose();
        dialog = null;
    }

    private void hideDialog() {
        // Posted last, so no property is running any more: one still shown running is unchecked.
        for (Object p : properties) {
            if (((Property)p).state == 4) ((Property)p).state = 0;
        }
        verifier.repaint();
        if(dialog != null) {
            dialog.setVisible(false);
        }
    }

    private void verifyProperty(int i) {
        Property p = (Property)properties.get(i);
        verifier.log(p.getFormula());
        p.state = 4; // running
        // For example, index 0 of 3 properties shows "Verifying property 1 of 3." with the bar at
        // 0 of 3.
        note.setText("Verifying property " + (i + 1) + " of " + properties.size() + ".");
        progress.setMaximum(properties.size());
        progress.setValue(i);
    }

    private void applyResult(Property p, char result) {
        // 'T' gives state 1, 'F' gives 2, 'M' gives 3.
        switch(result) {
            case 'T':
                verifier.log("Property is satisfied.");
                p.state = 1;
                break;

            case 'F':
                verifier.log("Property is not satisfied.");
                p.state = 2;
                break;

            case 'M':
                verifier.log("Property is maybe satisfied.");
                p.state = 3;
                break;

            // An unknown result code leaves the property running until hideDialog unchecks it.
            default:
                p.state = 4;
        }
    }

    public final void beginLoading(final int max) {
        EventQueue.invokeLater(new Runnable() {
                public final void run() {
                    progress.setMaximum(max);
                    note.setText("Loading trace...");
                }
            });
        // Reset here so the first timer tick does not show a count left from an earlier load; the
        // maximum and label are set later on the event thread.
        current = 0;
        timer.start();
    }

    public final void setCurrent(int current) {
        this.current = current;
    }

    public final void loadTrace(final Vector states, final int loopIndex) {
        // Stopped before the null check, so the bar also freezes when no trace arrives.
        timer.stop();
        if (states == null) return;

        try {
            // invokeAndWait holds the engine thread until the user has answered and any trace is
            // stored in the simulator.
            EventQueue.invokeAndWait(new Runnable() {
                    public final void run() {
                        inspector.setEnabled(true);
                        int ret = JOptionPane.showConfirmDialog(inspector,
                            loadWarning, "Load Trace", JOptionPane.YES_NO_OPTION);
                        if (ret == JOptionPane.YES_OPTION) {
                            simulator.loadTrace(states, loopIndex);
                        }
                    }
                });
        } catch (InterruptedException e) {
            // The trace is dropped, and the engine thread keeps its interrupt.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // The failure from the runnable, such as one from simulator.loadTrace, is reported
            // later on the event thread without waiting for it.
            EventQueue.invokeLater(() -> EngineTask.reportError(e.getCause()));
        }
    }
}
