package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Applies only to the editor tab, whichever tab is currently shown.
 */
public final class SelectAllAction extends AbstractAction {

    public SelectAllAction(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // call selectAll method of the editor tab
        SystemInspector.getEditorTab(inspector).selectAll();
    }

    public final SystemInspector inspector;
}
