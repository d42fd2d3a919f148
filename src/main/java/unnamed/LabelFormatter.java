package unnamed;

/**
 * Maps the text of a label before it is shown, measured or written.
 */
public interface LabelFormatter {
    String apply(String original);
}
