package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomInAction extends AbstractAction {

	public final void actionPerformed(ActionEvent event) {
		// if can zoom
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// Stepwise zoom in, the counterpart of ZoomOutAction; it needs canZoom like the
			// fixed factors.
			SystemInspector.getDiagramTab(inspector).zoomIn();
		}
	}

	public ZoomInAction(SystemInspector inspector) {
		this.inspector = inspector;
		super();
	}

	public final SystemInspector inspector;
}
