package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Generic dialog for a text component.
 */
public final class TextEditDialog extends EditDialog {
	/** Editing text area */
	private JTextArea textArea;

	/** Attribute name */
	private String attribute;
	
	/**
	 * Dialog constructor sets the model parent and the context attribute and initializes
	 * the text area.
	 */
	public TextEditDialog(JFrame parent, Element owner, String title, String attribute) {
		super(parent, owner, title);
		this.attribute = attribute;
		textArea = new JTextArea(4, 30);
		textArea.setCaretColor(Color.black);
		// The text area starts with the attribute's current value.
		textArea.setText(getAttribute(attribute));
		JScrollPane pane = new JScrollPane(textArea,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPanel.add(pane);
		pack();
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Inherited method that fires the command edit.
	 */
	@Override
	public final void confirm() {
		String value;
		ValueHolder edit;
		// Blank or whitespace-only text sets the attribute to null; otherwise the property's
		// errors entry is cleared and the trimmed value stored together as one composite edit.
		if((value = textArea.getText().trim()) != null && value.length() != 0)
			edit = new CompositeRunner(
				new ElementProperty(element.findProperty(attribute), "errors", null),
				new ElementProperty(element, attribute, value)
			);
        else
            edit = new ElementProperty(element, attribute, null);
		getDocument().apply(edit);
        dispose();
	}
}
