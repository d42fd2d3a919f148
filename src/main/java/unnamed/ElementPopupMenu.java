/*
 * Builds a context menu for one element with a 'Show error(s)' item, a separator, an optional edit
 * item and a delete item, each action item labelled with the given name.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ElementPopupMenu extends JPopupMenu {
	public Element element;
	public ElementPopupMenu(Element e, String name, Action editAction, Action deleteAction) {
		element = e;
		setLabel(name);

		JMenuItem item = new JMenuItem("Show error(s)");
		item.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) { showErrors(); }
		});
		add(item);

		addSeparator();

		// The edit item is added only if editAction is enabled at the moment the menu is built.
		if (editAction.isEnabled()) {
			item = new JMenuItem("Edit " + name);
			item.addActionListener(editAction);
			add(item);
		}

		item = new JMenuItem(deleteAction);
		item.setText("Delete " + name);
		add(item);
	}

	private void showErrors() {
		String msg = "No errors in this item.";

		// Each error becomes one line of the form 'from - to:   message'; a missing or empty list
		// shows the no-errors text.
		Vector<ErrorInfo>
			errors = (Vector<ErrorInfo>)element.getValue("errors");

		if (errors != null && !errors.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			sb.append("Errors:\n");
			Iterator itr = errors.iterator();
			while (itr.hasNext()) {
				ErrorInfo ei = (ErrorInfo)itr.next();
				sb.append(ei.from + " - " + ei.to + ":   " + ei.message + "\n");
			}
			msg = sb.toString();
		}
		Main.showInfoMessage(msg);
	}
}
