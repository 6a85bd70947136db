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

    public void notifyWaiter()
    {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void waitForResponse(long timeout) {
        synchronized (lock) {
            try {
                lock.wait(timeout);
            } catch (Exception ex) {
                //do nothing
            }
        }
    }
}
