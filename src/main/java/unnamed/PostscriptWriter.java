/*
 * Renders one template as a single Encapsulated PostScript page by visiting its elements.
 * visitTemplate drives the work: a BoundsCalculator pass sizes the page, and writeHeader emits the
 * coordinate setup and the PostScript drawing procedures. Separate passes then draw every location
 * and after that every edge, and a trailer and a flush end the page. Locations call the header's
 * vertex and marker procedures, edges become point arrays for the polyline writers, and labels
 * pass through the label formatter and writeTextAt. Model y values are negated on output because
 * the header mirrors the page vertically, and the global Main.psOpt flags choose the palette and
 * which labels appear.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;
import com.talvitec.model.core2.Element;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Visitor writing {@link Element} instances in PostScript.
 */
public final class PostscriptWriter extends ElementVisitor {

    /**
     * Create the PostScript writer without any mapping of the labels.
     * @param os where to write, not <code>null</code>
     * @param systemName the name of the system beeing drawn, not
     *                   <code>null</code>
     */
    public PostscriptWriter(OutputStream os, String systemName) {
        this(os, systemName, new IdentityStringMapper());
    }

    /*
     * Create the PostScript visitor.
     * @param os where to write, not <code>null</code>
     * @param systemName the name of the system beeing drawn, not
     *                   <code>null</code>
     * @param m to map the labels of edges, not <code>null</code>
     */
    public PostscriptWriter(OutputStream os,
                            String systemName,
                            LabelFormatter m) {
        // Uses the platform default charset and buffers until the flush at the end of
        // visitTemplate; the stream is never closed here, so the caller keeps ownership of it.
        out = new OutputStreamWriter(os);
        this.systemName = systemName;
        // Applied to every label's text before writeLabel splits it into lines.
        labelFormatter = m;
    }

    /**
     * True only when the attribute exists and is Boolean true; a missing attribute counts as
     * false, and a non-Boolean value fails the cast.
     */
    private static boolean hasBooleanAttribute(Element e, String key) {
        Object o;
        if ((o = e.getValue(key)) != null && (Boolean) o) {
            return true;
        }
        return false;
    }

