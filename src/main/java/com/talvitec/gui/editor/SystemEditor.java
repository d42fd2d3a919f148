/*
 * Hosts the editing tab. On the left is a tree of the document; on the right is a card panel
 * showing the canvas for a selected template, a code editor for a selected text property, or an
 * empty panel. Selection flows from the tree through selectionPointer into show, which swaps
 * cards, moves listeners and enables zooming only for templates. Typing and document changes are
 * kept in step by two flags, which stop each direction from echoing back into the other. Zoom,
 * refresh and clear calls on the tab go to the canvas; cut, paste and delete go to the clipboard
 * provider.
 */
package com.talvitec.gui.editor;

import com.talvitec.gui.ClipboardActionsProvider;
import com.talvitec.gui.Main;
import com.talvitec.gui.PsOptions;
import com.talvitec.gui.Tab;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.util.ObservablePointer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import unnamed.CanvasTool;
import unnamed.CheckDialog;
import unnamed.CodeArea;
import unnamed.DocumentTree;
import unnamed.EditorSettings;
import unnamed.ElementListenerBase;
import unnamed.ElementProperty;
import unnamed.ElementRef;
import unnamed.ErrorHighlight;
import unnamed.PostscriptWriter;
import unnamed.Template;
import unnamed.TextEditorComponent;

/**
 * The editor tab: the system tree, the declarations editor and the drawing canvas.
 */
public final class SystemEditor extends Tab {
    public Document document;
    /**
     * Watched by the tree. setDocument sets it after the canvas has switched documents.
     */
    public final ObservablePointer documentPointer = new ObservablePointer();
    /**
     * Its observer calls show, so setting its value is how the right-hand view changes.
     */
    public final ObservablePointer selectionPointer = new ObservablePointer();
    public final DocumentTree tree = new DocumentTree(documentPointer, selectionPointer);
    public final PTEditorControl canvas = new PTEditorControl();
    public final CodeArea text = new CodeArea(EditorSettings.getInstance());
    public final ClipboardActionsProvider clipboard = new ClipboardActionsProvider();
    /** Marks the errors of the text shown. */
    public final ErrorHighlight errors = new ErrorHighlight();
    /**
     * Three cards: "none", "diagram" and "text", chosen in show.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel views = new JPanel(cards);
    private final JPanel diagram = new JPanel(new BorderLayout());
    private final JScrollPane canvasPane = new JScrollPane(canvas);
    /**
     * Border of the diagram panel that carries the shown template's name.
     */
    final TitledBorder title = new TitledBorder("");
    /** What the tree selected last, and the text of the system shown, if it is one. */
    private Object shown;
    private ElementRef shownText;
    /**
     * loading is set while load fills the editor, so the resulting document events do not write
     * back. typing is set while typed applies an edit, so textListener does not reload the text
     * and reset the caret.
     */
    private boolean loading, typing;

    /** Shows the text again when an edit other than typing changes it. */
    private final ElementListenerBase textListener = new ElementListenerBase() {
        public void onPropertyChanged(ElementRef ref, Object oldValue, Object newValue) {
            if (!typing) {
                load();
            }
        }
    };

    private final ElementListenerBase titleListener = new ElementListenerBase() {
        public void onPropertyChanged(ElementRef ref, Object oldValue, Object newValue) {
            // Only changes owned by the template on the canvas retitle the border.
            if (ref.owner == canvas.template) {
                showTitle();
            }
        }
    };

