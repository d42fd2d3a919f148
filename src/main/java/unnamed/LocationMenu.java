/*
 * Extends the element popup with check items for boolean location properties. Each toggle becomes
 * an ElementProperty change applied through the element's document rather than written to the
 * element directly.
 */
package unnamed;

import com.talvitec.model.core2.Document;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Popup menu for a location.
 */

public final class LocationMenu extends ElementPopupMenu {
    private final void addCheckItem(String text, final String name) {
        // The initial tick comes from the property's value when the menu is built.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, element.getBoolean(name));
        item.addItemListener(new ItemListener()
        {
            public final void itemStateChanged(ItemEvent event)
            {
                Document document = element.getDocument();
                boolean value = event.getStateChange() == ItemEvent.SELECTED;
                
                // The Boolean value is never null, so ElementProperty.commit swaps it in and keeps
                // the old value for undo.
                document.apply(new ElementProperty(element, name, value));
            }
        });
        
        add(item);
    }
    
    /**
     * Used for pairs that must not both be true: the partner property is set to false and then
     * this one to the new state, both in one apply call, so unticking also writes false to the
     * partner.
     */
    private final void addExclusiveCheckItem(String text, final String name, final String other) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, element.getBoolean(name));
        item.addItemListener(new ItemListener()
        {
            public final void itemStateChanged(ItemEvent event)
            {
                Document document = element.getDocument();
                boolean value = event.getStateChange() == ItemEvent.SELECTED;

                // Only allow one value of committed/urgent or winning/losing at a time
                document.apply(new ElementProperty(element, other, false), new ElementProperty(element, name, value));
            }
        });

        add(item);
    }
    
    public LocationMenu(Location location, Action edit, Action delete) {
        super(location, "Location", edit, delete);
        addSeparator();
        addCheckItem("Initial", "init");
        addExclusiveCheckItem("Urgent", "urgent", "committed");
        addExclusiveCheckItem("Committed", "committed", "urgent");
        // Add tiga fields if the tiga property has been set
        if(System.getProperty("talvitec.tiga") != null) {
            addExclusiveCheckItem("Winning", "winning", "losing");
            addExclusiveCheckItem("Losing", "losing", "winning");
        }
    }
}
