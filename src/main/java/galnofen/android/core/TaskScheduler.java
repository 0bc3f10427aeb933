/*
 * Wraps java.util.Timer so callers schedule plain Runnables with delays given in seconds; each
 * task either runs on the timer thread or is handed to the shared ThreadPoolExecutor.
 */
package galnofen.android.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler extends Timer {
    private ThreadPoolExecutor executor;
    private TimeUnit unit = TimeUnit.SECONDS;

    public TaskScheduler(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public TimerTask scheduleAtFixedRate(final Runnable runnable, long interval, final boolean threaded) {
        TimerTask timerTask = createTask(runnable, threaded);
        // A delay of 0 makes the first run immediate, and an interval of 5 becomes a 5000 ms
        // period between runs.
        this.scheduleAtFixedRate(timerTask, 0, unit.toMillis(interval));
        return timerTask;
    }

    public TimerTask schedule(final Runnable runnable, long interval, final boolean threaded) {
        TimerTask timerTask = createTask(runnable, threaded);
        // Runs once, after interval seconds, rather than repeating.
        this.schedule(timerTask, unit.toMillis(interval));
        return timerTask;
    }

    private TimerTask createTask(final Runnable runnable, final boolean threaded) {
        return new TimerTask() {
            @Override
            public void run() {
                // Threaded tasks go to the executor, so a slow runnable does not hold up the other
                // tasks sharing this Timer's single thread.
                if (threaded) {
                    executor.execute(runnable);
                } else {
                    runnable.run();
                }
            }
        };
    }
}
