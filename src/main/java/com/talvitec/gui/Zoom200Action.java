/*
 * Swing action that zooms the diagram tab to factor 2.0 when its canZoom flag is set; otherwise
 * the event does nothing. On a plain Tab the zoom call is empty.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom200Action extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 2.0
            SystemInspector.getDiagramTab(inspector).zoom(2D);
        }
    }

    public Zoom200Action(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
