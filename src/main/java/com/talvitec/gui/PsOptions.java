package com.talvitec.gui;

/**
 * What the PostScript export draws: colours or greys, and which labels.
 */
public final class PsOptions {
    public boolean colors = true;
    public boolean stateName = true;
    public boolean invariant = true;
    public boolean select = true;
    public boolean guard = true;
    public boolean synchronisation = true;
    public boolean assignment = true;
}
