/*
 * Shows a modal dialog for editing one element, with OK and Cancel buttons placed in the south
 * region of a bordered content panel whose other regions are left for callers. OK, the Enter key
 * and the OK mnemonic lead to confirm(). Cancel, Escape and the window's close button lead to
 * cancel(). Both dispose the dialog. Helper methods read the element's document, base position and
 * string attributes, and create undo-tracking editors bound to its properties.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class EditDialog extends JDialog {
  public EditDialog(JFrame frame, Element element) {
    this(frame,element,"Edit");
  }

  public EditDialog(JFrame frame, Element element, String title) {
    // The true flag makes the dialog modal, so showing it blocks the caller until the dialog is
    // disposed.
    super(frame,title,true);
    this.element = element;
    JButton okButton = new JButton("OK");
    // An Action is also an ActionListener, so a click runs okAction and thus confirm().
    okButton.addActionListener(okAction);
    JButton cancelbutton = new JButton("Cancel");
    cancelbutton.addActionListener(cancelAction);
    okButton.setMnemonic('o');
    // As the root pane's default button, OK is pressed by Enter from any field that does not
    // consume that key.
    getRootPane().setDefaultButton(okButton);
    // GridLayout gives both buttons the same width with a 5 px gap. Wrapping the grid in a
    // FlowLayout panel keeps it at its preferred size instead of stretched across the south edge.
    JPanel p1 = new JPanel(new GridLayout(1,2,5,5));
    p1.add(okButton);
    p1.add(cancelbutton);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(p1);

    contentPanel.add(buttonPanel,BorderLayout.SOUTH);
    contentPanel.setBorder(new EmptyBorder(5,5,5,5));
    getContentPane().add(contentPanel);
    // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever child has focus. The action object itself
    // is the binding key, and the next line maps that same object in the ActionMap.
    contentPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke("ESCAPE"),cancelAction);
    contentPanel.getActionMap().put(cancelAction,cancelAction);
    addWindowListener(new WindowAdapter() {
        @Override
        public final void windowClosing(WindowEvent event) {
          cancel();
        }
      });
    // Without DO_NOTHING_ON_CLOSE Swing would hide the window itself. This way the windowClosing
    // listener above, and so cancel(), is the only close path.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  /**
   * Not final, unlike cancel(), so a subclass can override confirm() to do work before disposing.
   */
  public void confirm() {
    dispose();
  }

  public final void cancel() {
    dispose();
  }

  public final Document getDocument() {
    return element.getDocument();
  }

  public int getBaseX() {
    return element.getX();
  }

  public int getBaseY() {
    return element.getY();
  }

  /**
   * A missing value gives "". A value that is not a String throws ClassCastException.
   */
  public final String getAttribute(String key) {
    Object o = element.getValue(key);
    if (o==null) {
      return "";
    }
    return (String)o;
  }

  public final UndoTracker createField(String name, boolean editable) {
    return new ElementProperty(element,name,editable);
  }

  /**
   * An empty message is treated as no message. x and y are offsets from the element's base
   * position. When the element has the label itself, its "errors" property is cleared too, and
   * both edits are combined into one.
   */
  public final UndoTracker createErrorField(String name, String message, int x, int y) {
    // For example, with a base position of (100, 40) and offsets (5, 10), the editor is placed at
    // (105, 50).
    if (message.length()==0) {
      message=null;
    }
    x+=getBaseX();
    y+=getBaseY();
    ElementRef elementref=element.getLocalProperty(name);
    if (elementref==null) {
      return new TextFieldEditor(element,name,message,x,y);
    }
    else {
      // The composite is built with the "errors" reset first and the text field editor second.
      return new CompositeRunner(new ElementProperty(elementref,"errors",null),new TextFieldEditor(element,name,message,x,y));
    }
  }

  /**
   * Text components normally consume Tab. This makes Tab and Shift+Tab move focus, and binds
   * Ctrl+Tab to "insert-tab" so a literal tab can still be typed.
   */
  public static void enableTabNavigation(JComponent textarea) {
    // The set is copied because the one returned by getFocusTraversalKeys cannot be modified.
    Set set=new HashSet(textarea.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
    set.add(KeyStroke.getKeyStroke("TAB"));
    // Ctrl+Tab is taken out of the traversal keys so it reaches the input map binding below
    // instead of moving focus.
    set.remove(KeyStroke.getKeyStroke("control TAB"));
    textarea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,set);
    set=new HashSet(textarea.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
    set.add(KeyStroke.getKeyStroke("shift TAB"));
    textarea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,set);
    textarea.getInputMap().put(KeyStroke.getKeyStroke("control TAB"),"insert-tab");
  }

  public Element element;
  public JPanel contentPanel = new JPanel(new BorderLayout());

  /**
   * Field initializers run right after super() and before the constructor body, so both actions
   * already exist when the constructor registers them.
   */
  private Action okAction = new AbstractAction("ok") {
    public final void actionPerformed(ActionEvent actionevent) {
      confirm();
    }
  };

  private Action cancelAction = new AbstractAction("cancel") {
    public final void actionPerformed(ActionEvent actionevent) {
      cancel();
    }
  };
}
