package unnamed;

import com.talvitec.model.core2.Element;

public final class ErrorsStripper extends ElementFilter {

    @Override
    public final void stripErrors(Element element) throws Exception {
        assert element != null;
        // Clears the errors property, then lets the superclass continue.
        element.setProperty("errors", null);
        super.stripErrors(element);
    }
}
