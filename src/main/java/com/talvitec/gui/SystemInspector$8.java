package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$8 extends AbstractAction {

	public final void actionPerformed(ActionEvent e) {
		// Same guard as the other fixed factors; 0.5 is applied only when canZoom is true.
		if(SystemInspector.getDiagramTab(inspector).canZoom) {
			// zoom with factor 0.5
			SystemInspector.getDiagramTab(inspector).zoom(0.5D);
		}
	}

	public SystemInspector$8(SystemInspector systeminspector) {
		inspector = systeminspector;
		super();
	}

	public final SystemInspector inspector;
}
