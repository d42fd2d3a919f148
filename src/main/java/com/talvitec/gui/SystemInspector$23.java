package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$23 extends AbstractAction {

    public SystemInspector$23(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 0.63
            SystemInspector.getDiagramTab(inspector).zoom(0.63D);
        }
    }

    public final SystemInspector inspector;
}
