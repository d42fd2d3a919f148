package unnamed;

import com.talvitec.model.core2.Element;

/**
 * Translates all elements of a document: the labels and nails of a location or edge by its
 * position, while a template's own labels stay where they are.
 */

public final class Translator extends ElementVisitor {

	/**
	 * X coordinate of distance to translate
	 */
	private int offsetX;
	/**
	 * Y coordinate of distance to translate
	 */
	private int offsetY;

	/**
	 * Elements lacking either coordinate are left unchanged.
	 */
	private void translateElement(Element property) {
		Integer positionX = (Integer) property.getValue("x");
		Integer positionY = (Integer) property.getValue("y");
		if ((positionX != null) && (positionY != null)) {
			property.setProperty("x", positionX.intValue()
					+ this.offsetX);
			property.setProperty("y", positionY.intValue()
					+ this.offsetY);
		}
	}

	@Override
	public final void visitProperty(ElementRef property) throws Exception {
		translateElement(property);
	}

	@Override
	public final void visitNail(Nail nail) throws Exception {
		translateElement(nail);
	}

	@Override
	public final void visitTemplate(Template template) throws Exception {
		// The template's own labels are visited first, before any location or edge sets an offset.
		this.offsetX = 0;
		this.offsetY = 0;
		super.visitTemplate(template);
	}

	@Override
	public final void visitEdge(Edge edge) throws Exception {
		Location source = edge.source;
		Location target = edge.target;
		Integer sourceX = (Integer) source.getValue("x");
		Integer sourceY = (Integer) source.getValue("y");
		Integer targetX = (Integer) target.getValue("x");
		Integer targetY = (Integer) target.getValue("y");

		// Translate only transitions whose endpoints both have coordinates
		if ((sourceX != null) && (sourceY != null) && (targetX != null)
				&& (targetY != null)) {
			// Children of a transition are shifted by the integer midpoint of its endpoints, e.g.
			// (10 + 15) / 2 = 12. This is set before the super call so anything visited during it
			// uses this offset.
			this.offsetX = (sourceX.intValue() + targetX.intValue()) / 2;
			this.offsetY = (sourceY.intValue() + targetY.intValue()) / 2;
			super.visitEdge(edge);
		}
	}

	@Override
	public final void visitLocation(Location location) throws Exception {
		Integer x = (Integer) location.getValue("x");
		Integer y = (Integer) location.getValue("y");
		if ((x != null) && (y != null)) {
			// Children of a location are shifted by the location's own x and y.
			this.offsetX = x.intValue();
			this.offsetY = y.intValue();
			super.visitLocation(location);
		}
	}
}
