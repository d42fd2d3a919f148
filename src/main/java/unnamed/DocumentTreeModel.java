/*
 * Adapts a document held in an ObservablePointer to Swing's TreeModel. rebuildTree stores each
 * node's children as a Vector in its '#tree.children' property, and the query methods read only
 * that property, so a node without it is a leaf. Listeners attached through the document's
 * registry rebuild the whole tree on insertions and removals, and send a nodes-changed event when
 * a property changes. When the pointer's document changes, changeDocument moves these listeners
 * and rebuilds.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.util.ObservablePointer;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class DocumentTreeModel implements TreeModel {
  private EventListenerList listeners = new EventListenerList();

  private ObservablePointer
    documentPointer,
    selectionPointer;

  /**
   * For each entry the registry visit reports, listens to the element for insertions and removals
   * and to its named property for value changes.
   */
  public Visitor attachListener = new LabelVisitor() {
    @Override
    public final void visitChild(Element e, String prop) {
      e.addListener(documentListener);
      e.findProperty(prop).addListener(elementListener);
    }
  };

  /**
   * Removes the same two listeners that attachListener adds.
   */
  public Visitor detachListener = new LabelVisitor() {
    @Override
    public final void visitChild(Element e, String prop) {
      e.removeListener(documentListener);
      e.findProperty(prop).removeListener(elementListener);
    }
  };

  private EventListener documentListener = new ElementListenerBase() {
    @Override
    public final void onAdded(NodeElement parent, NodeElement child) {
      // keep the selection across the rebuild after an insertion:
      Object sel = selectionPointer.value;
      rebuildTree((Document)documentPointer.value);
      selectionPointer.setValue(sel);
    }
    @Override
    public final void onRemoved(NodeElement parent) {
      // Unlike an insertion, a removal rebuilds without restoring the earlier selection.
      rebuildTree((Document)documentPointer.value);
    }
  };

  private EventListener elementListener = new ElementListenerBase() {
    @Override
    public final void onPropertyChanged(ElementRef e, Object oldValue, Object newValue) {
      // The changed property belongs to the leaf, and the leaf's owner is the parent named in the
      // event, with its owners up to the root. The index is -1 if the parent's children do not
      // list the leaf.
      Element leaf = e.owner;
      Element parent = leaf.owner;
      Vector owners = new Vector();
      // Prepends each owner so the path runs from the root down to the parent, in the order
      // TreePath expects.
      for (Element node = parent; node != null; node = node.owner) owners.add(0, node);
      TreePath path = new TreePath(owners.toArray());

      Object[] leafv = new Object[1]; leafv[0] = leaf;
      int[] indices = new int[1];
      indices[0] = DocumentTreeModel.this.getIndexOfChild(parent, leaf);
      // generate an event.
      TreeModelEvent event = new TreeModelEvent(
        this, path, indices, leafv);

      fireNodesChanged(event);
    }
  };

  public DocumentTreeModel(ObservablePointer documentPointer, ObservablePointer selectionPointer) {
  	this.documentPointer = documentPointer;
  	this.selectionPointer = selectionPointer;
    documentPointer.addObserver(new Observer() {
      public final void update(Observable observable, Object obj) {
        changeDocument((Document)obj);
      }
    });

    // Passing null skips the detach step; this call attaches listeners to, and builds the tree
    // for, the document the pointer already holds, if any.
    changeDocument(null);
  }

  private void rebuildTree(final Document document) {
    try {
      document.visit(new ElementVisitor() {
        // Creates a missing property with an empty string, so the tree has a node to show for it.
        private static ElementRef getOrAddProperty(Element e, String name) {
          ElementRef p = e.getLocalProperty(name);
          if (p == null) p = e.setProperty(name, "");
          return p;
        }

        @Override
        public final void visitDocument(Document d) throws Exception {
          Vector children = new Vector();

          // A document's children are its declaration property, then its child nodes in list
          // order, then its system property.
          children.add(getOrAddProperty(d, "declaration"));
				
          for (NodeElement n = d.firstChild; n != null; n = n.next) children.add(n);

          children.add(getOrAddProperty(d, "system"));

          d.setProperty("#tree.children", children);
          super.visitDocument(d);
        }

        @Override
        public final void visitTemplate(Template t) throws Exception {
          Vector children = new Vector();

          // A template lists only its declaration property, and unlike visitDocument this override
          // does not call the base visitor.
          children.add(getOrAddProperty(t, "declaration"));

          t.setProperty("#tree.children", children);
        }
      });

      // The whole tree below the root has changed.
      fireStructureChanged(new TreeModelEvent(
        this, new TreePath(getRoot())));
    } catch (Throwable thrown) {
      // rethrow never returns normally; the throw keyword only lets the method end here under
      // Java's reachability rules.
      throw rethrow(thrown);
    }
  }

  private void changeDocument(Document d) {
    // The argument is detached first, and the attach goes to whatever the pointer holds now; when
    // both are the same document, it ends with listeners attached.
    if (d != null) d.registry.visit(detachListener);
    if ((d = (Document)documentPointer.value) != null) {
      d.registry.visit(attachListener);
      rebuildTree(d);
    }
  }

  /**
   * Null when the pointer holds no document.
   */
  public final Object getRoot() { return documentPointer.value; }

  private static Vector childrenOf(Object node) {
    return (Vector)((Element)node).getValue("#tree.children");
  }

  /**
   * A node is a leaf exactly when it has no '#tree.children' value; an empty Vector still makes it
   * a branch.
   */
  public final boolean isLeaf(Object node) {
    return childrenOf(node) == null;
  }

  public final int getChildCount(Object parent) {
    Vector children = childrenOf(parent);
    return children == null ? 0 : children.size();
  }

  public final Object getChild(Object p, int id) {
    return childrenOf(p).get(id);
  }

  public final int getIndexOfChild(Object parent, Object child) {
    return childrenOf(parent).indexOf(child);
  }

  /**
   * Only templates are renamed, by storing the edited text in their 'name' property; edits on
   * other nodes are ignored.
   */
  public final void valueForPathChanged(TreePath path, Object newValue) {
    Object node = path.getLastPathComponent();
    if (node instanceof Template)
    ((Template)node).setProperty("name", newValue.toString());
  }

  public final void addTreeModelListener(TreeModelListener listener) {
    listeners.add(TreeModelListener.class, listener);
  }

  public final void removeTreeModelListener(TreeModelListener listener) {
    listeners.remove(TreeModelListener.class, listener);
  }

  private void fireNodesChanged(TreeModelEvent event) {
    if (listeners != null) {
      Object[] list = listeners.getListenerList();
      // EventListenerList stores class and listener in pairs, so the walk steps by two from the
      // end and notifies the most recently added listener first.
      for (int i = list.length - 2; i >= 0; i -= 2)
      if (list[i] == TreeModelListener.class)
      ((TreeModelListener) list[i + 1]).treeNodesChanged(event);
    }
  }

  private void fireStructureChanged(TreeModelEvent event) {
    if (listeners != null) {
      Object[] list = listeners.getListenerList();
      for (int i = list.length - 2; i >= 0; i -= 2)
      if (list[i] == TreeModelListener.class)
      ((TreeModelListener) list[i + 1]).treeStructureChanged(event);
    }
  }

  // Passes checked exceptions from the visitor on unchanged.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
