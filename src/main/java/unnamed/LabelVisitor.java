/*
 * Visitor that calls visitChild with the label of each element that has a "#tree.label" string,
 * then hands the element on to the parent class's visitElement.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public abstract class LabelVisitor extends ChildrenVisitor {
    public abstract void visitChild(Element element, String s);

    @Override
    public final void visitElement(Element element)
        throws Exception {
        String s = (String) element.getValue("#tree.label");
        if (s != null)
            visitChild(element, s);
        super.visitElement(element);
    }
}
