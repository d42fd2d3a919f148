/*
 * Keeps one selected element and reports only that element as highlighted, asking the owner to
 * repaint its entry when the selection changes.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class SelectionHighlighter extends EdgeDrawer {
	private Element selectedElement;

	public SelectionHighlighter(int i) {
		super(i, -1, -1, -1, -1, -1, -1, -1);
	}

	@Override
	public final boolean isHighlighted(Element edge) {
		if (edge == selectedElement) {
			return true;
		}
		return false;
	}

	private void refresh() {
		if (selectedElement != null) {
			PointTable located = findTable(selectedElement);
			if (located != null) {
				owner.repaint(located.indexOf(selectedElement, group));
			}
		}
	}

	public final void setSelectedElement(Element Element) {
		if (selectedElement != Element) {
			// The refresh before the assignment repaints the old selection and the one after it
			// repaints the new one; setting the same element again does nothing.
			refresh();
			selectedElement = Element;
			refresh();
		}
	}
}
