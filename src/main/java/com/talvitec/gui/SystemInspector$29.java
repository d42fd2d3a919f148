package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$29 extends AbstractAction {

    public SystemInspector$29(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // Both refreshView flags are false; SystemInspector$25 makes the same call with the first
        // flag true.
        SystemInspector.refreshView(inspector, false, false);
    }

    public final SystemInspector inspector;
}
