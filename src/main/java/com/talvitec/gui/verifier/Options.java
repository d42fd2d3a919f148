/*
 * Reads the XML resource named by Main.DEFAULT_OPTIONS once, at construction, and builds a label
 * and a choice box for every option element in it. The option's name and its choices' values are
 * kept in vectors at the same index as its box. getArgs later pairs each name with the value of
 * that box's selected choice. Any failure while reading or parsing is rethrown as a
 * RuntimeException, so the panel is not constructed.
 */
package com.talvitec.gui.verifier;

import com.talvitec.gui.Main;

import java.awt.FlowLayout;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.WrappingFlowLayout;

/**
 * The verifier's options, read from Main.DEFAULT_OPTIONS: a choice box for each option.
 */
public final class Options extends JPanel {
    /**
     * names, values and boxes are parallel: index i in each belongs to the same option, and
     * getArgs depends on that.
     */
    private Vector<String> names = new Vector<>();
    private Vector<String[]> values = new Vector<>();
    private Vector<JComboBox<String>> boxes = new Vector<>();

    public Options() {
        super(new WrappingFlowLayout(FlowLayout.LEFT, 5, 5));
        try (InputStream in = ClassLoader.getSystemResourceAsStream(Main.DEFAULT_OPTIONS)) {
            // getElementsByTagName finds option elements at any depth, in document order, which is
            // the order of the boxes and of the args.
            NodeList options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("option");
            for (int i = 0; i < options.getLength(); i++) {
                Element option = (Element) options.item(i);
                NodeList choices = option.getElementsByTagName("choice");
                String[] choiceValues = new String[choices.getLength()];
                JComboBox<String> box = new JComboBox<>();
                for (int j = 0; j < choiceValues.length; j++) {
                    // The value attribute is what goes into the args; the text attribute is what
                    // the box shows. Both are added in the same loop, so item j of the box matches
                    // choiceValues[j].
                    choiceValues[j] = ((Element) choices.item(j)).getAttribute("value");
                    box.addItem(((Element) choices.item(j)).getAttribute("text"));
                }
                names.add(option.getAttribute("name"));
                values.add(choiceValues);
                boxes.add(box);
                add(new JLabel(option.getAttribute("text")));
                add(box);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The chosen value of each option as name=value, separated by spaces, e.g.
     * "order=breadth reduction=none".
     */
    public final String getArgs() {
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            args.append(i == 0 ? "" : " ").append(names.get(i)).append('=')
                .append(values.get(i)[boxes.get(i).getSelectedIndex()]);
        }
        return args.toString();
    }
}
