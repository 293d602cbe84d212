package app.timer;

import android.os.Handler;
import android.os.Message;

import app.util.codec.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/*
 * when there is more than one timer task to execute, one can simply add them
 * to a "task list". Each task will be executed on a predefined tick count.
 *
 */

public class TimerHandler extends Handler {

    //list of tasks and after how many ticks each must be executed
    private List<Task> tasks;
    private Timer timer;

    public TimerHandler() {
        tasks = new ArrayList<>();
    }

    /**
     * Period is in ticks and should be at least 1; a period of 3 fires the listener on every third
     * tick.
     */
    public void addTask(TickListener listener, int period) {
        Task task = new Task(listener, period);
        tasks.add(task);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on this handler's thread once per timer message; a task's count goes back to zero
        // each time it fires.
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            // Expects fewer than ten tasks.
            Preconditions.check(tasks.size() < 10);
            if (++task.count == task.period) {
                task.count = 0;
                task.listener.onTick();
            }
        }
    }

    /**
     * Removes only the first task whose listener is this same object; an unknown listener is
     * ignored.
     */
    public void removeTask(TickListener listener) {
        int index = -1;
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (task.listener == listener) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            tasks.remove(index);
        }
    }

    public void start(int initialDelay, int period) {
        // Each start replaces the Timer of the previous start. Its thread only posts messages, so
        // listeners run on the handler's thread.
        stop();
        timer = new Timer();
        timer.scheduleAtFixedRate(
                new HandlerTickTask(this),
                initialDelay,
                period
        );
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    static class Task {
        TickListener listener;
        int period;
        int count;

        Task(TickListener listener, int period) {
            this.listener = listener;
            this.period = period;
            count = 0;
        }
    }

    public interface TickListener {
        void onTick();
    }
}
