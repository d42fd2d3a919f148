/*
 * Base panel for the inspector's tabs: zoom, refresh and clear do nothing unless a subclass
 * overrides them, and two flags tell the zoom actions what is offered.
 */
package com.talvitec.gui;

import javax.swing.JPanel;

public class Tab extends JPanel {
    public boolean canZoom = false;
    public boolean canZoomToFit = false;

    public Tab() {
    }

    /**
     * Fires a canZoom change for listeners; Swing sends no event when old and new values match.
     */
    public final void setCanZoom(boolean enabled) {
        boolean old = canZoom;
        canZoom = enabled;
        firePropertyChange("canZoom", old, canZoom);
    }

    public final void setCanZoomToFit(boolean enabled) {
        boolean old = canZoomToFit;
        canZoomToFit = enabled;
        firePropertyChange("canZoomToFit", old, canZoomToFit);
    }

    public void zoom(double factor) {
    }

    public void zoomToFit() {
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public void refresh() {
    }

    public void clear() {
    }
}
