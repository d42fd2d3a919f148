/*
 * Lets the user pick a file in the import dialog, loads it as a system with the inspector's system
 * loader and opens the result; cancelling the dialog does nothing.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;

public final class ImportAction extends AbstractAction {

	public final void actionPerformed(ActionEvent e) {
		try {
			// if option selected
			if(SystemInspector.getImportDialog(inspector).showDialog("Import From")) {
				// save in temporary URL u
				URL u = new URL("file:" + SystemInspector.getImportDialog(inspector).getFilePath());
				// open the loaded system
				inspector.openFile(inspector.getSystemLoader().load(u));
			}
		} catch(IOException ex) {
			// MalformedURLException is an IOException, so a bad path and a failed load both end
			// here as a message shown to the user.
			Main.infoError.show(ex.getMessage());
		}
	}

	public ImportAction(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
