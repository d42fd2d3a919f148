package com.talvitec.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Drives the program's window as a user does: it starts through Main, and menu items are clicked.
 */
public class WindowTest {
    /** Starts the program with the arguments and returns its new window once its system is open. */
    public static SystemInspector start(String... args) throws Exception {
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Main.main(args);
        return waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof SystemInspector && !before.contains(frame) && Main.infoError != null
                        && SystemInspector.hasModel((SystemInspector) frame)) {
                    return (SystemInspector) frame;
                }
            }
            return null;
        });
    }

    /** Polls the condition on the event thread until it gives a value, for up to 20 seconds. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            T value = onEventThread(condition);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static <T> T onEventThread(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Clicks the item with that text somewhere in the container; modal dialogs it opens may stay open. */
    public static void click(Container container, String text) throws Exception {
        AbstractButton button = onEventThread(() -> find(container, AbstractButton.class, text));
        EventQueue.invokeLater(button::doClick);
    }

    public static <T extends Component> T find(Container container, Class<T> type, String text) {
        Component[] children = container instanceof javax.swing.JMenu
                ? ((javax.swing.JMenu) container).getMenuComponents() : container.getComponents();
        for (Component child : children) {
            if (type.isInstance(child) && (text == null || (child instanceof AbstractButton
                    && text.equals(((AbstractButton) child).getText())))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a visible dialog with that title. */
    public static JDialog dialog(String title) throws Exception {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    /** Picks the file in the file chooser of the dialog with that title. */
    public static void choose(String title, java.io.File file) throws Exception {
        javax.swing.JFileChooser chooser = find(dialog(title), javax.swing.JFileChooser.class, null);
        EventQueue.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** The message of a JOptionPane dialog. */
    public static String message(JDialog dialog) throws Exception {
        return onEventThread(() -> String.valueOf(find(dialog.getContentPane(), JOptionPane.class, null).getMessage()));
    }
}
