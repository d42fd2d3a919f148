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
		} catch(IOException ioexception) {
			// MalformedURLException is an IOException, so it is also shown here.
			Main.infoError.show(ioexception.getMessage());
		}
	}

	public ImportAction(SystemInspector systeminspector) {
		inspector = systeminspector;
		super();
	}

	public final SystemInspector inspector;
}
