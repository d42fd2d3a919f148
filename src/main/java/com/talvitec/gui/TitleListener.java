package com.talvitec.gui;

import unnamed.ElementRef;
import unnamed.ElementListenerBase;
import unnamed.Platform;

public final class TitleListener extends ElementListenerBase {

    @Override
    public final void onPropertyChanged(ElementRef ref, Object oldValue, Object newValue) {
        // The new value is the title; null or empty gets a fallback on each platform.
        String title = (String)newValue;
        /* if OS is OSX */
        if(Platform.isMacOSX()) {
            // On Mac OS X no suffix is appended.
            if(title == null || title.length() == 0) {
                title = "Untitled";
            }
        } else {
            /* if title is empty use "TALVITEC", else append " - TALVITEC" */
            title = (title == null || title.length() <= 0)
                    ? "TALVITEC"
                    : title + " - TALVITEC";
        }
        /* set title to string */
        inspector.setTitle(title);
    }

	public TitleListener(SystemInspector inspector) {
        this.inspector = inspector;
        super();
	}

	public final SystemInspector inspector;
}
