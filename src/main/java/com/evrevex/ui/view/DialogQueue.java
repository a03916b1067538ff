package com.evrevex.ui.view;

import android.app.Activity;

import com.a.a.c;
import com.a.a.d;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public final class DialogQueue {
    private final Queue<c> queue;
    private final Activity activity;

    public DialogQueue(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("Activity is null");

        this.activity = activity;
        this.queue = new LinkedList<c>();
    }

    public final DialogQueue addAll(List<c> targets) {
        this.queue.addAll(targets);
        return this;
    }

    private boolean started;
    public final void start() {
        if (!queue.isEmpty() && !started) {
            started = true;
            showNext();
        }
    }

    public boolean dismissPending;
    public final d.a_2 callback = new d.a_2() {
        @Override
        public final void a(d tutorialView) {
            super.a(tutorialView);
            showNext();
        }

        @Override
        public final void b(d tutorialView) {
            super.a(tutorialView);
            showNext();
        }

        @Override
        public final void c(d tutorialView) {
            super.c(tutorialView);
            if (dismissPending) showNext();
        }
    };

    void showNext() {
        try {
            d.a(activity, queue.remove(), callback);
        } catch (NoSuchElementException ignore) {
            // Queue is exhausted, nothing left to show
        }
    }

    public interface Listener {
    }

    public Listener listener;
}
