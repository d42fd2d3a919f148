package com.talvitec.gui.editor;

import com.talvitec.gui.Tab;
import com.talvitec.model.core2.Document;

/**
 * The editor tab: the system tree, the declarations editor and the drawing canvas.
 */
public final class SystemEditor extends Tab {
    public Document document;

    public final void setDocument(Document document) {
        this.document = document;
    }

    public final void cut() {
    }

    public final void paste() {
    }

    public final void selectAll() {
    }
}
