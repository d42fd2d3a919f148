/*
 * Swing action that zooms the diagram tab to factor 0.5 when its canZoom flag is set; otherwise
 * the event does nothing.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom50Action extends AbstractAction {

	public final void actionPerformed(ActionEvent e) {
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// zoom with factor 0.5
			SystemInspector.getDiagramTab(inspector).zoom(0.5D);
		}
	}

	public Zoom50Action(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
