/*
 * Tests the element model behind templates, locations and edges: property defaults from the
 * document's prototypes, change events, the single initial location, cloning and undo history.
 * JUnit builds the fields anew for each test, and addLocation grows the template. Events reach
 * prototype listeners only after the template is inserted into the document, and undo and redo
 * walk the steps passed to apply.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The property chain, its events and the undo history that the jobs rest on.
 */
class ModelTest {
    final Document document = new Document();
    /**
     * The template starts detached from the document, and its prototype element supplies default
     * property values.
     */
    final Template template = new Template((Element) document.getValue("#template"));

    /**
     * Properties go in as a flat array of name, value pairs. Inserting after the current last
     * child keeps locations in call order, which the clone test relies on when it reads firstChild
     * and its next.
     */
    Location addLocation(int x, int y) {
        Location location = template.getLocation();
        location.setProperties(new Object[] {"x", x, "y", y});
        template.insertChild(location, template.getLastChild());
        return location;
    }

    @Test
    void localPropertiesShadowThePrototypes() {
        Location location = addLocation(1, 2);
        Edge edge = template.getEdge();
        // Defaults come from the document's prototypes.
        assertEquals("", location.getValue("name"));
        assertTrue(edge.getBoolean("controllable"));
        // A key such as "name:x" sets property x of the name label, not a property with that name.
        location.setProperties(new Object[] {"name", "A", "name:x", 7});
        assertEquals("A", location.getValue("name"));
        assertEquals(7, location.findProperty("name").getValue("x"));
        // The label still inherits what it does not set itself.
        assertEquals(0, location.findProperty("name").getValue("y"));
        // Setting null drops the local value, so the prototype's empty name shows through again.
        assertNull(location.setProperty("name", null));
        assertEquals("", location.getValue("name"));
        assertFalse(location.hasProperty("name"));
    }

    @Test
    void eventsReachListenersOfThePrototypesOnlyInADocument() {
        List<String> events = new ArrayList<>();
        ((Element) document.getValue("#template")).findProperty("name").addListener(new ElementListenerBase() {
            @Override
            public void onPropertyChanged(ElementRef ref, Object oldValue, Object newValue) {
                // The listener sits on the prototype's name property, yet the events name the
                // template as owner; each is logged as owner check, old value and new value.
                events.add((ref.owner == template) + ":" + oldValue + "->" + newValue);
            }
        });
        template.setProperty("name", "P");
        assertTrue(events.isEmpty(), "a detached template notifies nobody");
        document.insertChild(template, null);
        template.setProperty("name", "Q");
        // Removing the value is reported with null as its new value.
        template.setProperty("name", null);
        assertEquals(List.of("true:P->Q", "true:Q->null"), events);
    }

    @Test
    void onlyOneLocationOfATemplateIsInitial() {
        document.insertChild(template, null);
        Location a = addLocation(0, 0);
        Location b = addLocation(10, 0);
        a.setProperty("init", true);
        // Marking b initial clears the flag on a.
        b.setProperty("init", true);
        assertFalse(a.getBoolean("init"));
        assertTrue(b.getBoolean("init"));
    }

    @Test
    void aClonedTemplateKeepsItsEdgesBetweenItsOwnLocations() throws Exception {
        Location a = addLocation(0, 0);
        Location b = addLocation(10, 0);
        Edge edge = template.getEdge();
        edge.setSource(a);
        edge.setTarget(b);
        template.insertChild(edge, b);
        // A listener on the original lets the last assertion see whether the copy's listener went
        // into the same list.
        template.addListener(new ElementListenerBase() { });
        Template copy = (Template) template.clone();
        Edge copiedEdge = (Edge) copy.getLastChild();
        assertSame(copy.firstChild, copiedEdge.source);
        assertSame(copy.firstChild.next, copiedEdge.target);
        assertEquals(10, copiedEdge.target.getX());
        copy.addListener(new ElementListenerBase() { });
        assertEquals(1, template.listeners.size(), "the copy has listeners of its own");
    }

    @Test
    void editsAreUndoneAndRedoneInOrder() throws Exception {
        document.insertChild(template, null);
        Location location = addLocation(0, 0);
        document.apply(new ElementProperty(location, "name", "A"));
        // Both properties passed to one apply form a single step, so one undo restores the name
        // and drops urgent together.
        document.apply(new ElementProperty(location, "urgent", true), new ElementProperty(location, "name", null));
        assertFalse(location.hasProperty("name"));
        int version = document.version;
        document.undo();
        assertEquals("A", location.getValue("name"));
        assertFalse(location.hasProperty("urgent"));
        document.undo();
        assertFalse(location.hasProperty("name"));
        assertThrows(EditException.class, document::undo);
        document.redo();
        assertEquals("A", location.getValue("name"));
        assertTrue(document.version > version);
        // A new edit drops what could be redone.
        document.apply(new ElementProperty(location, "x", 5));
        assertThrows(StepException.class, document::redo);
        assertEquals(5, location.getX());
    }
}
