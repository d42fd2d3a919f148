package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.StepException;

public final class SystemInspector$37 extends AbstractAction {

    public final void actionPerformed(ActionEvent e) {
        try {
            // A failed redo throws StepException, which is ignored; the action then has no effect.
            SystemInspector.getEditor(inspector).redo();
        } catch(StepException _ex) {
        }
    }

    public SystemInspector$37(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
