package com.evrevex.ui.sms.commercial;

import java.lang.ref.WeakReference;

public abstract class WeakViewPresenter<ICommercialView> {
    WeakReference<ICommercialView> view;

    public final ICommercialView getView() {
        return view != null ? view.get() : null;
    }
}
