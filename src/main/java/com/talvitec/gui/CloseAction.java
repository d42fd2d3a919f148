/*
 * Swing action that closes the open system, but only when SystemInspector reports a model and the
 * verifier tab's canClose agrees; otherwise the event does nothing.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CloseAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // if model is open and closable, then close model
        if(SystemInspector.hasModel(inspector) && SystemInspector.getVerifierTab(inspector).canClose()) {
            // The file dialog's save() is called before closeSystem, while the system is still
            // open.
            SystemInspector.getFileDialog(inspector).save();
            inspector.closeSystem();
        }
    }

    public CloseAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
