package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action with no conditions; it always delegates to showAbout for this inspector.
 */
public final class SystemInspector$32 extends AbstractAction {

    public SystemInspector$32(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        SystemInspector.showAbout(inspector);
    }

    public final SystemInspector inspector;
}
