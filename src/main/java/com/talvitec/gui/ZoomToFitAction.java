/*
 * Swing action that calls zoomToFit on the diagram tab. It is guarded by canZoomToFit rather than
 * canZoom, so a tab can offer one kind of zoom without the other.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ZoomToFitAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // if zoomable to fit
        if(SystemInspector.getDiagramTab(inspector).canZoomToFit) {
            // zoom to fit
            SystemInspector.getDiagramTab(inspector).zoomToFit();
        }
    }

    public ZoomToFitAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
