/*
 * Swing action that opens the help view through the help broker that SystemInspector holds.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// just set CurrentID and set displayed
public final class HelpAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // The ID is set before setDisplayed, so the view opens on the "top" entry rather than
        // whatever was shown last.
        SystemInspector.getHelpBroker(inspector).setCurrentID("top");
        SystemInspector.getHelpBroker(inspector).setDisplayed(true);
    }

	public HelpAction(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
