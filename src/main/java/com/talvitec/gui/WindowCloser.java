/*
 * Window listener that turns a window-closing event into a call to the static
 * SystemInspector.closeWindow; other WindowAdapter events keep their empty defaults.
 */
package com.talvitec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowCloser extends WindowAdapter {

    @Override
    public final void windowClosing(WindowEvent event) {
        // call closeWindow from SystemInspector
        SystemInspector.closeWindow(inspector);
    }

    public WindowCloser(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
