/*
 * Runnable that first increments the activeWorkers counter of its DownloadServiceImpl, then runs
 * that service's workerLoop on the current thread.
 */
package com.drarivik.ShouJiKong.service.download;

class DownloadCountTask implements Runnable
{
    private final DownloadServiceImpl worker;
    
    DownloadCountTask(DownloadServiceImpl worker)
    {
        this.worker = worker;
    }
    
    public void run()
    {
        worker.activeWorkers.incrementAndGet();
        worker.workerLoop();
    }
    
}
