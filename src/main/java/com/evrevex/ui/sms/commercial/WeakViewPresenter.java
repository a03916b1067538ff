/*
 * Holds its view weakly, so getView returns null once it is released.
 */
package com.evrevex.ui.sms.commercial;

import java.lang.ref.WeakReference;

public abstract class WeakViewPresenter<V> {
    WeakReference<V> view;

    public final V getView() {
        return view != null ? view.get() : null;
    }
}
