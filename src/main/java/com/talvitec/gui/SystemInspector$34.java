package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$34 extends AbstractAction {

	public final void actionPerformed(ActionEvent actionevent) {
		// if can zoom
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// Stepwise zoom in, the counterpart of SystemInspector$19; it needs canZoom like the
			// fixed factors.
			SystemInspector.getDiagramTab(inspector).zoomIn();
		}
	}

	public SystemInspector$34(SystemInspector systeminspector) {
		inspector = systeminspector;
		super();
	}

	public final SystemInspector inspector;
}
