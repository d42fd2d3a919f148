/*
 * Swing action that opens the about view on each event by passing its stored inspector to the
 * static SystemInspector.showAbout.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class AboutAction extends AbstractAction {

    public AboutAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        SystemInspector.showAbout(inspector);
    }

    public final SystemInspector inspector;
}
