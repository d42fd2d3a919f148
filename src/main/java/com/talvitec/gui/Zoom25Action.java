package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom25Action extends AbstractAction {

    public Zoom25Action(SystemInspector systeminspector) {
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
