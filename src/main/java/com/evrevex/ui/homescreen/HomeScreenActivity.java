package com.evrevex.ui.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.ActionHelper;
import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.utils.FormatterUtil;
import com.android.cardlibrary.cards.utils.Utils;
import com.community.ui.FeatureActivity;
import com.evrevex.blockmute.BlockListActivity;
import com.evrevex.common.AndroidDbSyncService;
import com.evrevex.common.model.AppUpdateEventModel;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.sms.LoadSmsService;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;
import com.evrevex.settings.AboutUsActivity;
import com.evrevex.settings.SettingActivity;
import com.evrevex.settings.ThemeHelper;
import com.evrevex.ui.StarredMessageActivity;
import com.evrevex.ui.view.DialogQueue;
import com.getkeepsafe.taptargetview.TapTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the conversations in the MAIN / NOTIFICATION / PROMO tabs with their unread
 * counts, and the compose button.
 */
public class HomeScreenActivity extends AppCompatActivity implements HomeContract.HomeScreenView, TabSelectionListener {

    private static final String TAG = HomeScreenActivity.class.getSimpleName();
    private static final String[] TABS = {"MAIN", "NOTIFICATION", "PROMO"};

    HomeScreenPresenter presenter;
    HomePagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton composeButton;
    ProgressBar syncProgressBar;
    Snackbar setDefaultSnackbar;
    ArrayList<BaseCardModel> cards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);

        if (!PermissionActivity.hasRequiredPermissions()) {
            finish();
            PermissionActivity.requestRequiredPermissions();
            return;
        }

        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        presenter = new HomeScreenPresenter(this);
        presenter.tabCounter = new HomeUnreadCounter(presenter);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        composeButton = (FloatingActionButton) findViewById(R.id.composeFab);
        syncProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        for (String tab : TABS) {
            pagerAdapter.addFragment(ConversationListFragment.newInstance(tab), tab);
        }
        viewPager.setOffscreenPageLimit(TABS.length - 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.home_tab_item);
            ((TextView) tab.getCustomView().findViewById(R.id.tabTitle)).setText(pagerAdapter.getPageTitle(i));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.trackScreen(HomeScreenActivity.class.getName(), TABS[position]);
                composeButton.show();
            }
        });

        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opens the contact picker
                presenter.clearSelection();
            }
        });

        // the first start imports the SMS of the device
        if (!Prefs.syncState.isCompleted()) {
            showProgress();
            LoadSmsService.start(this);
        }
        // changes other apps make in the SMS provider (SmsObserver waits for the import's Prefs.Flags)
        startService(new Intent(this, AndroidDbSyncService.class));

        presenter.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (presenter != null) presenter.handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) presenter.onShow();
    }

    @Override
    protected void onPause() {
        if (presenter != null) presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (presenter != null) presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20: the default SMS app prompt, 5645: share the app
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_starred:
                startActivity(new Intent(this, StarredMessageActivity.class));
                return true;
            case R.id.action_block_list: {
                final Intent intent = new Intent(this, BlockListActivity.class);
                intent.putExtra("com.evrevex.block_type", 0);
                startActivity(intent);
                return true;
            }
            case R.id.action_share:
                UtilFunctions.shareApp(this);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.action_feature_board:
                startActivity(new Intent(this, FeatureActivity.class));
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Scroll callback of the lists: the compose button hides while scrolling down.
     */
    @Override
    public void onTabSelected(int dy) {
        if (dy > 0 && composeButton.getVisibility() == View.VISIBLE) {
            composeButton.hide();
        } else if (dy < 0 && composeButton.getVisibility() != View.VISIBLE) {
            composeButton.show();
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * First start: the tutorial, and the offer to become the default SMS app.
     */
    @Override
    public void setLoading(boolean isDefaultSmsApp) {
        final List<TapTarget> targets = new ArrayList<>();
        targets.add(TapTarget.forView(composeButton, getString(R.string.home_tutorial_compose_title),
                getString(R.string.home_tutorial_compose_description)));
        final ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        if (tabStrip != null && tabStrip.getChildCount() > 1) {
            targets.add(TapTarget.forView(tabStrip.getChildAt(1), getString(R.string.home_tutorial_tabs_title),
                    getString(R.string.home_tutorial_tabs_description)));
        }
        new DialogQueue(this).addAll(targets).start();
        if (!isDefaultSmsApp) {
            setDefaultSnackbar = Snackbar.make(findViewById(R.id.root_coordinateLayout),
                    R.string.home_set_default_message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.home_set_default_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // asks to become the default SMS app
                            presenter.selectAll();
                        }
                    });
            setDefaultSnackbar.show();
        }
    }

    /**
     * The SMS of the device are being imported.
     */
    @Override
    public void showProgress() {
        syncProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCards(ArrayList<BaseCardModel> cards) {
        this.cards = cards;
        bindCards(this, (ViewGroup) findViewById(R.id.cardContainer), cards, new Runnable() {
            @Override
            public void run() {
                presenter.deleteSelected();
            }
        });
    }

    /**
     * Each card as its notification shows it (the card library's layouts): header, body and actions.
     * A long press dismisses the card, then onDismiss runs.
     */
    public static void bindCards(final Activity activity, ViewGroup container, List<BaseCardModel> cards, final Runnable onDismiss) {
        container.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        for (final BaseCardModel card : cards) {
            final View view = inflater.inflate(R.layout.layout_card_notification, container, false);
            ((TextView) view.findViewById(R.id.card_header_text_view)).setText(FormatterUtil.applyFormat(Utils.getFormattedHeader(card.getHeaderText().get(0))));
            view.findViewById(R.id.card_header_container).setBackgroundColor(card.getBrandThemeColor());
            for (StringBuilder text : card.getBodyText()) {
                final TextView line = (TextView) inflater.inflate(R.layout.notif_textview_center, (ViewGroup) view.findViewById(R.id.card_body_container), false);
                line.setText(FormatterUtil.applyFormat(text));
                ((ViewGroup) view.findViewById(R.id.card_body_container)).addView(line);
            }
            for (final BaseCardModel.Action action : card.getActions()) {
                final View actionView = inflater.inflate(R.layout.layout_action_holder, (ViewGroup) view.findViewById(R.id.card_action_container), false);
                ((TextView) actionView.findViewById(R.id.card_action_text)).setText(action.getAction());
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionHelper.performAction(activity, action);
                    }
                });
                ((ViewGroup) view.findViewById(R.id.card_action_container)).addView(actionView);
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CardLib.removeCard(card.getCardId());
                    onDismiss.run();
                    return true;
                }
            });
            container.addView(view);
        }
    }

    /**
     * After the unread counts: the import progress goes once the import is done.
     */
    @Override
    public void refresh() {
        if (Prefs.syncState.isCompleted()) {
            syncProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * @param message where the app was opened from (extra "app")
     */
    @Override
    public void showError(String message) {
        CLog.debug(TAG, "opened from " + message);
    }

    /**
     * Signed out of the community account.
     */
    @Override
    public void showEmptyState() {
        UtilFunctions.showSignOutDialog(this);
    }

    @Override
    public void showAppUpdate(AppUpdateEventModel model) {
        UtilFunctions.showAppUpdateDialog(this, model.bannerUrl, model.title, model.message);
    }

    @Override
    public void updateBadge(String tagType, int unreadCount) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tagType)) {
                final TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab == null || tab.getCustomView() == null) return;
                final TextView badge = (TextView) tab.getCustomView().findViewById(R.id.tabBadge);
                badge.setText(String.valueOf(unreadCount));
                badge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }

    /**
     * The app became the default SMS app: its prompt goes.
     */
    @Override
    public void clearCards() {
        if (setDefaultSnackbar != null) {
            setDefaultSnackbar.dismiss();
            setDefaultSnackbar = null;
        }
        cards.clear();
        ((ViewGroup) findViewById(R.id.cardContainer)).removeAllViews();
    }

    @Override
    public void scrollToTop() {
        final ConversationListFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.layoutManager != null) {
            fragment.layoutManager.scrollToPosition(0);
        }
    }

    private ConversationListFragment getCurrentFragment() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) return null;
        final String tagType = TABS[viewPager.getCurrentItem()];
        for (Fragment fragment : fragments) {
            if (fragment instanceof ConversationListFragment
                    && tagType.equals(((ConversationListFragment) fragment).getTagType())) {
                return (ConversationListFragment) fragment;
            }
        }
        return null;
    }
}
