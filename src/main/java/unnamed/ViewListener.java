/*
 * Receives a view element, group and document on attach, and paints, hit-tests and marks
 * PointTable entries chosen by index.
 */
package unnamed;

import com.talvitec.model.core2.Document;

import java.awt.Graphics2D;

public interface ViewListener {

    void attach(ViewElement viewElement, int group, Document document);

    void detach(Document document);

    void paintTemplate(Template template);

    void paint(PointTable pointTable, int i, Graphics2D graphics2D);

    boolean hitTest(PointTable pointTable, int i, double v, double v1);

    void setMarked(PointTable pointTable, int i, boolean b);

}
