package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action with no conditions; it always delegates to showAbout for this inspector.
 */
public final class AboutAction extends AbstractAction {

    public AboutAction(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        SystemInspector.showAbout(inspector);
    }

    public final SystemInspector inspector;
}
