/*
 * Swing action that forwards each select-all request to the editor tab that SystemInspector
 * returns, with no checks of its own.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SelectAllAction extends AbstractAction {

    public SelectAllAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // call selectAll method of the editor tab
        SystemInspector.getEditorTab(inspector).selectAll();
    }

    public final SystemInspector inspector;
}
