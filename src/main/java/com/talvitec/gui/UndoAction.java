/*
 * Swing action that undoes the last edit on the inspector's document.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.EditException;

public final class UndoAction extends AbstractAction {

    public final void actionPerformed(ActionEvent e) {
        try {
            // An EditException from undo is caught and dropped, so a failed undo shows no message.
            SystemInspector.getDocument(inspector).undo();

        } catch(EditException ignored) {
        }
    }

    public UndoAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
