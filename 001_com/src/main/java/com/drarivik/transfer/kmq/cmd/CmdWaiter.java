/*
 * Blocks one caller on a monitor until notifyWaiter runs or the timeout ends; the Semaphore object
 * serves only as that monitor's lock object.
 */
package com.drarivik.transfer.kmq.cmd;

import java.util.concurrent.Semaphore;

// Lets a caller wait on an asynchronous command response, with a timeout.
class CmdWaiter {
	final CmdClient owner;

    public CmdWaiter(CmdClient gateway)
    {
        owner = gateway;

        lock = null;
        lock = new Semaphore(1);
    }

    private Semaphore lock;
    private boolean notified = false;

    public void notifyWaiter()
    {
        synchronized (lock) {
            notified = true;
            lock.notifyAll();
        }
    }

    public void waitForResponse(long timeout) {
        synchronized (lock) {
            try {
                // The flag covers a notification that lands before the wait starts; without it the
                // caller would sleep for the full timeout.
                if (!notified)
                    lock.wait(timeout);
            } catch (Exception ex) {
                //do nothing
            }
        }
    }
}
