package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$25 extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        // Differs from SystemInspector$29 only in passing true as the first flag.
        SystemInspector.refreshView(inspector, true, false);
    }

    public SystemInspector$25(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
