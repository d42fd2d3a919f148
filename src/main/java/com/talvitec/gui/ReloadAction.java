package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ReloadAction extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        // Differs from RefreshAction only in passing true as the first flag.
        SystemInspector.refreshView(inspector, true, false);
    }

    public ReloadAction(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
