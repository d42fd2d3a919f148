package unnamed;

import com.talvitec.model.core2.Element;

/**
 * Swaps the stored position with the current position of an element.
 */

public final class ElementPosition {
    private Element element;
    private int x, y;
    
    public ElementPosition(Element element, int x, int y) {
        this.element = element;
        this.x = x; this.y = y;
    }

    /**
     * Exchanges the stored and current positions, so a second call restores the first. One method
     * serves for both applying and undoing.
     */
    public final void swap() {
        int x = element.getX();
        int y = element.getY();
        element.setProperty("x", this.x);
        element.setProperty("y", this.y);
        this.x = x; this.y = y;
    }
}