    private void writeHeader(String name, Rectangle2D bounds)
    throws IOException {
        // Each BoundingBox term is cast to int before halving, so the division truncates toward
        // zero. Example: bounds x=0, y=0, w=200, h=100 give a box of -5 -5 105 55, which is a
        // 10-unit margin halved to match the 0.5 scale. The translation is 0 100, so after y is
        // negated a model y of 0 lands at 100 scaled units and a y of 100 lands at 0, mirroring
        // the vertical range onto itself.
        out.write("%!PS-Adobe-3.0 EPSF-3.0\n" +
                  "%%Title:   " + name + "\n" +
                  "%%Creator: TALVITEC toPostscript (by John Doe).\n" +
                  "%%         For more information about TALVITEC see " +
                  "http://www.tool.example/.\n" +
                  "%%Pages: 1\n" +
                  "%%BoundingBox: " + (int) (bounds.getX() - 10) / 2 + " " +
                  (int) (bounds.getY() - 10) / 2 + " " +
                  (int) (bounds.getX() + bounds.getWidth() + 10) / 2 + " " +
                  (int) (bounds.getY() + bounds.getHeight() + 10) / 2 + "\n" +
                  "%%EndComments\n" +
                  "\n" +
                  "% Basic coordinate transformation.\n" +
                  "0.5 0.5 scale\n" +
                  "\n" +
                  "% Move the origin.\n" +
                  "0 "+ (int) (2 * bounds.getY() + bounds.getHeight()) +
                  " translate\n" +
                  "\n" +
                  "% Size of graphical elements.\n" +
                  "/vertex-radius " + GraphicsElement.STATE_RADIUS + " def\n" +
                  "/vertex-urgent-radius " + GraphicsElement.STATE_URGENT_RADIUS + " def\n" +
                  "/vertex-commit-radius " + GraphicsElement.STATE_COMMIT_RADIUS + " def\n" +
                  "/vertex-init-radius " + GraphicsElement.STATE_INIT_RADIUS + " def\n" +
                  "/vertex-lw 1.2 def\n" +
                  "/edge-lw 0.5 def\n" +
                  "\n");

        // Both palettes define the same colour procedure names, so the drawing code works
        // unchanged in either mode; only the grayscale palette adds grey.
        if (Main.psOpt.colors) {
            out.write("% Color setting of graphical elements.\n" +
                      "/black { 0 0 0 setrgbcolor } def\n" +
                      "/vertex-fill-col " +
                      "{ 0.647 0.686 0.803 setrgbcolor} def\n" +
                      "/vertex-ol-col { black } def\n" +
                      "/urgent-ol-col { black } def\n" +
                      "/commit-ol-col { black } def\n" +
                      "/initial-ol-col { black } def\n" +
                      "/state-name-col " +
                      "{ 0.192 0.396 0.549 setrgbcolor } def\n" +
                      "/inv-col { state-name-col } def\n" +
                      "/select-col " +
                      "{ 0.541 0.220 0.380 setrgbcolor } def\n" +
                      "/guard-col { select-col } def\n" +
                      "/sync-col { guard-col } def\n" +
                      "/assign-col { guard-col } def\n" +
                      "/trans-col { black } def\n\n");
        } else {
            out.write("% B&W&Grey setting of graphical elements.\n" +
                      "/black { 0 0 0 setrgbcolor } def\n" +
                      "/grey { .8 .8 .8 setrgbcolor } def\n" +
                      "/vertex-fill-col " +
                      "{ grey } def\n" +
                      "/vertex-ol-col { black } def\n" +
                      "/urgent-ol-col { black } def\n" +
                      "/commit-ol-col { black } def\n" +
                      "/initial-ol-col { black } def\n" +
                      "/state-name-col { black } def\n" +
                      "/inv-col { state-name-col } def\n" +
                      "/select-col { black } def\n" +
                      "/guard-col { select-col } def\n" +
                      "/sync-col { guard-col } def\n" +
                      "/assign-col { guard-col } def\n" +
                      "/trans-col { black } def\n\n");
        }

        // Each procedure expects x and y on the operand stack, which visitLocation pushes. vertex
        // starts with 2 copy because the coordinates are consumed twice, once by the filled arc
        // and once by the outline arc.
        out.write("% Draw (filled) vertex at given position.\n" +
                  "/vertex { \n" +
                  "   2 copy\n" +
                  "   vertex-fill-col\n" +
                  "   newpath vertex-lw setlinewidth \n" +
                  "   /vertex-radius load 0 360 arc fill\n" +
                  "   vertex-ol-col\n" +
                  "   /vertex-radius load 0 360 arc stroke\n" +
                  "} def\n\n" +
                  "% Mark vertex as urgent.\n" +
                  "/urgent { \n" +
                  "   urgent-ol-col\n" +
                  "   newpath vertex-lw setlinewidth \n" +
                  "   /vertex-urgent-radius load 150 30 arc stroke \n" +
                  "} def\n\n" +
                  "% Mark vertex as committed.\n" +
                  "/commit { \n" +
                  "   commit-ol-col\n" +
                  "   newpath vertex-lw setlinewidth \n" +
                  "   /vertex-commit-radius load 50 310 arc stroke \n" +
                  "} def\n\n" +
                  "% Mark vertex as initial.\n" +
                  "/initial { \n" +
                  "   initial-ol-col\n" +
                  "   newpath vertex-lw setlinewidth \n" +
                  "   /vertex-init-radius load 0 360 arc stroke \n" +
                  "} def\n\n");
    }

    private void writeTrailer() throws IOException {
        // Ends the only page, matching the %%Pages: 1 comment in the header.
        out.write("showpage\n");
    }

    /**
     * Precondition: property and its value are non-null, and property has Integer x and y
     * attributes. Lines are stacked 18 units apart, and the first baseline sits 14 units below y.
     */
    private void writeLabel(ElementRef property, String fontAndColor)
    throws IOException {
        int row = 0;
        int startLoc = 0;
        String text = labelFormatter.apply(property.value.toString());

        int x = ((Integer) property.getValue("x")).intValue();
        int y = ((Integer) property.getValue("y")).intValue();

        // Example: a label at y=40 with text "a\nb" writes "a" at -(40+0+14) = -54 and then "b" at
        // -(40+18+14) = -72.
        while (text.substring(startLoc).indexOf("\n") != -1) {
            int ny = startLoc + text.substring(startLoc).indexOf("\n");
            writeTextAt(x, -(y + row * 18 + 14),
                        text.substring(startLoc, ny), fontAndColor);
            startLoc = ny + 1;
            row++;
        }
        // Writes the text after the last newline even when it is empty, so a label ending in a
        // newline emits an empty show.
        writeTextAt(x, -(y + row * 18 + 14),
                    text.substring(startLoc, text.length()),
                    fontAndColor);
    }

