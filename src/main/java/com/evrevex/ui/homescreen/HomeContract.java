/*
 * Groups the home screen contracts. HomeScreenView covers loading, cards, errors, empty state, app
 * updates, tab badges and scrolling. SelectionActions is a presenter contract for selecting,
 * clearing, selecting all and deleting conversations by address or id. HomeView declares no
 * methods. UnreadCountProvider returns an unread count for a tag type.
 */
package com.evrevex.ui.homescreen;

import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.common.model.AppUpdateEventModel;
import com.evrevex.ui.BaseContract;

import java.util.ArrayList;
import java.util.Set;

interface HomeContract {
    interface HomeScreenView extends BaseContract.BaseView {
        void setLoading(boolean loading);

        void showProgress();

        void showCards(ArrayList<BaseCardModel> cards);

        void refresh();

        void showError(String message);

        void showEmptyState();

        void showAppUpdate(AppUpdateEventModel model);

        void updateBadge(String tagType, int unreadCount);

        void clearCards();

        void scrollToTop();
    }

    interface SelectionActions extends BaseContract.BasePresenter {

        boolean isSelected(String address);

        void clearSelection();

        void selectAll();

        Set<String> getSelectedIds();

        void deleteSelected();
    }

    interface HomeView {
    }

    /**
     * Returns an unread count for one tag type; HomeUnreadCounter implements it.
     */
    interface UnreadCountProvider {
        int getUnreadCount(String tagType);
    }
}
