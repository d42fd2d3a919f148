package com.talvitec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window-close listener that shares the closeWindow path with the close menu action.
 */
public final class WindowCloser extends WindowAdapter {

    @Override
    public final void windowClosing(WindowEvent windowevent) {
        // call closeWindow from SystemInspector
        SystemInspector.closeWindow(inspector);
    }

    public WindowCloser(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
