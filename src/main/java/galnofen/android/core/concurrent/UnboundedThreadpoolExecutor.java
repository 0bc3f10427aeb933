/*
 * A thread pool with an unbounded LinkedBlockingQueue that acts as its own rejection handler.
 * Rejected tasks are parked in a static list shared by every instance, and each later execute call
 * resubmits them ahead of the new command.
 */
package galnofen.android.core.concurrent;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class UnboundedThreadpoolExecutor extends ThreadPoolExecutor implements
        RejectedExecutionHandler
{
    /**
     * Static, so tasks rejected by any instance can be resubmitted through any other instance.
     */
    private static final AtomicReference<ArrayList<Runnable>> rejectedList;
    static {
        rejectedList = new AtomicReference<ArrayList<Runnable>>(new ArrayList<Runnable>());
    }

    public UnboundedThreadpoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                       TimeUnit unit) 
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
        this.setRejectedExecutionHandler(this);
        // Starts one core thread at once instead of waiting for the first task.
        this.prestartCoreThread();
    }

    @Override
    public void execute(Runnable command)
    {
        // resubmit previously rejected tasks first
        int count = rejectedList.get().size();
        // The count is fixed before the loop, so a task rejected again during this pass is
        // appended behind it and waits for the next call instead of looping here.
        for(int i = 0; i < count;i++)
            super.execute(rejectedList.get().remove(0));
        super.execute(command);
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor)
    {
        // keep the rejected task for a later execute
        rejectedList.get().add(runnable);
    }
}
