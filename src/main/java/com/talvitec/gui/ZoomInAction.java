package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomInAction extends AbstractAction {

	public final void actionPerformed(ActionEvent actionevent) {
		// if can zoom
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// Stepwise zoom in, the counterpart of ZoomOutAction; it needs canZoom like the
			// fixed factors.
			SystemInspector.getDiagramTab(inspector).zoomIn();
		}
	}

	public ZoomInAction(SystemInspector systeminspector) {
		inspector = systeminspector;
		super();
	}

	public final SystemInspector inspector;
}
