/*
 * Computes a bounding rectangle for a template by widening four running extremes. It starts from
 * each location and edge position, then adds room for their text labels. visitTemplate makes two
 * passes, one forwarding only locations and one forwarding only edges, into visitLocation and
 * visitEdge. Each location adds its own point and its name and invariant labels. Each edge adds
 * its endpoints, its nails and its four labels. getBounds reads the extremes afterwards, so it
 * gives a meaningful result only once something has been visited.
 */
package unnamed;

import com.talvitec.model.core2.Element;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * Computes the bounding box of a document.
 */
public final class BoundsCalculator extends ElementVisitor {

	/**
	 * X coordinate of left edge of bounding box
	 */
	private double minX;
	/**
	 * Y coordinate of top edge of bounding box
	 */
	private double minY;
	/**
	 * X coordinate of right edge of bounding box
	 */
	private double maxX;
	/**
	 * Y coordinate of bottom edge of bounding box
	 */
	private double maxY;
	/**
	 * The formatter applied to label text before measuring; the formatted length, not the raw
	 * text, drives the width estimate.
	 */
	private LabelFormatter measurer;

	public BoundsCalculator() {
		this(new IdentityStringMapper());
	}

	/**
	 * Creates a new BoundsCalculator and sets the formatter that is applied
	 * to label text before its size is measured.
	 * 
	 * @param measurer
	 *            Formatter applied to label text before measuring size.
	 */
	private BoundsCalculator(LabelFormatter measurer) {
		this.measurer = measurer;
		// Opposite infinities make the first coordinate seen always replace each extreme; with
		// nothing visited, getBounds gets negative infinite width and height.
		this.minX = Double.POSITIVE_INFINITY;
		this.minY = Double.POSITIVE_INFINITY;
		this.maxX = Double.NEGATIVE_INFINITY;
		this.maxY = Double.NEGATIVE_INFINITY;
	}

	private void addLabelBounds(ElementRef property, boolean name)
			throws IOException {
		// If the formatted text is empty, the label adds nothing to the bounds.
		String s = measurer.apply(property.value.toString());
		if (s.length() > 0) {
			int x = (Integer) property.getValue("x");
			int y = (Integer) property.getValue("y");
			if (this.minX > x + 8) {
				this.minX = x + 8;
			}
			if (this.minY > y + 8) {
				this.minY = y + 8;
			}
			if (this.maxX < x)
				this.maxX = x;
			if (this.maxY < y)
				this.maxY = y;
			// i is the index of the current line within the label and sets its vertical offset;
			// start is the offset in s just after the last newline consumed.
			int i = 0;
			int start = 0;
			// Each line of the label is measured separately, 18 units apart
			for (;;) {
				// Empty lines are skipped but still advance i; for "a\n\nbc", "a" is measured at y
				// and "bc" at y + 36.
				if (s.substring(start).indexOf("\n") != -1) {
					int end = start + s.substring(start).indexOf("\n");
					String next;
					if ((next = s.substring(start, end)).length() > 0) {
						double x1;
						if (name) {
							x1 = x + estimateNameWidth(next);
						} else {
							x1 = x + estimateWidth(next);
						}
						if (this.maxX < x1)
							this.maxX = x1;
						double y1 = y + i * 18.0;

						if (this.maxY < y1)
							this.maxY = y1;
					}
					i++;
					start = end + 1;
				} else {
					break;
				}
			}
			// Measures the text after the last newline, or the whole string when it has no
			// newline.
			String next;
			if ((next = s.substring(start)).length() > 0) {
				double x1;
				if (name) {
					x1 = x + estimateNameWidth(next);
				} else {
					x1 = x + estimateWidth(next);
				}
				if (this.maxX < x1)
					this.maxX = x1;
				double y1 = y + i * 18.0;

				if (this.maxY < y1)
					this.maxY = y1;
			}
		}
	}

	/**
	 * Width grows linearly with character count and is rounded up; 3 characters give ceil(35.03112
	 * - 10.60896) = ceil(24.42216) = 25.
	 */
	private static double estimateWidth(String s) {
		return Math.ceil(s.length() * 11.67704 - 10.60896);
	}
	
	private static double estimateNameWidth(String s) {
		return Math.ceil(s.length() * 11.67704 - 10.60896);
	}
	
	/**
	 * d is the half-extent padded around the point on the left, top and right; x = 100 with d =
	 * 4.5 pulls minX to at most 95.5 and maxX to at least 104.5.
	 */
	private void addElementBounds(Element element, double d) {
		final int x = ((Integer) element.getValue("x")).intValue();
		final int y = ((Integer) element.getValue("y")).intValue();
		if (this.minX > x - d) {
			this.minX = x - d;
		}
		if (this.minY > y - d) {
			this.minY = y - d;
		}
		if (this.maxX < x + d) {
			this.maxX = x + d;
		}
		if (this.maxY < y - 5) {
			this.maxY = y - 5;
		}
	}

	/**
	 * Endpoints get 4.5 units of padding and each nail gets 2; nails are walked through the
	 * firstChild/next chain until it ends in null.
	 */
	private void addTransitionBounds(Edge edge) {
		addElementBounds(edge.source, 4.5);
		NodeElement nail = edge.firstChild;
		for (; nail != null; nail = nail.next) {
			addElementBounds(nail, 2);
		}
		addElementBounds(edge.target, 4.5);
	}

	/**
	 * Each anonymous visitor overrides a single callback and forwards it to this calculator; since
	 * only minima and maxima are kept, the order of the two passes does not change the result.
	 */
	@Override
	public final void visitTemplate(Template template) throws Exception {
		template.accept(new ElementVisitor() {
			@Override
			public final void visitLocation(Location location) throws Exception {
				BoundsCalculator.this.visitLocation(location);
			}
		});
		template.accept(new ElementVisitor() {
			@Override
			public final void visitEdge(Edge edge) throws Exception {
				BoundsCalculator.this.visitEdge(edge);
			}
		});
	}

	/**
	 * Location labels are measured with estimateNameWidth; edge labels use estimateWidth.
	 */
	@Override
	public final void visitLocation(Location location) throws Exception {
		final int x = ((Integer) location.getValue("x")).intValue();
		final int y = ((Integer) location.getValue("y")).intValue();
		if (this.minX > x)
			this.minX = x;
		if (this.minY > y)
			this.minY = y;
		if (this.maxX < x)
			this.maxX = x;
		if (this.maxY < y - 2) {
			this.maxY = y - 2;
		}
		addLabelBounds(location.findProperty("name"), true);
		addLabelBounds(location.findProperty("invariant"), true);
	}

	@Override
	public final void visitEdge(Edge edge) throws Exception {
		addTransitionBounds(edge);
		addLabelBounds(edge.findProperty("select"), false);
		addLabelBounds(edge.findProperty("guard"), false);
		addLabelBounds(edge.findProperty("synchronisation"), false);
		addLabelBounds(edge.findProperty("assignment"), false);
	}

	/**
	 * The height gets 5 extra units beyond maxY - minY; the width is the plain difference.
	 */
	public final Rectangle2D getBounds() {
		return new Rectangle2D.Double(this.minX, this.minY, this.maxX
				- this.minX, this.maxY - this.minY + 5);
	}

}
