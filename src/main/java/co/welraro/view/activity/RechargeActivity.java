/*
 * Hosts the three-tab recharge, DTH and electricity bill screen for one business. The launching
 * intent, either a deep link or the extras written by launch, chooses the current business, the
 * starting tab and any prefilled transaction. The pager pages talk back through
 * RechargeDataSource.RechargeView and TransactionsListener. Transaction lists are cached here and
 * announced to listeners by a local broadcast. Operator choice runs through a lazily inflated
 * bottom sheet that locks the tabs, swaps the toolbar title and icon, and hides the options menu
 * while it is expanded.
 */
package co.welraro.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.welraro.R;
import co.welraro.payment.Transaction;
import co.welraro.recharge.RechargeDataSource;
import co.welraro.recharge.TransactionsListener;
import co.welraro.recharge.adapter.OperatorsAdapter;
import co.welraro.recharge.adapter.RechargePagerAdapter;
import co.welraro.recharge.presenter.RechargePresenter;
import co.welraro.recharge.model.OperatorField;
import co.welraro.recharge.model.Operators;
import co.welraro.recharge.model.RechargeIntentData;
import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.ShareUtils;
import co.welraro.sdk.utils.StringUtils;

import java.util.List;

/**
 * Implements the pager page-change callbacks with empty bodies. The real work is done by the view
 * and transaction callbacks the presenter and pages call.
 */
public class RechargeActivity extends WelraroActivity implements ViewPager.OnPageChangeListener, RechargeDataSource.RechargeView,TransactionsListener {

    private ViewPager pager;
    /**
     * Created in setupPager; hands out each page's OperatorSelectListener by position.
     */
    private RechargePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private OperatorsAdapter operatorsAdapter;
    /**
     * RechargePresenter bound to this activity; it loads data and fetches operators and operator
     * fields.
     */
    private RechargeDataSource dataSource;

    /**
     * Prefilled transaction from the launch extras; it stays null for deep links and is passed to
     * the pager adapter.
     */
    private Transaction transaction;
    /**
     * Filled by onTransactionsLoaded and null until then; served by index through getTransactions.
     */
    private List<Transaction> rechargeTransactions;
    private List<Transaction> dthTransactions;
    private List<Transaction> electricityTransactions;

    /**
     * Indexed by tab position 0 to 2, in the same order as tabTitles and the pages; setupTabs
     * reads both arrays with the same index.
     */
    private int[] tabIcons = {
            R.drawable.recharge_image,
            R.drawable.dth_image,
            R.drawable.electricity_image
    };

    private int tabColor = R.color.dth_color_state_list;
    private int[] tabTitles = {
            R.string.recharge,
            R.string.dth,
            R.string.electricity
    };

    private int pendingTab = -1;

    /**
     * Stays null until showOperatorsSheet inflates the stub, so every other method checks it or
     * runs only after that point.
     */
    private RelativeLayout bottomSheet;

    //Deep Linking
    private boolean fromDeepLink;
    /**
     * Business name from the deep link's "via_name" extra; onBackPressed restores it as the
     * current business.
     */
    private String viaName;

    /**
     * Where the launch came from: "deeplink" or RechargeIntentData.getWhere(). onCreate compares
     * it against the task-list sources for analytics.
     */
    public String source;
    public String repeatMode = "No_Repeat";

    /**
     * Task id from the launch extras; -1 when launched from a deep link.
     */
    private int taskId = -1;
    public int businessId;
    /**
     * Starting page, 0 recharge, 1 DTH, 2 electricity. It defaults to 0 and is set by handleIntent
     * before the pager and tabs are built.
     */
    private int tabToOpen = 0;

