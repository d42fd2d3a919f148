/*
 * Builds the main window for one system: a frame holding editor, simulator and verifier tabs,
 * menus built from resource strings over a table of named actions, and an engine configured from
 * Main's settings. The action classes reach its parts through the static accessors. openFile
 * installs a document, clears its file, wires the window title to the document's name and enables
 * the model actions. The inner chooser saves the document, picking the writer by file suffix.
 * Engine tasks run on threads of their own, and problem marks and errors are queued back to the
 * event thread.
 */
package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.gui.editor.SystemEditor;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.gui.verifier.Verifier;
import com.talvitec.model.core2.Document;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

import unnamed.DocumentParser;
import unnamed.ElementListenerBase;
import unnamed.ElementRef;
import unnamed.EngineTask;
import unnamed.ExtensionFileFilter;
import unnamed.EngineException;
import unnamed.PlainSystemLoader;
import unnamed.PlainWriter;
import unnamed.StringSuffixUtil;
import unnamed.SyntaxChecker;
import unnamed.SystemModel;
import unnamed.VerifierProcess;
import unnamed.XmlWriter;

/**
 * The main window: the editor, simulator and verifier tabs of one system, its menus, and the
 * engine that checks it.
 */
public class SystemInspector extends javax.swing.JFrame {
    /**
     * Set in the constructor to a ReportingEngine, which reports start and stop in the verifier
     * tab; every task started by runTask is given this engine.
     */
    public Engine engine;
    public SystemEditor editor = new SystemEditor();
    public Simulator simulator = new Simulator();
    public Verifier verifier = new Verifier();
    /** The open system, or null. Its undo history is the window's editor. */
    public Document document;
    /** The file the open system was last opened from or saved to, or null. */
    private File file;

    /**
     * Zoom, refresh and the tab listener all act on this tab. It starts as the editor to match tab
     * index 0, and TabSwitcher replaces it through switchTo.
     */
    private Tab diagramTab = editor;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private FileDialog fileDialog = new FileDialog(new ExtensionFileFilter("xml", "Systems (*.xml)"));
    private FileDialog importDialog = new FileDialog(new ExtensionFileFilter("ta,xta", "Textual systems (*.ta, *.xta)"));
    private HelpBroker helpBroker;
    /**
     * Keyed by the same names the menu resources use, such as "open" or "zoom25"; the enable
     * helpers look actions up by these names too.
     */
    private Map<String, Action> actions = new HashMap<>();
    private ElementListenerBase titleListener = new TitleListener(this);
    /** Keeps the zoom actions in step with what the current tab can do. */
    private PropertyChangeListener tabListener = event -> {
        // The listener sits only on the current diagram tab, so property changes on hidden tabs
        // leave the zoom actions alone.
        setZoomEnabled(diagramTab.canZoom);
        setZoomToFitEnabled(diagramTab.canZoomToFit);
    };

    /**
     * Order matters: the actions must be in the map before the menus look them up, and the tab
     * listener goes on the editor because diagramTab starts there.
     */
    public SystemInspector() throws IOException, EngineException {
        super("TALVITEC");
        engine = new ReportingEngine(this);
        engine.setCommand(Main.enginePath + Main.engineName);
        engine.setHost(Main.serverHost);
        engine.setPort(Main.serverPort);
        // serverOnly is tested first: with both flags set the mode is socket, with only nativeOnly
        // it is process, and with neither it is both.
        engine.setMode(Main.serverOnly ? VerifierProcess.MODE_SOCKET
                : Main.nativeOnly ? VerifierProcess.MODE_PROCESS : VerifierProcess.MODE_BOTH);

        // Alternating key and action, read in pairs by the loop below; an odd length would make
        // the read of named[i + 1] run past the end.
        Object[] named = {"open", new OpenAction(this), "import", new ImportAction(this),
            "save", new SaveAction(this), "close", new CloseAction(this), "exit", new ExitAction(this),
            "undo", new UndoAction(this), "redo", new RedoAction(this), "cut", new CutAction(this),
            "paste", new PasteAction(this), "selectAll", new SelectAllAction(this), "convert", new ConvertSystemAction(this),
            "zoom25", new Zoom25Action(this), "zoom50", new Zoom50Action(this), "zoom63", new Zoom63Action(this),
            "zoom75", new Zoom75Action(this), "zoom100", new Zoom100Action(this), "zoom150", new Zoom150Action(this),
            "zoom200", new Zoom200Action(this), "zoomIn", new ZoomInAction(this), "zoomOut", new ZoomOutAction(this),
            "zoomToFit", new ZoomToFitAction(this), "refresh", new RefreshAction(this), "reload", new ReloadAction(this),
            "stopEngine", new StopEngineAction(this), "help", new HelpAction(this), "about", new AboutAction(this)};
        for (int i = 0; i < named.length; i += 2) {
            actions.put((String) named[i], (Action) named[i + 1]);
        }
        JMenuBar menuBar = new JMenuBar();
        // The "menubar" resource names the menus, split on single spaces, and each menu's own
        // resource names its item keys, where "-" becomes a separator.
        for (String menuKey : Main.getResourceString("menubar").split(" ")) {
            JMenu menu = menuBar.add(new JMenu(Main.getResourceString(menuKey + Main.labelSuffix)));
            menu.setMnemonic(Main.getResourceString(menuKey + Main.mnemonicSuffix).charAt(0));
            for (String key : Main.getResourceString(menuKey).split(" ")) {
                if (key.equals("-")) {
                    menu.addSeparator();
                    continue;
                }
                JMenuItem item = menu.add(actions.get(key));
                item.setText(Main.getResourceString(key + Main.labelSuffix));
                // charAt(0) throws StringIndexOutOfBoundsException if a mnemonic resource is
                // empty.
                item.setMnemonic(Main.getResourceString(key + Main.mnemonicSuffix).charAt(0));
                item.setToolTipText(Main.getResourceString(key + Main.tipSuffix));
            }
        }
        setJMenuBar(menuBar);

        // The order of these tabs must match TabSwitcher's indices: 0 editor, 1 simulator, 2
        // verifier.
        tabbedPane.addTab("Editor", editor);
        tabbedPane.addTab("Simulator", simulator);
        tabbedPane.addTab("Verifier", verifier);
        tabbedPane.addChangeListener(new TabSwitcher(this));
        diagramTab.addPropertyChangeListener(tabListener);
        getContentPane().add(tabbedPane);
        // The frame never closes by itself; WindowCloser routes the close to closeWindow, which
        // may keep the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloser(this));
        setSize(1024, 768);
        setLocationRelativeTo(null);
        setModelActionsEnabled(false);
        setVisible(true);
    }

