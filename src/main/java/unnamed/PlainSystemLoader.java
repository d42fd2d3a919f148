package unnamed;

import com.talvitec.model.core2.Document;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a system written in the textual format. A syntax error becomes an IOException that names
 * its line and column.
 */
public final class PlainSystemLoader {

    public final Document load(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new PlainParser(in).parse();
        } catch (ParseException | LexicalError e) {
            throw new IOException(url.getPath() + ": " + e.getMessage(), e);
        }
    }
}
