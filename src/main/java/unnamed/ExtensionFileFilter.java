/*
 * Accepts directories always, and other files by name against a comma-separated extension list; an
 * empty list accepts every name.
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

public final class ExtensionFileFilter {
    private String extensions;
    public String description;

    public ExtensionFileFilter(String extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public final boolean acceptFile(File file) {
        return file.isDirectory() ? true : this.acceptName(file.getName());
    }

    public final boolean acceptName(String name) {
        if (this.extensions.length() == 0) {
            return true;
        } else {
            // The name is lower-cased but the entries are not, so an entry with upper-case letters
            // never matches; "txt,md" accepts "Notes.MD" through ".md".
            StringTokenizer tokenizer = new StringTokenizer(this.extensions, ",");

            String extension;
            do {
                if (!tokenizer.hasMoreTokens()) {
                    return false;
                }

                extension = tokenizer.nextToken();
            } while(!name.toLowerCase().endsWith("." + extension));

            return true;
        }
    }
}
