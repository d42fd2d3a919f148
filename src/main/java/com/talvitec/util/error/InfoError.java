package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows a message over a frame, under a fixed title.
 */
public class InfoError {
    protected JFrame frame;
    protected String title;

    public InfoError(JFrame frame, String title) {
        this.frame = frame;
        this.title = title;
    }

    public void show(String message) {
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
