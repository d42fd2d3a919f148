/*
 * Swing action that saves the current model by calling the static SystemInspector.saveModel with
 * its stored inspector.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SaveAction extends AbstractAction {

    public SaveAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // saveModel
        SystemInspector.saveModel(inspector);
    }

    public final SystemInspector inspector;
}
