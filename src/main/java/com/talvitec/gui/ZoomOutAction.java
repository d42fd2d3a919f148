/*
 * Swing action that calls zoomOut on the diagram tab when its canZoom flag is set; the size of
 * each step is left to the tab.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomOutAction extends AbstractAction {

    public ZoomOutAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom out
            SystemInspector.getDiagramTab(inspector).zoomOut();
        }
    }

    public final SystemInspector inspector;
}
