package com.talvitec.gui.verifier;

/**
 * The verifier's options.
 */
public final class Options {
    public final String getArgs() {
        return "";
    }
}
