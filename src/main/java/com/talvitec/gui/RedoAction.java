/*
 * Swing action that redoes the last undone step on the inspector's document.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.StepException;

public final class RedoAction extends AbstractAction {

    public final void actionPerformed(ActionEvent e) {
        try {
            // A StepException from redo is caught and dropped, so a failed redo shows no message.
            SystemInspector.getDocument(inspector).redo();
        } catch(StepException ignored) {
        }
    }

    public RedoAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
