/*
 * Swing action that zooms the diagram tab to factor 0.75 when its canZoom flag is set; otherwise
 * the event does nothing.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom75Action extends AbstractAction {

	public final void actionPerformed(ActionEvent e) {
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// zoom with factor 0.75
			SystemInspector.getDiagramTab(inspector).zoom(0.75);
		}
	}

	public Zoom75Action(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
