/*
 * Applies one scrollbar adjustment to the owner's area when run: the vertical bar sets the first
 * visible line, and any other bar sets the horizontal offset to the negated value.
 */
package unnamed;

import java.awt.event.AdjustmentEvent;

public final class ScrollTask implements Runnable { public final AdjustmentEvent event;
	public final ScrollListener owner;
	public ScrollTask(ScrollListener owner, AdjustmentEvent event) { this.owner = owner; this.event = event; }
	public final void run() {
		if (event.getAdjustable() == owner.area.verticalScrollBar) owner.area.
			setFirstLine(owner.area.verticalScrollBar.getValue());
		else
			owner.area.setHorizontalOffset(-owner.area.horizontalScrollBar.getValue());
	}
}
