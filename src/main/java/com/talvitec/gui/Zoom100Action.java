/*
 * Swing action that sets the diagram tab to zoom factor 1.0, but only while that tab's canZoom
 * flag is set; otherwise the event does nothing.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom100Action extends AbstractAction {

	public Zoom100Action(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final void actionPerformed(ActionEvent event) {
		// zoom with factor 1.0
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			SystemInspector.getDiagramTab(inspector).zoom(1.0D);
		}
	}

	public final SystemInspector inspector;
}
