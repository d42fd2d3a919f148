/*
 * Abstract filter whose default test accepts every name.
 */
package unnamed;

public abstract class NameFilter {
    public boolean accepts(String name) {
        return true;
    }
}
