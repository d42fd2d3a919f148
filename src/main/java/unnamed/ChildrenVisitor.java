/*
 * Before the inherited handling of an element, visits any child it stores under the keys
 * #template, #location, #edge and #nail, skipping null ones.
 */
package unnamed;

import com.talvitec.model.core2.Element;

public class ChildrenVisitor extends ElementVisitor {
	private void visitChild(Element element, String key) throws Exception {
		Element child;
		if ((child = (Element) element.getValue(key)) != null)
			child.accept(this);
	}

	@Override
	public void visitElement(Element element) throws Exception {
		visitChild(element, "#template");
		visitChild(element, "#location");
		visitChild(element, "#edge");
		visitChild(element, "#nail");
		super.visitElement(element);
	}
}
