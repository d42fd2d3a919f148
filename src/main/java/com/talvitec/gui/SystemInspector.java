package com.talvitec.gui;

import com.talvitec.model.core2.Document;

import java.net.URL;

import javax.swing.JFrame;

import unnamed.DocumentParser;

/**
 * The main window.
 */
public class SystemInspector extends JFrame {
    public Document document;

    public final void openDocument(URL url) throws Exception {
        document = new DocumentParser().parse(url);
    }

    public final void newDocument() throws Exception {
        openDocument(ClassLoader.getSystemResource(Main.DEFAULT_NEW_SYSTEM));
    }
}
