/*
 * Swing action that forwards each cut request to the editor tab that SystemInspector returns, with
 * no checks of its own.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CutAction extends AbstractAction {

    public CutAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // call cut method of the editor tab
        SystemInspector.getEditorTab(inspector).cut();
    }

    public final SystemInspector inspector;
}
