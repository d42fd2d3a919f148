/*
 * Builds a Swing panel from an XML resource on the system class path, one grid row per element
 * under the root. A "progress" tag becomes a JProgressBar and any other tag a JLabel showing its
 * "text" attribute. A "name" attribute makes render store the component, by reflection, in the
 * owner's field of that name.
 */
package unnamed;

import java.awt.GridLayout;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a panel from an XML description, one row a component, and stores each component that
 * has a name in the owner's field of that name.
 */
public final class DialogRenderer {
    private final Object owner;

    public DialogRenderer(Object owner) {
        this.owner = owner;
    }

    public final JPanel render(String resource) throws Exception {
        Element root;
        try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        // Matching "*" returns every descendant in document order, not only direct children, so
        // nested elements become rows too.
        NodeList rows = root.getElementsByTagName("*");
        JPanel panel = new JPanel(new GridLayout(rows.getLength(), 1, 5, 5));
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            JComponent component = row.getTagName().equals("progress") ? new JProgressBar() : new JLabel(row.getAttribute("text"));
            panel.add(component);
            if (row.hasAttribute("name")) {
                // getDeclaredField sees only fields declared on the owner's own class; an absent
                // name throws NoSuchFieldException out of render.
                Field field = owner.getClass().getDeclaredField(row.getAttribute("name"));
                field.setAccessible(true);
                field.set(owner, component);
            }
        }
        return panel;
    }
}
