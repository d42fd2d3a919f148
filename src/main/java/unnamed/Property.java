package unnamed;

/**
 * A query of the verifier with its state: 0 unchecked, 1 satisfied, 2 not satisfied, 3 maybe
 * satisfied, 4 running.
 */
public final class Property {
    public String formula;
    public int state;

    public Property(String formula) {
        this.formula = formula;
    }

    public final String getFormula() {
        return formula;
    }
}
