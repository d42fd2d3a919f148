/*
 * Swing action that forwards each paste request to the editor tab that SystemInspector returns,
 * with no checks of its own.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PasteAction extends AbstractAction {

    public PasteAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // call paste method of the editor tab
        SystemInspector.getEditorTab(inspector).paste();
    }

    public final SystemInspector inspector;
}
