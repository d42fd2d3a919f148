package unnamed;

/**
 * A text component that the clipboard actions of the Edit menu work on.
 */
public interface TextEditorComponent {
    void cut();

    void copy();

    void paste();

    void replaceSelection(String text);

    void selectAll();
}
