package unnamed;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.SwingUtilities;

/**
 * Scrolls the code area when one of its scroll bars moves.
 */
public final class ScrollListener implements AdjustmentListener {
    public final CodeArea area;

    public ScrollListener(CodeArea area) {
        this.area = area;
    }

    public final void adjustmentValueChanged(AdjustmentEvent event) {
        SwingUtilities.invokeLater(new ScrollTask(this, event));
    }
}
