package com.sonyericsson.webalbum.service.transfer;

import com.sonyericsson.webalbum.model.TransferItem;

/**
 * A transfer of items, run by the JobManager. Only queued items (state 1) are transferred, one
 * after the other; once the job is cancelled the rest are cancelled (state 3). The listener is
 * told of the progress and, always, of the completion.
 */
public abstract class TransferJob {

    /**
     * Volatile so that a cancel() made from another thread is seen by run() between items.
     */
    protected volatile boolean cancelled = false;

    protected TransferRequest currentRequest;

    private int id;

    private TransferItem[] items;

    /**
     * Stays -1 until run() reaches the first queued item; getCurrentItem() throws before that.
     */
    private int currentIndex = -1;

    private TransferJobResponseHandler listener;

    protected TransferJob(int id, TransferItem[] items) {
        this.id = id;
        this.items = items;
    }

    /**
     * Transfers the current item and sets its state.
     * @return 0, or the result code of the failure (1 if cancelled)
     */
    protected abstract int transferCurrentItem();

    public int getId() {
        return id;
    }

    public void setTransferJobListener(TransferJobResponseHandler listener) {
        this.listener = listener;
    }

    protected TransferItem getCurrentItem() {
        return items[currentIndex];
    }

    protected void reportProgress() {
        if (listener != null) {
            listener.transferProgressNotify(id, items);
        }
    }

    /**
     * Copies the current request's byte count into the current item and reports it.
     */
    public void requestProgressNotify() {
        // Read once into a local variable, because cancel() may run on another thread while this
        // method runs.
        TransferRequest request = currentRequest;
        if (request != null) {
            getCurrentItem().setCurrentNrBytes(request.getNrTransferredBytes());
        }
        reportProgress();
    }

    public void cancel() {
        cancelled = true;
        TransferRequest request = currentRequest;
        if (request != null) {
            // Stops the copy in progress. The queued items after it are marked cancelled by run().
            request.cancel();
        }
    }

    /**
     * Transfers the queued items; the job's result is 1 if it was cancelled, else that of its
     * last failed item, else 0.
     */
    public void run() {
        int result = 0;
        for (int i = 0; i < items.length; i++) {
            // Items that are not queued, e.g. ones already completed, keep their state and are not
            // reported as failed.
            if (items[i].getState() != 1) {
                continue;
            }
            // Checked for each item, so a cancel during one transfer marks every later queued item
            // 3.
            if (cancelled) {
                items[i].setState(3);
                continue;
            }
            currentIndex = i;
            int itemResult = transferCurrentItem();
            // A later failure overwrites an earlier one, and a 0 result never clears a failure.
            if (itemResult != 0) {
                result = itemResult;
            }
        }
        // Cancellation wins over any item failure.
        if (cancelled) {
            result = 1;
        }
        if (listener != null) {
            // Reached even when every item was skipped, so the listener always hears of
            // completion.
            listener.transferCompleteNotify(id, items, result);
        }
    }
}