    /**
     * Opens a model file; the file is where Save writes it back. A file that cannot be read is
     * reported and the open system stays, or the new system when there is none.
     */
    public final void openDocument(URL url) {
        File file = new File(url.getPath());
        try {
            Document opened = new DocumentParser().parse(url);
            opened.setProperty("name", file.getName());
            openFile(opened);
            // Must come after openFile, which clears the file; set earlier, it would be lost, and
            // the next save would ask for a file.
            this.file = file;
        } catch (Exception e) {
            // A parse failure lands here before openFile runs, so document and file keep their old
            // values.
            Main.infoError.show(e.getMessage());
            if (document == null) {
                closeSystem();
            }
        }
    }

    public final void newDocument() throws Exception {
        // The default system comes from the class path; any failure goes to the caller, and
        // closeSystem shows it as a message.
        openFile(new DocumentParser().parse(ClassLoader.getSystemResource(Main.DEFAULT_NEW_SYSTEM)));
    }

    /** Opens the system with no file yet, as an import does. */
    public final void openFile(Document opened) {
        document = opened;
        file = null;
        // A document with no name gets an empty one, so there is a reference to listen on; an
        // empty name gives the bare application title, or Untitled on Mac OS X.
        ElementRef name = opened.hasProperty("name") ? opened.getLocalProperty("name") : opened.setProperty("name", "");
        name.addListener(titleListener);
        // Called once directly, so the title matches the new name without waiting for a change.
        titleListener.onPropertyChanged(name, null, name.value);
        editor.setDocument(opened);
        setModelActionsEnabled(true);
    }

    /** Leaves the new system in the window, as a start without a file does. */
    public final void closeSystem() {
        try {
            newDocument();
        } catch (Exception e) {
            Main.infoError.show(e.getMessage());
        }
    }

    private void setModelActionsEnabled(boolean enabled) {
        for (String key : new String[] {"save", "close", "undo", "redo", "convert"}) {
            actions.get(key).setEnabled(enabled);
        }
    }

    public final void setZoomEnabled(boolean enabled) {
        // Nine zoom actions share one flag; zoom to fit has its own because tabs report
        // canZoomToFit apart from canZoom.
        for (String key : new String[] {"zoom25", "zoom50", "zoom63", "zoom75", "zoom100", "zoom150", "zoom200", "zoomIn", "zoomOut"}) {
            actions.get(key).setEnabled(enabled);
        }
    }

    public final void setZoomToFitEnabled(boolean enabled) {
        actions.get("zoomToFit").setEnabled(enabled);
    }

    /**
     * Reads a system in the textual format, as File > Import does.
     */
    public final PlainSystemLoader getSystemLoader() {
        return new PlainSystemLoader();
    }

    /**
     * Loads the system into the engine and marks the problems it finds on the elements.
     */
    public final SystemModel getSystemFor(Document system) throws EngineException, IOException {
        Vector problems = new Vector();
        SystemModel model = engine.loadSystem(system, problems);
        // Marks are applied on the event thread whichever thread calls this, and the model is
        // returned before they appear.
        EventQueue.invokeLater(() -> SyntaxChecker.markProblems(system, problems));
        return model;
    }

    public final SystemModel getSystem() throws EngineException, IOException {
        return getSystemFor(document);
    }

    /**
     * Runs the task on a thread of its own; a failure is reported on the event thread.
     */
    public final void runTask(EngineTask task) {
        // Each call starts a new thread, so two tasks can use the engine at the same time.
        new Thread(new TaskRunner(this, task)).start();
    }

