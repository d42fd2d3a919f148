/*
 * Double-dispatch interface in which each model type's accept calls its matching method, as
 * Template.accept calls visitTemplate. Implementations such as PlainWriter's anonymous
 * ElementVisitor subclasses override only the element kinds they handle, and any Exception they
 * throw passes out through accept.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

public interface Visitor {
    public abstract void visitNode(NodeElement node)
        throws Exception;

    public abstract void visitElement(Element element)
        throws Exception;

    public abstract void visitNail(Nail nail)
        throws Exception;

    public abstract void visitEdge(Edge edge)
        throws Exception;

    public abstract void visitLocation(Location location)
        throws Exception;

    public abstract void visitTemplate(Template template)
        throws Exception;

    public abstract void visitProperty(ElementRef ref)
        throws Exception;

    public abstract void visitDocument(Document document)
        throws Exception;
}
