/*
 * Swing action that zooms the diagram tab to factor 1.5 when its canZoom flag is set; otherwise
 * the event does nothing. On a plain Tab the zoom call is empty.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom150Action extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // if zoomable
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 1.5
            SystemInspector.getDiagramTab(inspector).zoom(1.5D);
        }
    }

    public Zoom150Action(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
