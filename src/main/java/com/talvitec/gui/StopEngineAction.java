/*
 * Swing action that stops the inspector's engine and then resets the view.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class StopEngineAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        // stop engine
        SystemInspector.getEngine(inspector).stopEngine();
        // The reset runs only after stopEngine has returned.
        SystemInspector.resetView(inspector);
    }

    public StopEngineAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
