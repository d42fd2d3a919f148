package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvitec.model.core2.Document;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConvertActionTest {
    @Test
    void labelsAndNailsBecomeAbsoluteAndUndoRestoresThem() throws Exception {
        Document document = DocumentParserTest.read(new File("src/test/resources/two.xml"));
        ElementRef q = document.findTemplate("Q").findProperty("name");
        q.setProperties(new Object[] {"x", 5, "y", 5});
        String before = DocumentParserTest.write(document);
        ConvertAction convert = new ConvertAction();
        document.execute(convert);
        // B is at (200, 0); the edge from A at (0, 0) to B has its middle at (100, 0).
        Location b = (Location) document.firstChild.firstChild.next;
        assertEquals(390, b.findProperty("name").getValue("x"));
        Edge edge = (Edge) b.next.next;
        assertEquals(160, edge.findProperty("select").getValue("x"));
        assertEquals(-40, edge.getFirstNail().getY());
        assertEquals(200, edge.getFirstNail().getX());
        // Q's own name stays, whatever offset P's last edge left.
        assertEquals(5, q.getValue("x"));
        document.undo();
        assertEquals(before, DocumentParserTest.write(document));
    }
}
