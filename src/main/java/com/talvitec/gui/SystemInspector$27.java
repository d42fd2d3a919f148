package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SystemInspector$27 extends AbstractAction {

    public SystemInspector$27(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 0.25
            SystemInspector.getDiagramTab(inspector).zoom(0.25D);
        }
    }

    public final SystemInspector inspector;
}
