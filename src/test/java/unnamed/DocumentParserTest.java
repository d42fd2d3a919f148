/*
 * Reads the sample model with DocumentParser and writes it back with XmlWriter. The written XML is
 * checked piece by piece, and reading that text and writing it again must give the same string. A
 * BoundsCalculator run over template Q must yield the expected rectangle.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvitec.model.core2.Document;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentParserTest {
    static Document read(File file) throws Exception {
        // The parser takes a URL, so the file is turned into one first.
        return new DocumentParser().parse(file.toURI().toURL());
    }

    static String write(Document document) throws Exception {
        StringWriter out = new StringWriter();
        // Writing into a StringWriter yields the whole document as one string, so whole outputs
        // can be compared.
        document.write(new XmlWriter(out));
        return out.toString();
    }

    @Test
    void aModelWrittenBackReadsTheSame(@TempDir Path dir) throws Exception {
        String xml = write(read(new File("src/test/resources/two.xml")));
        // The escaped &lt; in the invariant and the raw newline in the assignment label show that
        // the writer escapes < and keeps line breaks inside label text. The xml is the failure
        // message.
        assertTrue(xml.contains("<nta><declaration>chan c; int n = 1;</declaration><template><name x=\"5\" y=\"5\">P</name>"
                + "<parameter>int id</parameter><declaration>clock x;</declaration>"
                + "<location id=\"id0\" x=\"0\" y=\"0\"><name x=\"-10\" y=\"-30\">A</name>"
                + "<label kind=\"invariant\" x=\"-10\" y=\"15\">x &lt;= 5</label></location>"
                + "<location id=\"id1\" x=\"200\" y=\"0\"><name x=\"190\" y=\"-30\">B</name><urgent/></location>"), xml);
        assertTrue(xml.contains("<committed/></location><init ref=\"id0\"/><transition><source ref=\"id0\"/><target ref=\"id1\"/>"
                + "<label kind=\"select\" x=\"60\" y=\"-60\">i : int[0,2]</label>"));
        assertTrue(xml.contains("<label kind=\"assignment\" x=\"60\" y=\"-15\">x = 0,\nn = i</label><nail x=\"100\" y=\"-40\"/></transition>"
                + "<transition controllable=\"false\"><source ref=\"id1\"/><target ref=\"id2\"/></transition>"));
        assertTrue(xml.contains("<nail x=\"0\" y=\"150\"/><nail x=\"-20\" y=\"100\"/></transition></template>"));
        assertTrue(xml.endsWith("<instantiation>P1 = P(1);</instantiation><system>system P1, Q;</system></nta>"));

        Path copy = dir.resolve("copy.xml");
        Files.writeString(copy, xml);
        // The round trip must reproduce the text character for character, not just the same
        // content.
        assertEquals(xml, write(read(copy.toFile())));
    }

    @Test
    void boundsCoverLocationsLabelsAndEdgeEnds() throws Exception {
        BoundsCalculator bounds = new BoundsCalculator();
        // The calculator visits Q's elements through accept and gathers their bounds.
        read(new File("src/test/resources/two.xml")).findTemplate("Q").accept(bounds);
        // Left from the source end, top from the names, right from the target end.
        assertEquals(new Rectangle2D.Double(-4.5, -22, 159, 25), bounds.getBounds());
    }
}