    public static boolean hasModel(SystemInspector inspector) {
        return inspector.document != null;
    }

    public static Document getDocument(SystemInspector inspector) {
        return inspector.document;
    }

    public static Engine getEngine(SystemInspector inspector) {
        return inspector.engine;
    }

    public static SystemEditor getEditorTab(SystemInspector inspector) {
        return inspector.editor;
    }

    public static Simulator getSimulatorTab(SystemInspector inspector) {
        return inspector.simulator;
    }

    public static Verifier getVerifierTab(SystemInspector inspector) {
        return inspector.verifier;
    }

    public static Tab getDiagramTab(SystemInspector inspector) {
        return inspector.diagramTab;
    }

    public static JTabbedPane getTabbedPane(SystemInspector inspector) {
        return inspector.tabbedPane;
    }

    public static PropertyChangeListener getTabListener(SystemInspector inspector) {
        return inspector.tabListener;
    }

    public static FileDialog getFileDialog(SystemInspector inspector) {
        return inspector.fileDialog;
    }

    public static FileDialog getImportDialog(SystemInspector inspector) {
        return inspector.importDialog;
    }

    public static void switchTo(SystemInspector inspector, Tab tab) {
        // This only replaces the field; TabSwitcher moves the tab listener and refreshes the tab
        // around this call.
        inspector.diagramTab = tab;
    }

    public static void updateSimulator(SystemInspector inspector) {
        inspector.simulator.upload();
    }

    /**
     * Has the engine check the system, or with reload load it into the simulator again, which
     * checks it too; both actions pass false as the second flag.
     */
    public static void refreshView(SystemInspector inspector, boolean reload, boolean unused) {
        // With a model, reload true reloads the simulator and false runs a SyntaxChecker on its
        // own thread. Without a model neither happens, but the tab is still refreshed.
        if (reload && hasModel(inspector)) {
            inspector.simulator.reload();
        } else if (hasModel(inspector)) {
            inspector.runTask(new SyntaxChecker(inspector.document));
        }
        inspector.diagramTab.refresh();
    }

    public static void resetView(SystemInspector inspector) {
        inspector.diagramTab.refresh();
    }

    public static void saveModel(SystemInspector inspector) {
        inspector.fileDialog.save();
    }

    public static void closeWindow(SystemInspector inspector) {
        // With a model whose verifier refuses to close, nothing happens and the window stays;
        // otherwise the engine is stopped before the JVM exits.
        if (!hasModel(inspector) || inspector.verifier.canClose()) {
            inspector.engine.stopEngine();
            System.exit(0);
        }
    }

    public static void showAbout(SystemInspector inspector) {
        JOptionPane.showMessageDialog(inspector, Main.getVersionString(), "About", JOptionPane.INFORMATION_MESSAGE);
    }

    public static HelpBroker getHelpBroker(SystemInspector inspector) {
        // Built once and cached; if creation fails the field stays null, so each later call tries
        // again and throws again.
        if (inspector.helpBroker == null) {
            try {
                URL url = HelpSet.findHelpSet(null, "com/talvitec/resource/help/help.hs");
                inspector.helpBroker = new HelpSet(null, url).createHelpBroker();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return inspector.helpBroker;
    }

    /**
     * A file chooser for one kind of file that also saves the open system to its file.
     */
    public final class FileDialog extends JFileChooser {
        FileDialog(final ExtensionFileFilter filter) {
            setFileFilter(new FileFilter() {
                public boolean accept(File file) {
                    return filter.acceptFile(file);
                }

                public String getDescription() {
                    return filter.description;
                }
            });
        }

        public final boolean showDialog(String title) {
            return showDialog(SystemInspector.this, title) == APPROVE_OPTION;
        }

        public final String getFilePath() {
            // Call only after showDialog returned true; with no file chosen, getSelectedFile is
            // null and this throws NullPointerException.
            return getSelectedFile().getPath();
        }

        /**
         * Writes the system to its file, asking for one first if it has none; the chosen file
         * becomes the system's once it is written.
         */
        public final void save() {
            // A system that already has a file is written without asking; with no file and a
            // cancelled dialog, nothing is written.
            if (file == null && !showDialog("Save System")) {
                return;
            }
            File target = file == null ? getSelectedFile() : file;
            String name = target.getName();
            try (OutputStream out = new FileOutputStream(target)) {
                // Case is ignored: model.XTA or model.ta gets PlainWriter, and model.xml or any
                // other name gets XmlWriter.
                if (StringSuffixUtil.endsWithIgnoreCase(name, ".ta") || StringSuffixUtil.endsWithIgnoreCase(name, ".xta")) {
                    document.accept(new PlainWriter(out));
                } else {
                    document.write(new XmlWriter(out));
                }
                // Reached only when writing succeeded, so a failed write keeps the old file and
                // name and is shown as a message; the stream is closed either way.
                document.setProperty("name", name);
                file = target;
            } catch (Exception e) {
                Main.infoError.show(e.getMessage());
            }
        }
    }
}
