package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.ConvertAction;

public final class SystemInspector$24 extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        try {
            String warning = Main.getResourceString("convertAction.Warning");
            // Convert only after the user confirms, then save at once.
            if(Main.choiceError.confirm(warning)) {
                SystemInspector.getEditor(inspector).execute(new ConvertAction());
                /* save model */
                SystemInspector.saveModel(inspector);
            }
        } catch(Exception exception) {
            Main.infoError.show(exception.getMessage());
        }
    }

    public SystemInspector$24(SystemInspector systeminspector) {
        inspector = systeminspector;
        super();
    }

    public final SystemInspector inspector;
}
