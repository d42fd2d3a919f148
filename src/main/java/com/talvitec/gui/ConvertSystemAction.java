/*
 * Converts the open system once the user accepts a warning text read from the resources. The
 * convert edit runs through the document, and the system is then saved to its file, or to one the
 * user picks. An exception from the confirm or the conversion is shown as a message.
 */
package com.talvitec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import unnamed.ConvertAction;

public final class ConvertSystemAction extends AbstractAction {

    public final void actionPerformed(ActionEvent event) {
        try {
            String warning = Main.getResourceString("convertAction.Warning");
            // Convert only after the user confirms, then save at once.
            if(Main.choiceError.confirm(warning)) {
                SystemInspector.getDocument(inspector).execute(new ConvertAction());
                /* save model */
                SystemInspector.saveModel(inspector);
            }
        } catch(Exception exception) {
            Main.infoError.show(exception.getMessage());
        }
    }

    public ConvertSystemAction(SystemInspector inspector) {
        this.inspector = inspector;
        super();
    }

    public final SystemInspector inspector;
}
