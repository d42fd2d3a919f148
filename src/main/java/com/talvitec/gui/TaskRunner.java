/*
 * Runnable that runs an EngineTask against the inspector's engine and hands any failure to
 * EngineTask.reportError on the event thread.
 */
package com.talvitec.gui;

import java.awt.EventQueue;

import unnamed.EngineTask;

public final class TaskRunner implements Runnable
{

    public final void run()
    {
        try
        {
            task.execute(SystemInspector.getEngine(inspector));
        }
        catch(Throwable e)
        {
            // Every Throwable, errors included, is caught, so nothing escapes run; the report is
            // queued rather than made on this thread.
            EventQueue.invokeLater(new Runnable()
            {

                public final void run()
                {
                    EngineTask.reportError(e);
                }
            });
        }
    }

    public TaskRunner(SystemInspector inspector, EngineTask task)
    {
        this.inspector = inspector;
        this.task = task;
        super();
    }

    public final SystemInspector inspector;
    public final EngineTask task;
}
