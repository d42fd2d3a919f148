package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.EditException;

public final class SystemInspector$12 extends AbstractAction {

    public final void actionPerformed(ActionEvent e) {
        try {
            // A failed undo throws EditException, which is ignored, so the action then simply has
            // no effect.
            SystemInspector.getEditor(inspector).undo();

        } catch(EditException _ex) {
        }
    }

    public SystemInspector$12(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
