/*
 * Swing action bound to one inspector. When fired, it sets the inspector's diagram tab to the
 * fixed zoom factor 0.63, and it skips the call whenever that tab's canZoom flag is false.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class Zoom63Action extends AbstractAction {

    public Zoom63Action(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final void actionPerformed(ActionEvent event) {
        // if can zoom
        if(SystemInspector.getDiagramTab(inspector).canZoom) {
            // zoom with factor 0.63
            SystemInspector.getDiagramTab(inspector).zoom(0.63D);
        }
    }

    public final SystemInspector inspector;
}
