package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// just set CurrentID and set displayed
public final class SystemInspector$3 extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        // Select the "top" help entry before showing the help tab, so the tab opens there.
        SystemInspector.getHelpTab(inspector).setCurrentID("top");
        SystemInspector.getHelpTab(inspector).setDisplayed(true);
    }

	public SystemInspector$3(SystemInspector systeminspector) {
		inspector = systeminspector;
		super();
	}

	public final SystemInspector inspector;
}
