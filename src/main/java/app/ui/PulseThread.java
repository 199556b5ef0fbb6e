/*
 * Drives repeated DateTimePicker.adjustField calls for one view from a background thread, posting
 * each call to that view's message queue until stopLoop is called.
 */
package app.ui;

import android.view.View;

// Repeatedly adjusts the target field on the UI thread until stopped, speeding up after five ticks
class PulseThread extends Thread {
    /**
     * The first five waits are 250 ms and all later ones are 150 ms.
     */
    private int ticks = 0;
    private volatile boolean running = true;
    private DateTimePicker animator;
    private View target;

    public PulseThread(DateTimePicker animator, View target) {
        this.animator = animator;
        this.target = target;
        // The thread starts from the constructor, so callers never call start.
        start();
    }

    /**
     * The join blocks until the current sleep ends, up to 250 ms, and a tick that was sleeping
     * still posts one more adjustment.
     */
    public void stopLoop() throws InterruptedException {
        this.running = false;
        join();
    }

    @Override
    public void run() {
        super.run();
        while (this.running) {
            try {
                if (ticks < 5) {
                    sleep(250);
                } else {
                    sleep(150);
                }
                target.post(new Runnable() {

                    @Override
                    public void run() {
                        animator.adjustField(target);
                    }
                });
                ticks++;
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        
    }
    
}
