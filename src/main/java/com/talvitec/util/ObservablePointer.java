package com.talvitec.util;

import java.util.Observable;

/**
 * Holds one value; setting it tells the observers, who are handed the value it replaced.
 */
public final class ObservablePointer extends Observable {
    public Object value;

    public final void setValue(Object value) {
        Object old = this.value;
        this.value = value;
        setChanged();
        notifyObservers(old);
    }
}
