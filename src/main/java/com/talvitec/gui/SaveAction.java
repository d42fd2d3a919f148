package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SaveAction extends AbstractAction {

    public SaveAction(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    /**
     * Saves with no model or verifier checks, unlike the close and open actions.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        // saveModel
        SystemInspector.saveModel(inspector);
    }

    public final SystemInspector inspector;
}
