/*
 * A NodeElement for a template location that clears init on the other locations of its template
 * when this one is set to init.
 */
package unnamed;

import com.talvitec.model.core2.Element;

/**
 * Represents a location of a template.
 */

public final class Location extends NodeElement {
    public Location(Element element) {
        super(element);
    }
    
    @Override
    public final void accept(Visitor visitor) throws Exception {
        visitor.visitLocation(this);
    }

    @Override
    public final ElementRef setProperty(String name, Object value) {
        if(name == "init" && value != null && ((Boolean)value).booleanValue()) {
            // Only allow one init per template
            if(!getBoolean("init")) {
                // If this location is already init the sweep is skipped; otherwise each other
                // location in the root template has init removed by setting it to null, and then
                // this location's own value is stored.
                Template template = getRootContext();
                if(template != null) {
                    template.visit(new ElementVisitor() {
                        @Override
                        public final void visitLocation(Location location) {
                            if(location != Location.this) location.setProperty("init", null);
                        }
                    });
                }
            }
        }
        return super.setProperty(name, value);
    }

    // helpers
    @Override
    public final Element getReplacement(Element existing) {
        return (Element) existing.getValue("#location");
    }
}
