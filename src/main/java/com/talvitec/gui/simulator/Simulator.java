package com.talvitec.gui.simulator;

import com.talvitec.gui.Tab;

import java.util.Vector;

/**
 * The simulator tab.
 */
public final class Simulator extends Tab {
    public final void loadTrace(Vector states, int loopIndex) {
    }
}
