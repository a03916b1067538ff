/*
 * Shows a chain of tap-target highlights on one activity, one at a time. Targets are queued with
 * addAll, and start shows the first. The shared callback then takes the next target from the queue
 * when the current one is tapped or long-pressed, and on cancel only when dismissPending is true.
 * The chain ends quietly once the queue is empty.
 */
package com.evrevex.ui.view;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public final class DialogQueue {
    private final Queue<TapTarget> queue;
    private final Activity activity;

    public DialogQueue(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("Activity is null");

        this.activity = activity;
        this.queue = new LinkedList<TapTarget>();
    }

    /**
     * Targets are appended in list order, and that is the order they are shown; returning this
     * allows chaining before start.
     */
    public final DialogQueue addAll(List<TapTarget> targets) {
        this.queue.addAll(targets);
        return this;
    }

    private boolean started;
    public final void start() {
        // The started flag keeps a second start call from opening another target while the chain
        // runs; an empty queue leaves it false.
        if (!queue.isEmpty() && !started) {
            started = true;
            showNext();
        }
    }

    public boolean dismissPending;
    public final TapTargetView.Listener callback = new TapTargetView.Listener() {
        @Override
        public final void onTargetClick(TapTargetView tutorialView) {
            super.onTargetClick(tutorialView);
            showNext();
        }

        @Override
        public final void onTargetLongClick(TapTargetView tutorialView) {
            super.onTargetClick(tutorialView);
            showNext();
        }

        @Override
        public final void onTargetCancel(TapTargetView tutorialView) {
            super.onTargetCancel(tutorialView);
            if (dismissPending) showNext();
        }
    };

    /**
     * remove throws NoSuchElementException on an empty queue, and catching it is how the end of
     * the chain is detected.
     */
    void showNext() {
        try {
            TapTargetView.showFor(activity, queue.remove(), callback);
        } catch (NoSuchElementException ignore) {
            // Queue is exhausted, nothing left to show
        }
    }

    public interface Listener {
    }

    public Listener listener;
}