    /**
     * Wraps the data in a Bundle under "recharge_info" and stores it as the "data" extra.
     * handleIntent reads back exactly those two keys on the non-deep-link path.
     */
    public static void launch(Context context, RechargeIntentData rechargeData) {
        Intent i = new Intent(context, RechargeActivity.class);

        Bundle b = new Bundle();
        b.putParcelable("recharge_info", rechargeData);

        i.putExtra("data", b);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_recharge);
        // Must run first: it sets mCompany, used for the toolbar title, and tabToOpen, transaction
        // and taskId, which setupPager and setupTabs read.
        handleIntent(getIntent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mCompany.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dataSource = new RechargePresenter(this);

        pager = (ViewPager) findViewById(R.id.recharge_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.recharge_tablayout);
        // Linked before the adapter is set, so the tabs are created from the adapter's pages.
        // setupTabs then expects getTabAt(0..2) to exist.
        tabLayout.setupWithViewPager(pager);

        setupPager();
        setupTabs();

        // Selecting the start page only after the adapter and custom tab views exist makes the
        // initial highlight from setupTabs match the shown page.
        pager.setCurrentItem(tabToOpen);
        pager.setOffscreenPageLimit(2);

        // The three tab callbacks edit the custom view built in setupTabs. Selected or reselected
        // tabs get the highlight text colour and the "on" icon; unselected ones get grey text and
        // the "off" icon. Any position other than 0 or 1 is treated as electricity.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if(tabView != null) {
                    TextView name = (TextView) tabView.findViewById(R.id.sub_name);
                    ImageView logo = (ImageView) tabView.findViewById(R.id.logo);

                    name.setTextColor(ContextCompat.getColor(RechargeActivity.this, R.color.bill_payments_name_color));
                    int tabPosition = tab.getPosition();
                    if(tabPosition == 0) {
                        logo.setImageResource(R.drawable.ic_recharge_on);
                    }else if(tabPosition == 1) {
                        logo.setImageResource(R.drawable.ic_recharge_dth_on);
                    }else {
                        logo.setImageResource(R.drawable.ic_recharge_electricity_on);
                    }
                    tab.setCustomView(tabView);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if(tabView != null){
                    TextView name = (TextView) tabView.findViewById(R.id.sub_name);
                    ImageView logo = (ImageView) tabView.findViewById(R.id.logo);

                    int tabPosition = tab.getPosition();
                    if(tabPosition == 0) {
                        logo.setImageResource(R.drawable.ic_recharge_off);
                    }else if(tabPosition == 1) {
                        logo.setImageResource(R.drawable.ic_recharge_dth_off);
                    }else {
                        logo.setImageResource(R.drawable.ic_recharge_electricity_off);
                    }
                    name.setTextColor(ContextCompat.getColor(RechargeActivity.this, R.color.welraro_grey));
                    tab.setCustomView(tabView);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if(tabView != null) {
                    TextView name = (TextView)tabView.findViewById(R.id.sub_name);
                    name.setTextColor(ContextCompat.getColor(RechargeActivity.this, R.color.bill_payments_name_color));
                    ImageView logo = (ImageView)tabView.findViewById(R.id.logo);
                    int tabPosition = tab.getPosition();
                    if(tabPosition == 0) {
                        logo.setImageResource(R.drawable.ic_recharge_on);
                    }else if(tabPosition == 1) {
                        logo.setImageResource(R.drawable.ic_recharge_dth_on);
                    }else {
                        logo.setImageResource(R.drawable.ic_recharge_electricity_on);
                    }
                    tab.setCustomView(tabView);
                }
            }
        });

        // Starts the presenter's load. Results come back through onTransactionsLoaded and the
        // operator-sheet callbacks.
        dataSource.load();

        // Only launches from the task list or the top-tasks FAB log a task tap. Example: source
        // "task_list" matches case-insensitively and logs with the Task_List label, while
        // "deeplink" logs nothing.
        if (source.equalsIgnoreCase("Task_List")) {
            Task task = TaskTable.getTaskByTaskId(taskId);
            if (task != null) {
                AnalyticsUtils.logTaskTapped(task, "Task_List", -1, task.getFormId() != 0);
            }
        } else if(source.equalsIgnoreCase("FAB_Top_Tasks")) {
            Task task = TaskTable.getTaskByTaskId(taskId);
            if(task != null) {
                AnalyticsUtils.logTaskTapped(task, "FAB_Top_Tasks", -1, task.getFormId() != 0);
            }
        }
        // Hides the sheet if it was already inflated by this point.
        if (bottomSheet != null){
            bottomSheet.setVisibility(View.GONE);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each of the three items gets an icon-prefixed title built by createMenuTitle instead of
        // a plain string.
        getMenuInflater().inflate(R.menu.menu_recharge, menu);

        float padding = getResources().getDimension(R.dimen.dp6);

        MenuItem menuItem;
        menuItem = menu.findItem(R.id.go_to_chat);
        menuItem.setTitle(createMenuTitle(R.drawable.ic_message_notification_icon, R.string.go_to_chat, padding));

        menuItem = menu.findItem(R.id.share_app);
        menuItem.setTitle(createMenuTitle(R.drawable.ic_share, R.string.share_app, padding));

        menuItem = menu.findItem(R.id.rate_app);
        menuItem.setTitle(createMenuTitle(R.drawable.ic_star, R.string.rate_app, padding));


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a title whose first character is drawn as the icon. The drawable is shrunk by one dp6
     * in width and height and tinted black where Drawable.setTint exists, API 21 and up.
     */
    private SpannableStringBuilder createMenuTitle(int iconId, int titleId, float padding) {
        Drawable d = ContextCompat.getDrawable(this, iconId);
        d.setBounds(0, 0,
                (int) (d.getIntrinsicWidth() - getResources().getDimension(R.dimen.dp6)),
                (int) (d.getIntrinsicHeight() - getResources().getDimension(R.dimen.dp6)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d.setTint(ContextCompat.getColor(this, R.color.welraro_black));
        }

        // Five spaces: the ImageSpan on [0,1) turns the first into the icon, and the other four
        // separate it from the text. For the share item the result reads as icon, four spaces,
        // then the share_app string.
        SpannableStringBuilder ssb = new SpannableStringBuilder("     ");
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(getString(titleId));
        return ssb;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // Routed through onBackPressed so that the up button closes an open operator sheet
            // first, like the system back key does.
            onBackPressed();
        }else if(id == R.id.share_app) {
            shareApp();
        }else if(id == R.id.rate_app) {
            ShareUtils.rateOnPlayStore(this);
        }else if(id == R.id.go_to_chat) {
            // Opens chat with the business that handleIntent made current through
            // WelraroSingleton.
            MessagingActivity.launch(this,WelraroSingleton.INSTANCE.getBusinessId(),"Recharge and Bill Payments");
            Analytics.log("Chat_Now_Tapped").isKpi().send();
        }else {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (bottomSheet!=null){
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams();
            BottomSheetBehavior behavior = (BottomSheetBehavior)layoutParams.getBehavior();
            if(behavior!= null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                return false;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void shareApp() {
        Functions.shareApp(this, "Recharge and Bill Payments");
    }

    /**
     * Picks the business, source and start tab from the intent. An intent with a data URI is
     * treated as a deep link, and anything else must carry the "data" bundle from launch.
     */
    private void handleIntent(Intent intent) {
        if (intent.getData() != null) {
            Uri deepLinkUri = intent.getData();
            // The host decides the tab, lower-cased first; a URI without a host becomes "" and
            // leaves tabToOpen at 0.
            String deepLinkType = deepLinkUri.getHost() == null ? "" : deepLinkUri.getHost().toLowerCase();

            // Deep links always open the "rechargechannel" business, whatever business was current
            // before.
            mCompany = BusinessTable.get("rechargechannel");
            businessId = mCompany.getId();
            source = "deeplink";

            if(!StringUtils.isEmpty(deepLinkType)) {
                // matches is given plain words, so it only succeeds on an exact host. "recharge"
                // or "self_serve_recharge" gives 0 and "dth" gives 1. Any other non-empty host,
                // such as "electricity" or "foo", gives 2.
                if(deepLinkType.matches("recharge") || deepLinkType.matches("self_serve_recharge")) {
                    tabToOpen = 0;
                }else if(deepLinkType.matches("dth")) {
                    tabToOpen = 1;
                }else {
                    tabToOpen = 2;
                }
            }
            fromDeepLink = true;
            viaName = intent.getStringExtra("via_name");
        } else {
            Bundle b = intent.getBundleExtra("data");
            RechargeIntentData rechargeIntentData = b.getParcelable("recharge_info");

            mCompany = BusinessTable.get(rechargeIntentData.getBusinessViaName());
            businessId = mCompany.getId();

            source = rechargeIntentData.getWhere();
            tabToOpen = rechargeIntentData.getTabToOpen();
            transaction = rechargeIntentData.getTransaction();
            taskId = rechargeIntentData.getTaskId();
        }
        // Makes this business the app-wide current one; later calls read it back through
        // WelraroSingleton.
        WelraroSingleton.INSTANCE.setBusiness(mCompany);
    }

    /**
     * The adapter receives the prefilled transaction, task id and start tab so the matching page
     * can use them.
     */
    private void setupPager() {
        pagerAdapter = new RechargePagerAdapter(this,getSupportFragmentManager());
        pagerAdapter.setData(transaction, taskId, tabToOpen);

        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(3);
    }


    /**
     * Builds a custom view for each of the three tabs. Only tabToOpen gets the highlight text
     * colour; the rest start grey. The count 3 must stay equal to the lengths of tabTitles and
     * tabIcons and to the adapter's page count.
     */
    private void setupTabs() {
        for (int i = 0; i < 3; i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.recharge_tab_layout, null);

            TextView name = (TextView) tabView.findViewById(R.id.sub_name);
            name.setTextColor(ContextCompat.getColor(this, i == tabToOpen ? R.color.bill_payments_name_color : R.color.welraro_grey));
            name.setText(tabTitles[i]);

            ImageView logo = (ImageView) tabView.findViewById(R.id.logo);
            logo.setImageDrawable(ContextCompat.getDrawable(this, tabIcons[i]));

            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

    @Override
    public void onPageSelected(int position){}

    @Override
    public void onPageScrollStateChanged(int state){}

    /**
     * Stores the three lists first, then broadcasts "transaction_data_filter" with true. Receivers
     * of that action can read the stored lists through getTransactions at once.
     */
    @Override
    public void onTransactionsLoaded(List<Transaction> rechargeTransactions, List<Transaction> dthTransactions, List<Transaction> electricityTransactions) {
        this.rechargeTransactions = rechargeTransactions;
        this.dthTransactions = dthTransactions;
        this.electricityTransactions = electricityTransactions;

        Intent intent = new Intent("transaction_data_filter");
        intent.putExtra("transaction_fetch_extra",true);
        LocalBroadcastManager.getInstance(RechargeActivity.this).sendBroadcast(intent);
    }

    @Override
    public List<Transaction> getTransactions(int type) {
        if(type == 0) {
            return rechargeTransactions;
        }else if(type == 1) {
            return dthTransactions;
        }else {
            return electricityTransactions;
        }
    }

    /**
     * Hook for starting payment flow from Recharge Activity
     */
    @Override
    public void proceedPayment(PaymentSmartAction paymentSmartAction, int type) {
        // Only type 1 is named DTH; every other type, including 0, is labelled an electricity
        // payment.
        String taskName;
        if(type == 1) {
            taskName = "DTH Bill Payment";
        }else {
            taskName = "Electricity Bill Payment";
        }
        PaymentHelper.proceedToPayment(this, taskName, WelraroSingleton.INSTANCE.getBusinessId(), paymentSmartAction,  3);
    }

    @Override
    public void clearTransactionFilter() {
        Intent intent = new Intent("transaction_data_filter");
        intent.putExtra("transaction_fetch_extra",false);
        LocalBroadcastManager.getInstance(RechargeActivity.this).sendBroadcast(intent);
    }

    /**
     * Implemented for each pager page and looked up through the pager adapter by the current page
     * index. It receives the chosen operator and, when needed, its fetched fields.
     */
    public interface OperatorSelectListener {
        void onOperatorSelected(Operators operator, List<OperatorField> operatorFields);
    }

    @Override
    public void onOperatorSelected(final Operators operator, int currentLevel) {
        final OperatorSelectListener listener = pagerAdapter.getOperatorSelectListener(pager.getCurrentItem());
        if (currentLevel == 0) {
            hideBottomSheet();
            listener.onOperatorSelected(operator, null);
        } else {
            ProgressBar progressBar = (ProgressBar) bottomSheet.findViewById(R.id.service_provider_progressbar);
            RecyclerView list = (RecyclerView) bottomSheet.findViewById(R.id.service_provider_list);

            list.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            dataSource.fetchOperatorFields(currentLevel, operator, new RechargeDataSource.OperatorsCallback<OperatorField>() {
                @Override
                public void onSuccess(List<OperatorField> list) {
                    // The listener is looked up again when the fields arrive and is given the
                    // fields before the sheet is hidden; on error the sheet closes and the
                    // presenter's message is shown.
                    pagerAdapter.getOperatorSelectListener(pager.getCurrentItem()).onOperatorSelected(operator, list);
                    hideBottomSheet();
                }
                @Override
                public void onError(String msg) {
                    hideBottomSheet();
                    Toast.makeText(RechargeActivity.this,msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void showOperatorsSheet(List<Operators> operatorsList, int currentLevel) {
        final ViewStub stub = (ViewStub) findViewById(R.id.recharge_bs_stub);
        if (bottomSheet == null) {
            bottomSheet = (RelativeLayout) stub.inflate();
        }
        showOperators(operatorsList, currentLevel);

        // Hides the soft keyboard from whichever view has focus so it does not cover the sheet.
        View focussedView = getCurrentFocus();
        if(focussedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
        }
    }

    /**
     * Fills the sheet and then expands it. A null list or a non-zero level means the operators are
     * fetched, with the progress bar shown until onSuccess. A supplied list at level 0 is shown at
     * once with selection 0. A new adapter is made on each call.
     */
    private void showOperators(List<Operators> operatorsList, final int currentLevel) {
        final RecyclerView list = (RecyclerView) bottomSheet.findViewById(R.id.service_provider_list);
        final ProgressBar progressBar = (ProgressBar) bottomSheet.findViewById(R.id.service_provider_progressbar);

        list.setLayoutManager(new LinearLayoutManager(this));
        operatorsAdapter = new OperatorsAdapter(dataSource);

        if(operatorsList == null || currentLevel != 0) {
            list.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            dataSource.fetchOperators(currentLevel, new RechargeDataSource.OperatorsCallback<Operators>() {
                @Override
                public void onSuccess(List<Operators> operators) {
                    operatorsAdapter.setOperators(operators);
                    operatorsAdapter.setSelected(currentLevel);
                    list.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    list.setAdapter(operatorsAdapter);
                }
                @Override
                public void onError(String msg) {
                    hideBottomSheet();
                    // The error toast depends on connectivity: no network gives the no-internet
                    // message, and otherwise a generic one.
                    if (!Functions.isNetworkAvailable(RechargeActivity.this)) {
                        Toast.makeText(RechargeActivity.this, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RechargeActivity.this, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            operatorsAdapter.setOperators(operatorsList);
            operatorsAdapter.setSelected(0);
            list.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            list.setAdapter(operatorsAdapter);
        }

        // Tabs stay unclickable while the sheet is up. They are enabled again only when the sheet
        // reaches STATE_HIDDEN in the callback below.
        setTabsClickable(false);

        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // Set on every call, replacing the previous callback on the same sheet.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                switch (newState) {
                    // Restores the normal screen: the title goes back to the current business
                    // name, the back arrow returns, the tabs unlock and the menu is rebuilt.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        getSupportActionBar().setTitle(WelraroSingleton.INSTANCE.getBusiness().getName());
                        // Clears the anchor set when the sheet expanded.
                        layoutParams.setAnchorId(View.NO_ID);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                        setTabsClickable(true);
                        invalidateOptionsMenu();
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Anchors the sheet to the app bar and turns the toolbar into a close bar.
                        // The menu refresh lets onPrepareOptionsMenu hide the items.
                        layoutParams.setAnchorId(R.id.recharge_appbar_layout);
                        getSupportActionBar().setTitle("Select from Below");
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
                        invalidateOptionsMenu();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float v) {}
        });

        // Expansion is posted 300 ms later on the list's handler, not done at once, so the adapter
        // has already been set in the synchronous branch by the time the sheet opens.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 300);


    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet; only when there is no sheet, or it was already hidden,
        // does the activity finish.
        if (bottomSheet == null || !hideBottomSheet()) {
            // A deep-link launch replaced the current business with "rechargechannel". The
            // business named by via_name is made current again before leaving.
            if (fromDeepLink && !StringUtils.isEmpty(viaName)) {
                WelraroSingleton.INSTANCE.setBusiness(BusinessTable.get(viaName));
            }
            super.onBackPressed();
        }
    }

    /**
     * Returns true only if this call hid the sheet; an already hidden sheet returns false. The
     * caller must ensure bottomSheet is non-null.
     */
    private boolean hideBottomSheet() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        boolean dismiss = false;
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            layoutParams.setAnchorId(View.NO_ID);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dismiss = true;
        }
        return dismiss;
    }
    /**
     * TabLayout's first child is the strip holding one view per tab. The strip and each tab view
     * are toggled so taps on tabs are ignored while the sheet is open.
     */
    private void setTabsClickable(boolean clickable) {
        LinearLayout root = (LinearLayout) tabLayout.getChildAt(0);
        root.setClickable(clickable);
        for (int i = 0; i < root.getChildCount(); i++) {
            root.getChildAt(i).setClickable(clickable);
        }
    }
}
