/*
 * Checks the textual system format by round trip and by its error messages. A model read from XML
 * is written with PlainWriter, saved to a temporary file and read back with PlainSystemLoader.
 * Both models are then compared as XML with coordinates and nails taken out.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlainSystemLoaderTest {
    @TempDir
    Path dir;

    /** The model as XML, without positions and nails, which the textual format does not hold. */
    static String shape(Document document) throws Exception {
        // The pattern drops attributes such as x="-12" or y="40", and empty nail elements are cut,
        // so only what the text holds is compared.
        return DocumentParserTest.write(document).replaceAll(" [xy]=\"-?\\d+\"", "").replace("<nail/>", "");
    }

    Document load(String text) throws Exception {
        // The loader reads from a URL, so the text goes to a file in the test's temporary
        // directory.
        Path file = dir.resolve("system.ta");
        Files.writeString(file, text);
        return new PlainSystemLoader().load(file.toUri().toURL());
    }

    @Test
    void aWrittenModelReadsBackTheSame() throws Exception {
        Document document = DocumentParserTest.read(new File("src/test/resources/two.xml"));
        // A comment ending a declaration, in any script, stays with it.
        document.firstChild.setProperty("declaration", "clock x; // 中文");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        document.accept(new PlainWriter(text));
        Document copy = load(text.toString());
        assertEquals(shape(document), shape(copy));
        // The locations of a template stand apart.
        for (NodeElement template = copy.firstChild; template != null; template = template.next) {
            Set<String> places = new HashSet<>();
            // The loop stops at the first node that is not a location, so it covers the leading
            // locations; add fails on a repeated "x,y" pair.
            for (NodeElement node = template.firstChild; node instanceof Location; node = node.next) {
                assertTrue(places.add(node.getX() + "," + node.getY()), places.toString());
            }
        }
    }

    @Test
    void aSyntaxErrorNamesItsLineAndColumn() {
        // Without the semicolon after "state A", the parser meets "init" where the statement
        // should have ended.
        IOException e = assertThrows(IOException.class, () -> load("process P() {\nstate A\ninit A;\n}\nsystem P;"));
        assertTrue(e.getMessage().contains("Encountered \"init\" at line 3, column 1."), e.getMessage());
    }

    @Test
    void aCharacterOfNoTokenIsALexicalError() {
        // Column 11 is the lone '&' in "int a = 1 & 2;".
        IOException e = assertThrows(IOException.class, () -> load("int a = 1 & 2;\nsystem P;"));
        assertTrue(e.getMessage().contains("Lexical error at line 1, column 11."), e.getMessage());
    }
}
