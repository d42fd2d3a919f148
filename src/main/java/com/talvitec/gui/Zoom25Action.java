/*
 * Swing action bound to one inspector. When fired, it sets that inspector's diagram tab to the
 * fixed zoom factor 0.25, and it does nothing while the tab's canZoom flag is false.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom25Action extends AbstractAction {

    public Zoom25Action(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 0.25
            SystemInspector.getDiagramTab(inspector).zoom(0.25D);
        }
    }

    public final SystemInspector inspector;
}
