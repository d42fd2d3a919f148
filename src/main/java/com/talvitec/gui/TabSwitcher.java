package com.talvitec.gui;

import java.awt.EventQueue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabSwitcher
    implements ChangeListener
{


    public final void stateChanged(ChangeEvent event)
    {
        // Detach the tab listener from the current diagram tab and clear that tab before
        // switching; the listener is reattached after switchTo.
        SystemInspector.getDiagramTab(inspector).removePropertyChangeListener(SystemInspector.getTabListener(inspector));
        SystemInspector.getDiagramTab(inspector).clear();
        switch(SystemInspector.getTabbedPane(inspector).getSelectedIndex())
        {
        case 0:
            SystemInspector.switchTo(inspector, SystemInspector.getEditorTab(inspector));
            break;
        case 1:
		// updateSimulator is queued, so it runs after the switchTo below and after this handler
		// returns.
		EventQueue.invokeLater(new Runnable()
		{

			public final void run()
			{
				SystemInspector.updateSimulator(inspector);
			}
		});
            SystemInspector.switchTo(inspector, SystemInspector.getSimulatorTab(inspector));
            break;
        case 2:
            SystemInspector.switchTo(inspector, SystemInspector.getVerifierTab(inspector));
            break;
        }
        SystemInspector.getDiagramTab(inspector).addPropertyChangeListener(SystemInspector.getTabListener(inspector));
        SystemInspector.getDiagramTab(inspector).refresh();
        // Menu zoom state follows whichever tab is now current.
        inspector.setZoomEnabled(SystemInspector.getDiagramTab(inspector).canZoom);
        inspector.setZoomToFitEnabled(SystemInspector.getDiagramTab(inspector).canZoomToFit);
    }

	public final SystemInspector inspector;

	public TabSwitcher(SystemInspector inspector)
	{
		this.inspector = inspector;
		super();
	}
}
