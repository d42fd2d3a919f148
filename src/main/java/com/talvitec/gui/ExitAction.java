package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// call inspector.closeWindow()
public final class ExitAction extends AbstractAction {

    /**
     * Same closeWindow path as WindowCloser, so menu close and window close behave alike.
     */
    public final void actionPerformed(ActionEvent event) {
        // call closeWindow from SystemInspector
        SystemInspector.closeWindow(inspector);
    }

	public ExitAction(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
