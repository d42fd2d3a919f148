package com.talvitec.gui;

import javax.swing.JPanel;

/**
 * Zoom, refresh and clear are no-ops here; subclasses override what they support.
 */
public class Tab extends JPanel {
    public boolean canZoom = false;
    public boolean canZoomToFit = false;

    public Tab() {
    }

    /**
     * Only this setter notifies listeners, and only when the value actually changes.
     */
    public final void setCanZoom(boolean flag) {
        boolean flag1 = canZoom;
        canZoom = flag;
        firePropertyChange("canZoom", flag1, canZoom);
    }

    public final void setCanZoomToFit(boolean flag) {
        boolean flag1 = canZoomToFit;
        canZoomToFit = flag;
        firePropertyChange("canZoomToFit", flag1, canZoomToFit);
    }

    public void zoom(double d) {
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
