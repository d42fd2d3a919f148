/*
 * Shows a document as a Swing tree through DocumentTreeModel and keeps the tree's selection in
 * step with a shared selection pointer. Choosing a node writes it into the pointer. Any change of
 * the pointer comes back through update, which rebuilds the path from the selected element up its
 * owner chain. Only Template nodes can be edited, through a cell editor that shares the tree's
 * renderer.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.util.ObservablePointer;

import java.awt.Component;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class DocumentTree extends JTree implements Observer {
  private ObservablePointer selectionPointer;

  public DocumentTree(final ObservablePointer documentPointer, final ObservablePointer selectionPointer) {
    super(new DocumentTreeModel(documentPointer, selectionPointer));

    DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer() {
      public ImageIcon icon;
      {
        // The icon is looked up with the system class loader; if the resource is missing, the icon
        // stays null and templates are drawn without one.
        URL url =
        ClassLoader.getSystemResource("com/talvitec/resource/images/templateicon.gif");

        icon = (url == null) ? null : new ImageIcon(url);
      }

      public final Component getTreeCellRendererComponent(JTree t, Object valueO, boolean selected,
                                                          boolean expanded, boolean leaf, int row,
                                                          boolean ListHasFocus) {
        Element value = (Element)valueO;
        // The '#tree.label' value names another property, and that property's value is the text
        // shown.
        String label = (value.getValue("#tree.label").toString());
        super.getTreeCellRendererComponent(t, value.getValue(label).toString(),
                                                  selected, expanded, leaf, row, ListHasFocus);
        if (valueO instanceof Template) setIcon(icon);
        return this;
      }
    };

    setCellRenderer(dtcr);

    setCellEditor(new DefaultTreeCellEditor(this, dtcr) {
      public final Component getTreeCellEditorComponent(JTree tree, Object value, boolean sel,
                                         boolean expanded,boolean leaf, int row) {
        // Only templates get an editor component; every other node gets null, which matches
        // isPathEditable.
        if (value instanceof Template) {
          Element element = (Element)value;
          String label = (element.getValue("#tree.label").toString());
          return super.getTreeCellEditorComponent(tree, element.getValue(label).toString(),
                                                  sel, expanded, leaf, row);
        }
        else {
          return null;
        }
      }
    });


    setEditable(true);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setRootVisible(true);
    // When editing is interrupted, for example by selecting another node, the edit is committed
    // instead of dropped, so the model's valueForPathChanged receives it.
    setInvokesStopCellEditing(true);
    expandRow(0);
    putClientProperty("JTree.lineStyle", "Angled");

  	addTreeSelectionListener(new TreeSelectionListener() {
      public final void valueChanged(TreeSelectionEvent e) {
        selectionPointer.setValue(getLastSelectedPathComponent());
      }
    });

    selectionPointer.addObserver(this);
    this.selectionPointer = selectionPointer;
  }
	
	public final void update(Observable observable, Object obj) {
      final Element selection = (Element)selectionPointer.value;

    if (selection != null) {
      // Two passes: first count the elements up to the root, then fill the array from its end so
      // the root lands at index 0. For a selection S owned by A, which is owned by root R, count
      // is 3 and nodes becomes [R, A, S].
      int count = 0;
      Element element = selection;
      while (element != null) {
        count++;
        element = element.owner;
      }

      Object[] nodes = new Object[count];
      element = selection;
      while (--count >= 0) {
        nodes[count] = element;
        element = element.owner;
      }

      setSelectionPath(new TreePath(nodes));
    }
    else {
    	clearSelection();
    }
  }

  public final boolean isPathEditable(TreePath path) {
  	return path.getLastPathComponent() instanceof Template;
  }
}
