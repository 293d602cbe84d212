package app.timer;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands each tick over to the handler's thread.
 */
public class HandlerTickTask extends TimerTask {

    Handler handler;

    public HandlerTickTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // sends an empty message to the handler
        handler.obtainMessage().sendToTarget();
    }
}
