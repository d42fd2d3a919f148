package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ReloadAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // Differs from RefreshAction only in passing true as the first flag.
        SystemInspector.refreshView(inspector, true, false);
    }

    public ReloadAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
