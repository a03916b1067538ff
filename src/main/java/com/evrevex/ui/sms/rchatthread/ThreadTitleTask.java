package com.evrevex.ui.sms.rchatthread;

import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

import java.util.ArrayList;

final class ThreadTitleTask extends PriorityTask {
    final RchatThreadPresenter presenter;
    final ArrayList list;


    ThreadTitleTask (RchatThreadPresenter presenter, Priority priority, ArrayList list) {
        super(priority);
        this.presenter = presenter;
        this.list = list;
    }

    @Override
    public final void run() {
        String names;
        synchronized (this.list) {
            names = UtilFunctions.joinContactNames(this.presenter.contacts, this.list);
        }
        ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                if (ThreadTitleTask.this.presenter.view != null) {
                    ThreadTitleTask.this.presenter.view.setThreadTitle(names);
                }
            }
        });
    }
}
