/*
 * Clears each visited element's errors property to null, then continues the inherited visit
 * through the superclass.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public final class ErrorsStripper extends ElementVisitor {

    @Override
    public final void visitElement(Element element) throws Exception {
        assert element != null;
        element.setProperty("errors", null);
        super.visitElement(element);
    }
}
