/*
 * Subclasses put their work in load. run wraps it and marks the task finished, and the sequence
 * number set at construction is what compareTo orders by.
 */
package luma.hevc.heif.image.viewer.converter.util.u.b;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A queued piece of image work. Newer tasks compare higher, so the loader runs them first.
 */
public abstract class ImageTask implements Runnable, Comparable<ImageTask> {
    /**
     * Shared by all subclasses, and atomic, so tasks made on different threads never get the same
     * number.
     */
    private static final AtomicLong sequence = new AtomicLong();

    private final long order = sequence.incrementAndGet();
    private final String url;
    protected final Handler mainHandler;
    private volatile boolean finished;

    protected ImageTask(String url, Handler mainHandler) {
        this.url = url;
        this.mainHandler = mainHandler;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            load();
        } finally {
            // Set in finally, so a load that throws still counts as finished.
            finished = true;
        }
    }

    protected abstract void load();

    @Override
    public int compareTo(ImageTask other) {
        return Long.compare(order, other.order);
    }
}
