package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talvitec.model.core2.Document;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConvertActionTest {
    @Test
    void labelsAndNailsBecomeAbsoluteAndUndoRestoresThem() throws Exception {
        Document document = DocumentParserTest.read(new File("src/test/resources/two.xml"));
        String before = DocumentParserTest.write(document);
        ConvertAction convert = new ConvertAction();
        document.execute(convert);
        // B is at (200, 0); the edge from A at (0, 0) to B has its middle at (100, 0).
        Location b = (Location) document.firstChild.firstChild.next;
        assertEquals(390, b.findProperty("name").getValue2("x"));
        Edge edge = (Edge) b.next.next;
        assertEquals(160, edge.findProperty("select").getValue2("x"));
        assertEquals(-40, edge.getNailContainer().getY());
        assertEquals(200, edge.getNailContainer().getX());
        document.undo();
        assertEquals(before, DocumentParserTest.write(document));
    }
}
