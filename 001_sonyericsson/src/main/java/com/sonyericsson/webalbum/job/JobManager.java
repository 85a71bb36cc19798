package com.sonyericsson.webalbum.job;

import com.sonyericsson.webalbum.service.transfer.TransferJob;

import java.util.Vector;

/**
 * Runs transfer jobs one after the other on a thread of its own, so that a cancel can be served
 * while a job runs.
 */
public class JobManager implements Runnable {

    /** Jobs not finished yet; the first one is running. */
    private Vector jobs = new Vector();

    private Thread worker;

    /**
     * Starts a worker only if none runs; the worker clears the field under this lock when the
     * queue empties, so an added job is never left unrun.
     */
    public synchronized void addJob(TransferJob job) {
        jobs.addElement(job);
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Cancels a queued or running job; a queued one still runs, to report its cancellation.
     * @param id the job id
     * @return false if no unfinished job has that id
     */
    public synchronized boolean cancelJob(int id) {
        // With duplicate ids only the first match is cancelled.
        for (int i = 0; i < jobs.size(); i++) {
            TransferJob job = (TransferJob) jobs.elementAt(i);
            if (job.getId() == id) {
                job.cancel();
                return true;
            }
        }
        return false;
    }

    public void run() {
        while (true) {
            TransferJob job;
            // The lock is held only to pick and remove, so addJob and cancelJob never wait for a
            // running job.
            synchronized (this) {
                if (jobs.isEmpty()) {
                    worker = null;
                    return;
                }
                job = (TransferJob) jobs.firstElement();
            }
            job.run();
            synchronized (this) {
                // Removed only after running, so the running job stays cancellable.
                jobs.removeElement(job);
            }
        }
    }
}