    private void writeTextAt(int x, int y, String text, String fontAndColor)
    throws IOException {
        // Moves to the point, runs the caller's colour procedure, then opens a PostScript string
        // literal.
        out.write("   " + x + " " + y + " moveto " + fontAndColor + " (");
        // Backslash and parentheses would end or corrupt the string literal, so they are escaped,
        // and control characters are written as escapes. Newlines never arrive from writeLabel
        // because it splits on them.
        for (int i = 0; i < text.length(); i++) {
            char ch;
            switch (ch = text.charAt(i)) {
            case '\b': out.write("\\b"); break;
            case '\t': out.write("\\t"); break;
            case '\f': out.write("\\f"); break;
            case '\r': out.write("\\r"); break;
            case '(': out.write("\\("); break;
            case ')': out.write("\\)"); break;
            case '\\': out.write("\\\\"); break;
            default: out.write(ch);
            }
        }
        out.write(") show\n");
    }

    private void writePolyline(Point2D[] point) throws IOException {
        double len1, len2;

        // With two points or fewer there is no corner to round, so plain straight segments are
        // drawn.
        if(point.length <= 2) {
            writePolylineSegments(point);
            return;
        }

        out.write("newpath edge-lw setlinewidth\n");
        out.write("   trans-col\n");
        out.write("   " + point[0].getX() + " "
                  + -point[0].getY() + "  moveto\n");

        // Each iteration rounds the corner at point[i-1] between the incoming and outgoing
        // segments. Example: (0,0), (100,0), (100,50) draws a line to 10 units before the corner,
        // (90, -0). It then draws a curve with both control points at (100, -0), ending 10 units
        // down the outgoing segment at (100, -10).
        for (int i = 2; i < point.length; ++i) {
            double x1 = point[i - 2].getX();
            double y1 = point[i - 2].getY();
            double x2 = point[i - 1].getX();
            double y2 = point[i - 1].getY();
            double x3 = point[i].getX();
            double y3 = point[i].getY();

            double dx1 = x1 - x2;
            double dy1 = y1 - y2;
            double dx2 = x3 - x2;
            double dy2 = y3 - y2;

            len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
            len2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

            if (len2 > 0) {
                // The approach line is drawn only when the incoming segment is at least 10 units
                // long; otherwise the curve starts from the current point.
                if (len1 >= 10.0) {
                    out.write("   " + (x2 + 10.0 * dx1 / len1) + " "
                              + -(y2 + 10.0 * dy1 / len1) + " lineto\n");
                }
                // The curve ends at most 10 units, and at most half the outgoing segment's length,
                // along that segment.
                double cr1 = Math.min(len2 / 2, 10);
                double cr2 = Math.min(len2 / 2, 10);
                double cx1 = x2 + cr1 * dx2 / len2;
                double cy1 = y2 + cr2 * dy2 / len2;
                out.write("   " + x2 + " " + -y2 + " "
                          + x2 + " " + -y2 + " "
                          + cx1 + " " + -cy1 + " curveto");
            } else {
                // A zero-length outgoing segment has no direction, so a plain line to the corner
                // avoids dividing by zero.
                out.write("   " + x2 + " " + -y2 + " lineto\n");
            }
        }

        // Finishes with a straight run from the last curve end to the final point.
        out.write("   " + point[point.length - 1].getX() + " "
                  + -point[point.length - 1].getY() + "  lineto\n");
        out.write("stroke\n");
    }

    /**
     * Draws straight segments through the points in order. It is used for short edges and for
     * arrowheads, and an empty array strokes an empty path.
     */
    private void writePolylineSegments(Point2D[] point) throws IOException {
        out.write("newpath edge-lw setlinewidth\n");
        out.write("   trans-col\n");
        for (int i = 0; i < point.length; ++i) {
            out.write("   " + point[i].getX() + " " + -point[i].getY());
            if (i == 0) {
                out.write("   moveto\n");
            } else {
                out.write("   lineto\n");
            }
        }
        out.write("stroke\n");
    }

    /**
     * Throws if x or y is missing or is not an Integer.
     */
    private static Point toPoint(Element n) {
        int x = ((Integer) n.getValue("x")).intValue();
        int y = ((Integer) n.getValue("y")).intValue();

        return new Point(x, y);
    }