    public SystemEditor() {
        setLayout(new BorderLayout());
        JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        ButtonGroup group = new ButtonGroup();
        for (CanvasTool tool : new CanvasTool[] {canvas.selectTool, canvas.locationTool, canvas.edgeTool}) {
            // Exactly one button starts pressed: the one whose tool is the canvas's current tool.
            // The button group then keeps the choice exclusive.
            JToggleButton button = new JToggleButton(tool.getName(), tool == canvas.tool);
            button.addActionListener(event -> canvas.setTool(tool));
            group.add(button);
            tools.add(button);
        }
        tools.addSeparator();
        JButton export = new JButton("Export EPS...");
        export.addActionListener(event -> exportEps());
        tools.add(export);
        diagram.add(tools, BorderLayout.NORTH);
        diagram.add(canvasPane, BorderLayout.CENTER);
        diagram.setBorder(title);
        views.add(new JPanel(), "none");
        views.add(diagram, "diagram");
        views.add(text, "text");
        // Tooltips over the code come from the error highlighter.
        text.painter.setTooltipProvider(errors);
        JScrollPane treePane = new JScrollPane(tree);
        // A split pane does not shrink a side below its minimum size, so the tree keeps at least
        // 150 by 100 pixels.
        treePane.setMinimumSize(new Dimension(150, 100));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, views), BorderLayout.CENTER);
        selectionPointer.addObserver((pointer, old) -> show(selectionPointer.value));
        text.document.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                typed();
            }

            public void removeUpdate(DocumentEvent event) {
                typed();
            }

            // Only attribute changes arrive here. These do not change the text, so nothing is
            // written.
            public void changedUpdate(DocumentEvent event) {
            }
        });
        // Bound in the ancestor-of-focused map, so Delete works whichever child of the tab has
        // focus.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        getActionMap().put("delete", clipboard.deleteAction);
    }

    /** Shows the system, its first template selected, or nothing for null. */
    public final void setDocument(Document document) {
        if (this.document != null) {
            // The title listener is taken off the old document before it is replaced, so it does
            // not keep firing for the old document.
            templateName(this.document).removeListener(titleListener);
        }
        this.document = document;
        // Clearing the selection first makes show detach the text listener and empty the canvas
        // while the old document is still set.
        selectionPointer.setValue(null);
        canvas.setDocument(document);
        documentPointer.setValue(document);
        tree.updateUI();
        if (document != null) {
            templateName(document).addListener(titleListener);
            // Selecting the first child shows it through the selection observer.
            selectionPointer.setValue(document.firstChild);
        }
    }

    private static ElementRef templateName(Document document) {
        // Assumes the "#template" value is an Element with a "name" property.
        return ((Element) document.getValue("#template")).findProperty("name");
    }

    /** A template is drawn on the canvas, a text of the system opens in the text editor. */
    private void show(Object selection) {
        // Reselecting the same object does nothing, so repeated observer calls do not reload the
        // text.
        if (selection == shown) {
            return;
        }
        shown = selection;
        // The old text property's listener and error marks are dropped before anything new is
        // shown.
        if (shownText != null) {
            shownText.removeListener(textListener);
            shownText = null;
            errors.setText(null);
        }
        canvas.setTemplate(selection instanceof Template ? (Template) selection : null);
        if (selection instanceof Template) {
            showTitle();
            cards.show(views, "diagram");
        } else if (selection instanceof ElementRef) {
            shownText = (ElementRef) selection;
            shownText.addListener(textListener);
            load();
            errors.setText(shownText);
            // The caret and the scroll position go back to the top for each newly opened text.
            text.select(0, 0);
            text.setFirstLine(0);
            cards.show(views, "text");
        } else {
            cards.show(views, "none");
        }
        // These flags are the ones the zoom actions check, so zooming only works while a template
        // is shown.
        setCanZoom(selection instanceof Template);
        setCanZoomToFit(selection instanceof Template);
    }

    private void showTitle() {
        // String.valueOf turns a missing name into the text "null".
        title.setTitle(String.valueOf(canvas.template.getValue("name")));
        diagram.repaint();
    }

    private void load() {
        loading = true;
        text.setText(String.valueOf(shownText.value));
        loading = false;
    }

    /** Typing in the text editor changes the text of the system, one edit at a time. */
    private void typed() {
        // Events caused by load, with no text shown, or while the editor is hidden write nothing
        // to the document.
        if (loading || shownText == null || !text.isShowing()) {
            return;
        }
        typing = true;
        try {
            // The whole editor text is stored as the property's new value on each insert or
            // removal.
            document.apply(new ElementProperty(shownText.owner, shownText.findKey(),
                text.document.getText(0, text.document.getLength())));
        } catch (javax.swing.text.BadLocationException e) {
            // The range 0 to getLength is always valid, so this exception is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e);
        } finally {
            typing = false;
        }
    }

    /** Writes the template shown to an EPS file with the labels chosen. */
    private void exportEps() {
        Template template = canvas.template;
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(this);
        PsOptions options = Main.psOpt;
        // Filled from the shared options. The dialog edits this array in place, and its order
        // matches the six names passed with it.
        boolean[] shownLabels = {options.stateName, options.invariant, options.select, options.guard,
            options.synchronisation, options.assignment};
        if (template == null || !CheckDialog.show(frame, "Labels to Export",
            new String[] {"Names", "Invariants", "Selects", "Guards", "Syncs", "Assigns"}, shownLabels)) {
            return;
        }
        // The choices are written back to Main.psOpt, so the next export starts from them.
        options.stateName = shownLabels[0];
        options.invariant = shownLabels[1];
        options.select = shownLabels[2];
        options.guard = shownLabels[3];
        options.synchronisation = shownLabels[4];
        options.assignment = shownLabels[5];
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export to EPS");
        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // try-with-resources closes the file even when writing fails. Any failure is reported by
        // its message and does not propagate.
        try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
            template.accept(new PostscriptWriter(out, String.valueOf(document.getValue("name"))));
        } catch (Exception e) {
            Main.infoError.show(e.getMessage());
        }
    }

    public final void cut() {
        // A null event is passed; the clipboard actions are run directly.
        clipboard.cutAction.actionPerformed(null);
    }

    public final void paste() {
        clipboard.pasteAction.actionPerformed(null);
    }

    public final void selectAll() {
        // Only text components and TextEditorComponent support select all; any other focused
        // component is ignored.
        Component focused = ClipboardActionsProvider.getFocusedComponent(clipboard);
        if (focused instanceof JTextComponent) {
            ((JTextComponent) focused).selectAll();
        } else if (focused instanceof TextEditorComponent) {
            ((TextEditorComponent) focused).selectAll();
        }
    }

    @Override
    public final void zoom(double zoom) {
        canvas.setZoom(zoom);
    }

    @Override
    public final void zoomIn() {
        // zoomIn and zoomOut use the same factor, so each undoes the other: 1.0 goes to 1.25, then
        // back to 1.0, up to floating-point error.
        canvas.setZoom(canvas.zoom * 1.25);
    }

    @Override
    public final void zoomOut() {
        canvas.setZoom(canvas.zoom / 1.25);
    }

    @Override
    public final void zoomToFit() {
        // The fit is computed for the visible part of the scroll pane, not for the whole canvas.
        canvas.setZoom(canvas.getZoomToFit(canvasPane.getViewport().getExtentSize()));
    }

    /** Draws the template again, its size measured anew. */
    @Override
    public final void refresh() {
        // Setting the same template again makes the canvas rebuild its drawing and size.
        canvas.setTemplate(canvas.template);
    }

    /** Stops what a tool of the canvas was doing. */
    @Override
    public final void clear() {
        // Resetting the current tool cancels any unfinished move, location or edge.
        canvas.tool.reset();
    }
}
