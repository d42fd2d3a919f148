/*
 * Paints text labels that sit under the property named attributeName on each child of a container,
 * which is found in a template under elementName, and keeps them in step with model changes.
 * addListeners attaches three listeners. The container's listener paints or removes a child's
 * label as children come and go, the property's listener paints, removes or updates on value
 * changes, and the x, y and errors listener updates the owning label. For each label, apply
 * measures the multi-line text to set its bounds in the PointTable, paint draws it line by line
 * with errors underlined in red, and hitTest checks a point against each line's bounds.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Vector;

public class TextLabelRenderer extends ElementPainter {
   public String elementName;
   public String attributeName;
   /**
    * Passed to markElement together with the label's owner when the label is marked.
    */
   public int index;
   public EventListener elementListener = new ElementListenerBase() {
      @Override
      public final void onAdded(NodeElement parent, NodeElement child) {
         TextLabelRenderer.this.paint(child.getLocalProperty(TextLabelRenderer.this.attributeName));
      }

      @Override
      public final void onRemoving(NodeElement node) {
         TextLabelRenderer.this.remove(node.getLocalProperty(TextLabelRenderer.this.attributeName));
      }
   };
   public EventListener valueListener = new ElementListenerBase() {
      @Override
      public final void onPropertyChanged(ElementRef property, Object oldValue, Object newValue) {
         // A null oldValue means the value appeared, so it is painted. A null newValue means it
         // went away, so it is removed. Any other change updates it.
         if (oldValue == null) {
            TextLabelRenderer.this.paint(property);
         } else if (newValue == null) {
            TextLabelRenderer.this.remove(property);
         } else {
            TextLabelRenderer.this.update(property);
         }

      }
   };
   public EventListener childListener = new ElementListenerBase() {
      @Override
      public final void onPropertyChanged(ElementRef property, Object oldValue, Object newValue) {
         // A change to the label's x, y or errors child updates the label that owns it.
         TextLabelRenderer.this.update((ElementRef)property.owner);
      }
   };

   @Override
   public final void paint(Element element) {
      // Null labels and labels with empty text are skipped.
      if (element != null && this.getText((ElementRef)element).length() > 0) {
         super.paint(element);
      }

   }

   public TextLabelRenderer(int id, String elementName, String attributeName, int index) {
      super(id);
      this.elementName = elementName;
      this.attributeName = attributeName;
      this.index = index;
   }

   public final void paintTemplate(Template template) {
      final Element target = (Element)template.getValue(this.elementName);
      template.visit(new ElementVisitor() {
         @Override
         public final void visitElement(Element element) {
            // Identity test: only direct children of the container value have their label painted.
            if (element.parent == target) {
               TextLabelRenderer.this.paint(element.getLocalProperty(TextLabelRenderer.this.attributeName));
            }
         }
      });
   }

   /**
    * Attaches the listener fields; removeListeners detaches the same objects, so both must resolve
    * the same container and property from the template.
    */
   @Override
   public final void addListeners(Element template) {
      Element container;
      (container = (Element)template.getValue(this.elementName)).addListener(this.elementListener);
      ElementRef property;
      (property = container.findProperty(this.attributeName)).addListener(this.valueListener);
      property.findProperty("x").addListener(this.childListener);
      property.findProperty("y").addListener(this.childListener);
      property.findProperty("errors").addListener(this.childListener);
   }

   @Override
   public final void removeListeners(Element template) {
      Element container;
      (container = (Element)template.getValue(this.elementName)).removeListener(this.elementListener);
      ElementRef property;
      (property = container.findProperty(this.attributeName)).removeListener(this.valueListener);
      property.findProperty("x").removeListener(this.childListener);
      property.findProperty("y").removeListener(this.childListener);
      property.findProperty("errors").removeListener(this.childListener);
   }

   @Override
   public final void paint(PointTable table, int item, Graphics2D g) {
      ElementRef label = (ElementRef)table.getItem(item);
      Vector errors = this.getErrors(label);
      String text = this.getText(label);
      int x = this.getX(label);
      int y = this.getY(label);
      int lineEnd = text.indexOf('\n');
      int errorCount = errors == null ? 0 : errors.size();
      Font font = getFont(label);
      Color color = this.colorFor(table, item, getColor(label));
      // Lines are stacked by the font ascent alone, and each line is drawn with its baseline one
      // ascent below its top.
      int ascent = this.getFontMetrics(label).getAscent();
      if (errorCount > 0) {
         int offset = getOffset();
         AttributedString styled;
         (styled = new AttributedString(text)).addAttribute(TextAttribute.FOREGROUND, color);
         styled.addAttribute(TextAttribute.FONT, font);

         // errors are underlined in red
         for (Object error : errors) {
            ErrorInfo span = (ErrorInfo)error;
            // Error spans are character offsets into the text. A span that starts exactly at the
            // end of the text is drawn from the start instead, and an empty span is widened to one
            // character. In "abc", span 1..1 marks "b" and span 3..3 marks all of "abc".
            int start = offset + span.from;
            int end = offset + span.to;
            if (start == text.length()) {
               start = 0;
            } else if (start == end) {
               ++end;
            }

            styled.addAttribute(TextAttribute.FOREGROUND, Color.red, start, end);
            styled.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, start, end);
         }

         int lineStart = 0;

         while(lineEnd > -1) {
            // Empty lines are not drawn but still move y down by one ascent.
            if (lineEnd > lineStart) {
               g.drawString(styled.getIterator(null, lineStart, lineEnd), x, y + ascent);
            }

            y += ascent;
            lineStart = lineEnd + 1;
            lineEnd = text.indexOf(10, lineStart);
         }

         if (text.length() > lineStart) {
            g.drawString(styled.getIterator(null, lineStart, text.length()), x, y + ascent);
         }
      } else {
         g.setFont(font);
         g.setColor(color);
         int lineStart = 0;

         while(lineEnd > -1) {
            g.drawString(text.substring(lineStart, lineEnd), x, y + ascent);
            y += ascent;
            lineStart = lineEnd + 1;
            lineEnd = text.indexOf(10, lineStart);
         }

         // Draws the text after the last line break, or the whole text when there is no break.
         g.drawString(lineStart > 0 ? text.substring(lineStart) : text, x, y + ascent);
      }
   }

   @Override
   public final boolean hitTest(PointTable table, int item, double x, double y) {
      ElementRef label = (ElementRef)table.getItem(item);
      String text = this.getText(label);
      int lineEnd;
      // A single-line label reports a hit for any point; only multi-line labels are tested line by
      // line.
      if ((lineEnd = text.indexOf('\n')) == -1) {
         return true;
      } else {
         Graphics2D graphics;
         (graphics = (Graphics2D)this.owner.getGraphics()).scale(this.owner.zoom, this.owner.zoom);
         graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
         graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
         FontMetrics metrics;
         int ascent = (metrics = graphics.getFontMetrics(getFont(label))).getAscent();
         int lineStart = 0;
         x -= this.getX(label);
         // The point is moved into label space, with y measured from the first baseline to match
         // string bounds, which are relative to the baseline.
         y -= this.getY(label) + ascent;

         try {
            do {
               if (metrics.getStringBounds(text, lineStart, lineEnd, graphics).contains(x, y)) {
                  return true;
               }

               // y only decreases from here, so once the point is above the current baseline no
               // later line can contain it. With ascent 12, a point 20 below the top gives y 8,
               // which misses line one, then -4, which can fall inside line two.
               if (y < 0.0D) {
                  return false;
               }

               y -= ascent;
               lineStart = lineEnd + 1;
            } while((lineEnd = text.indexOf(10, lineStart)) > -1);

            return metrics.getStringBounds(text, lineStart, text.length(), graphics).contains(x, y);
         } finally {
            graphics.dispose();
         }
      }
   }

   @Override
   public final void setMarked(PointTable table, int item, boolean marked) {
      Element element = (ElementRef)table.getItem(item);
      // The label's owner element is marked as well as the table item, and then the item is
      // repainted.
      markElement(this.index, element.owner, marked);
      table.setMarked(item, marked);
      this.owner.repaint(item);
   }

   @Override
   public final void apply(PointTable table, Element element, int item) {
      ElementRef label = (ElementRef)element;
      String text = this.getText(label);
      Graphics2D graphics;
      (graphics = (Graphics2D)this.owner.getGraphics()).scale(this.owner.zoom, this.owner.zoom);
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, Main.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
      graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      FontMetrics metrics;
      int ascent = (metrics = graphics.getFontMetrics(getFont(label))).getAscent();
      double width = 0.0D;
      double height = 0.0D;
      int lineStart = 0;

      // Each line before a break adds one ascent of height, and the width is that of the widest
      // line.
      for(int lineEnd = text.indexOf('\n'); lineEnd > -1; lineEnd = text.indexOf(10, lineStart)) {
         width = Math.max(width, metrics.getStringBounds(text, lineStart, lineEnd, graphics).getWidth());
         height += ascent;
         lineStart = lineEnd + 1;
      }

      // The last line adds its full string-bounds height instead of the ascent.
      Rectangle2D lastLine = metrics.getStringBounds(text, lineStart, text.length(), graphics);
      graphics.dispose();
      width = Math.max(width, lastLine.getWidth());
      height += lastLine.getHeight();
      int left = this.getX(element);
      int top = this.getY(element);
      // Pads by two units on each side and one above and below; left 10, top 20, width 50 and
      // height 30 give 8, 19, 62, 51.
      table.setBounds(item, left - 2, top - 1, left + width + 2.0D, top + height + 1.0D);
   }

   public final FontMetrics getFontMetrics(ElementRef label) {
      // Metrics come from an unscaled graphics, and paint uses only their ascent.
      Graphics graphics = this.owner.getGraphics();
      FontMetrics metrics = graphics.getFontMetrics(getFont(label));
      graphics.dispose();
      return metrics;
   }

   public static Font getFont(ElementRef label) {
      return (Font)label.getValue("font");
   }

   public static Color getColor(ElementRef label) {
      return (Color)label.getValue("color");
   }

   public String getText(ElementRef label) {
      // The label's own value is the text; a value that is not a String fails the cast.
      return (String)label.value;
   }

   public Vector getErrors(ElementRef label) {
      return (Vector)label.getValue("errors");
   }

   public static int getOffset() {
      return 0;
   }
}
