/*
 * Swing action that opens a system file chosen in the file dialog. It runs only when
 * SystemInspector has a model and the verifier tab allows closing, and it passes the chosen path
 * to openDocument as a "file:" URL.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

public final class OpenAction extends AbstractAction {

	public final void actionPerformed(ActionEvent event) {
		try {
			if(SystemInspector.hasModel(inspector)
				&& SystemInspector.getVerifierTab(inspector).canClose()) {
				// set selected file to null
				SystemInspector.getFileDialog(inspector).setSelectedFile(null);

				// if option selected
				if(SystemInspector.getFileDialog(inspector).showDialog("Open System")) {
					// save in temporary URL u
					URL u = new URL("file:" + SystemInspector.getFileDialog(inspector).getFilePath());
					// open the selected file
					inspector.openDocument(u);
				}
			}
		} catch(MalformedURLException e) {
			// A path that can't form a URL is rethrown unchecked here, whereas ImportAction shows
			// such errors as a message.
			throw new RuntimeException(e);
		}
	}

	public OpenAction(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