    private void writeEdge(Edge edge) throws IOException {
        // sz starts at 2 to count the source and the target, plus one per nail in the list linked
        // through next from firstChild.
        int sz = 2;
        NodeElement n = edge.firstChild;
        while (n != null) {
            n = n.next;
            ++sz;
        }

        Point[] data = new Point[sz];
        Point src = toPoint(edge.source);
        data[0] = src;

        // Fills slots 1 to sz-2 with the nails in list order, between the source and the target.
        n = edge.firstChild;
        int i = 1;
        while (n != null) {
            data[i] = toPoint(n);
            n = n.next;
            ++i;
        }

        Point tgt = toPoint(edge.target);
        data[sz - 1] = tgt;

        // Shorten both ends so the edge starts and ends at the vertex border.
        src = data[0].add(data[1].subtract(src).normalize().scale(GraphicsElement.STATE_RADIUS));
        // The final segment's direction is computed once and reused for the arrowhead, so the head
        // lines up with the last segment.
        Point end = data[sz - 1].subtract(data[sz - 2]).normalize();
        tgt = data[sz - 1].subtract(end.scale(GraphicsElement.STATE_RADIUS));

        data[0] = src;
        data[sz - 1] = tgt;

        writePolyline(data);

        // The two barbs are tgt minus the scaled direction rotated each way. They are drawn as an
        // open two-segment path h1, tgt, h2, not as a filled shape.
        end = end.scale(GraphicsElement.ARROW_LENGTH);
        Point h1 = tgt.subtract(end.rotate(GraphicsElement.ARROW_ANGLE));
        Point h2 = tgt.subtract(end.rotate(-GraphicsElement.ARROW_ANGLE));

        Point[] arrowHead = new Point[3];
        arrowHead[0] = h1;
        arrowHead[1] = tgt;
        arrowHead[2] = h2;
        writePolylineSegments(arrowHead);
    }

    // Note! Use of global data implies that this class is not
    // thread safe.
    private Writer out;
    /**
     * When empty, the page title leaves out the "of" part.
     */
    private String systemName;
    private LabelFormatter labelFormatter;

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void visitTemplate(final Template template) throws Exception {
        // Write header.
        String name = "Template '" + template.getValue("name").toString();
        // Example: a template named P gives "Template 'P'." when systemName is empty and "Template
        // 'P' of S." when systemName is S.
        name += (systemName.length() == 0) ? "'." : "' of " + systemName + ".";
        // The bounds need a full pass before any output, because the header's BoundingBox and
        // translation depend on them.
        BoundsCalculator boundsCalculator = new BoundsCalculator();
        template.accept(boundsCalculator);
        writeHeader(name, boundsCalculator.getBounds());

        // Traverse all vertices and write them to the output.
        out.write("% Vertices.\n");
        out.write("% Font used for vertex names and invariants.\n");
        // This font stays current for every location label written in the following pass.
        out.write("/Helvetica-Bold findfont 14 scalefont setfont\n");
        // This visitor forwards only locations to this writer. All vertices are therefore written
        // before any edge, and edges appear above them on the page.
        template.accept(new ElementVisitor () {
                @Override
                public final void visitLocation(final Location location)
                throws Exception {
                    PostscriptWriter.this.visitLocation(location);
                }
            });
        out.write("\n");

        // Traverse all edges and write them to the output.
        out.write("% Edges.\n");
        out.write("% Font used for selects, guards, " +
                  "syncs and assigns.\n");
        // Replaces the vertex font, so edge labels use a different face from location labels.
        out.write("/Helvetica-Roman findfont 14 scalefont setfont\n");
        template.accept(new ElementVisitor () {
                @Override
                public final void visitEdge(final Edge edge)
                throws Exception {
                    PostscriptWriter.this.visitEdge(edge);
                }
            });

        // Write postscript trailer.
        writeTrailer();

        // Flush the buffer.
        out.flush();
    }

    @Override
    public final void visitLocation(final Location location) throws Exception {
        int x = ((Integer) location.getValue("x")).intValue();
        int y = ((Integer) location.getValue("y")).intValue();

        // The vertex is drawn first so that the marker outlines are stroked over its fill.
        out.write(x + " " + -y + " vertex\n");

        if (hasBooleanAttribute(location, "init")) {
            out.write("   " + x + " " + -y + " initial\n");
        }
        if (hasBooleanAttribute(location, "committed")) {
            out.write("   " + x + " " + -y + " commit\n");
        }
        if (hasBooleanAttribute(location, "urgent")) {
            out.write("   " + x + " " + -y + " urgent\n");
        }
        // The label flags are read from the global options on every call.
        if (Main.psOpt.stateName) {
            writeLabel(location.findProperty( "name" ), "state-name-col" );
        }
        if (Main.psOpt.invariant) {
            writeLabel(location.findProperty( "invariant" ), "inv-col" );
        }
    }

    @Override
    public final void visitEdge(final Edge edge) throws Exception {
        // The edge geometry is drawn before its labels. Each label is placed at its own x and y
        // attributes, independent of the edge's path.
        writeEdge(edge);
        if (Main.psOpt.select) {
            writeLabel(edge.findProperty( "select" ),
                       "select-col" );
        }
        if (Main.psOpt.guard) {
            writeLabel(edge.findProperty( "guard" ), "guard-col" );
        }
        if (Main.psOpt.synchronisation) {
            writeLabel(edge.findProperty( "synchronisation" ),
                       "sync-col" );
        }
        if (Main.psOpt.assignment) {
            writeLabel(edge.findProperty( "assignment" ),
                       "assign-col" );
        }
    }
}
