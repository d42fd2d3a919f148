package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class RefreshAction extends AbstractAction {

    public RefreshAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // Both refreshView flags are false; ReloadAction makes the same call with the first
        // flag true.
        SystemInspector.refreshView(inspector, false, false);
    }

    public final SystemInspector inspector;
}
