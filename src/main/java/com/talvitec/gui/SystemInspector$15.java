package com.talvitec.gui;

import java.awt.EventQueue;

import unnamed.EngineTask;

public final class SystemInspector$15 implements Runnable
{

    public final void run()
    {
        try
        {
            task.execute(SystemInspector.getEngine(inspector));
        }
        catch(Throwable e)
        {
            // Any Throwable from the task is passed to the event queue, so reportError runs on the
            // Swing event thread rather than this thread.
            EventQueue.invokeLater(new Runnable()
            {


				public final SystemInspector$15 outer;
                public final Throwable error;

                public final void run()
                {
                    EngineTask.reportError(e);
                }

			
				{
					outer = SystemInspector$15.this;
					error = e;
				}
            });
        }
    }

    public SystemInspector$15(SystemInspector systeminspector, EngineTask enginetask)
    {
        inspector = systeminspector;
        task = enginetask;
        super();
    }

    public final SystemInspector inspector;
    public final EngineTask task;
}
