/*
 * Asks a yes/no question in a dialog over the frame, under the title that InfoError keeps.
 */
package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Asks a yes/no question over a frame.
 */
public final class ChoiceError extends InfoError {
    public ChoiceError(JFrame frame, String title) {
        super(frame, title);
    }

    /**
     * True only for Yes; No or closing the dialog gives false.
     */
    public final boolean confirm(String message) {
        return JOptionPane.showConfirmDialog(frame, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
