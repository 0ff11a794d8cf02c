/*
 * Renders a chat message that holds a tabbed list: a TabLayout tied to a ViewPager whose pages
 * list selectable rows for each tab, plus a footer button that sums up the choice and sends it.
 * bind reads the model, works out expiry, has the inner pager adapter rebuild every page, and
 * restores the last tab and the per-tab choices that the presenter keeps under the message's sort
 * id. Row taps go through onItemSelected, which records the choice in the presenter; refreshFooter
 * then picks the footer state: a prompt, the full selection with an optional price total, or the
 * expired text. A footer tap sends one text built from the payload message and each chosen row's
 * message. Because selection lives in the presenter, a recycled holder rebuilds its state from
 * there on every bind.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ActionablePayloadMapper;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabItem;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListData;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyActionable;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyPayload;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.emoji.EmojiLoader;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.ValidationUtils;
import ai.welraro.android.sdk.widget.EmojiTextView;
import ai.welraro.android.sdk.widget.WelraroTextView;
import ai.welraro.android.sdk.widget.TypefaceSpan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabbedListViewHolder extends ChatItemViewHolder implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Footer shows a prompt, the selection summary or the expired text; tapping it runs onClick.
     */
    WelraroTextView footerButton;
    /**
     * Data of the message bound last, set in bind and read by the adapter and by every footer
     * method.
     */
    TabbedListData listData;
    /**
     * Key for the presenter's stored selection mapping and last selected tab.
     */
    int sortId;
    /**
     * Set in bind; decides page dimming, whether rows get click listeners, the footer state and
     * what a footer tap sends.
     */
    boolean expired;
    /**
     * Number of entries the selection mapping must hold before the footer shows the full
     * selection: 1 in single mode, the tab count in SELECT_ALL mode.
     */
    private int selectionLimit = 1;
    /**
     * Boxed and null until applySelectAllMode runs, which bind does before its first footer
     * update; showUnselectedOption receives it as a primitive boolean.
     */
    private Boolean singleOption;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Cap on rows drawn per page, at most 7; it also sets the pager height.
     */
    int maxItemCount;
    WelraroTextView timeStamp;
    MessagingPresenter presenter;
    MessagingPresenter.View presenterView;

    /**
     * The pager adapter is created once here and reused across binds; the holder listens for both
     * footer taps and tab changes.
     */
    public TabbedListViewHolder(View itemView, MessagingPresenter presenter, MessagingPresenter.View presenterView) {
        super(itemView);
        tabLayout = (TabLayout) itemView.findViewById(IdRes.tabs);
        viewPager = (ViewPager) itemView.findViewById(IdRes.view_pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        footerButton = (WelraroTextView) itemView.findViewById(IdRes.footer_button);
        timeStamp = (WelraroTextView) itemView.findViewById(IdRes.time_stamp);
        footerButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        this.presenter = presenter;
        this.presenterView = presenterView;
    }

    /**
     * Wraps the whole footer text in the medium typeface span.
     */
    private void setFooterText(String text) {
        final Context context = footerButton.getContext();
        SpannableStringBuilder footerSpan = new SpannableStringBuilder(text);
        footerSpan.setSpan(new TypefaceSpan(context, context.getString(StringRes.welraro_font_medium)), 0, footerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerButton.setText(footerSpan);
    }

    /**
     * The order of steps matters: expiry and listData are set before pages are rebuilt, tabs exist
     * before applySelectAllMode counts them, and the tab listener is detached while the tabs are
     * rebuilt.
     */
    @Override
    public void bind(Chat chat) {
        updateFeedback(chat.getChatModel());
        BaseSmartActionModel model = chat.getSmartActionModel();
        // A null model returns early and leaves the views from the previous bind in place; so do a
        // null data or tabs array below.
        final TabbedListModel tabbedListModel = (TabbedListModel) model;
        if (tabbedListModel == null) {
            return;
        }

        listData = tabbedListModel.getData();
        sortId = chat.getChatModel().getSortId();
        if (listData == null) {
            return;
        }

        Tab[] tabs = listData.getTabs();
        if (tabs == null) {
            return;
        }

        // Detached so that setCurrentItem and setupWithViewPager do not fire onTabSelected, which
        // would store a tab position and draw the footer before the mode and tabs are ready.
        tabLayout.removeOnTabSelectedListener(this);

        // With no stored tab the first tab is shown.
        Integer lastSelectedTab = presenter.getLastSelectedTab(sortId);
        if (lastSelectedTab == null) {
            lastSelectedTab = 0;
        }

        updatePagerHeight(tabs);

        // Expiry is known before the pages are rebuilt, because instantiateItem dims the page and
        // skips click listeners for an expired list.
        int expiry = listData.getExpiry();
        long createdAt = chat.getChatModel().getCreatedAt();
        long currentTime = System.currentTimeMillis();

        // Example: expiry 300 seconds and a message created 10 minutes ago gives 600000 > 300000,
        // so the list is expired. Multiplying by 1000L does the math in long, so a large expiry
        // cannot overflow int.
        expired = (currentTime - createdAt) > (expiry * 1000L);

        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        // resetSelection clears selectedTab and notifies, so getItemPosition returns POSITION_NONE
        // for every page and the pager destroys and rebuilds each page from the new listData.
        adapter.resetSelection();
        // The current item is set before setupWithViewPager so the tab built for that page comes
        // up selected.
        viewPager.setCurrentItem(lastSelectedTab);
        // The tabs are built from the adapter's count, one per entry of the tabs array;
        // populateTabs then fills their custom views.
        tabLayout.setupWithViewPager(viewPager, false);
        populateTabs(tabs);
        applySelectAllMode(listData.getSelection());

        tabLayout.addOnTabSelectedListener(this);

        // Draws the footer for the restored tab; the listener was re-added only after this point's
        // setup.
        updateFooter(lastSelectedTab);

        if (chat.shouldShowTimestamp()) {
            timeStamp.setVisibility(View.VISIBLE);
            timeStamp.setText(ChatDateUtils.formatChatTime(chat.getChatModel().getCreatedAt(), System.currentTimeMillis()));
        } else {
            timeStamp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab != null) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                EmojiTextView tabHeader = (EmojiTextView) tabView.findViewById(IdRes.tab_header);
                tabHeader.setFont(tabView.getContext().getString(StringRes.welraro_font_light));
                tabHeader.setText(listData.getTabs()[tab.getPosition()].getTitle());
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Uses the medium font on the new header, redraws the footer for this tab and stores the
     * position so the next bind reopens it.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            int position = tab.getPosition();
            View tabView = tab.getCustomView();
            if (tabView != null) {
                EmojiTextView tabHeader = (EmojiTextView) tabView.findViewById(IdRes.tab_header);
                Tab tabData = listData.getTabs()[position];
                if (tabHeader != null) {
                    tabHeader.setFont(getContext().getString(StringRes.welraro_font_medium));
                    tabHeader.setText(tabData.getTitle());
                }
            }

            updateFooter(position);

            presenter.setLastSelectedTab(sortId, position);
        }
    }

    /**
     * Only the first actionable is read. When live, the smart action is sent, then one text: e.g.
     * payload message "Book" with tab 0 row 2 whose message is "9am" gives "Book\n\n9am". ArrayMap
     * keeps keys ordered by hash code and an Integer hashes to its value, so rows are appended in
     * ascending tab order. When expired, only the expired message is sent, and only for the
     * text-only tab list payload type.
     */
    @Override
    public void onClick(View v) {
        Actionable[] actionables = listData.getActionables();
        Actionable selectedActionable = actionables[0];
        TabbedListTextOnlyPayload selectedPayload = (TabbedListTextOnlyPayload) selectedActionable.getPayload();

        if (!expired) {
            presenter.sendAthenaSmartActionMessage(selectedPayload.getAthenaSmartAction());
            StringBuilder message = new StringBuilder(selectedPayload.getMessage());
            ArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(sortId);
            Tab[] tabs = listData.getTabs();
            for (int tab : selectionMapping.keySet()) {
                Tab currentTab = tabs[tab];
                int itemPosition = selectionMapping.get(tab);
                TabItem currentItem = currentTab.getTabItems().get(itemPosition);
                message.append("\n\n").append(currentItem.getMessage());
            }
            presenter.sendSimpleTextMessage(message.toString());

        } else {
            if (ActionablePayloadMapper.resolvePayloadType(selectedActionable) == ActionablePayloadMapper.PayloadType.TAB_LIST_TEXT_ONLY) {
                presenter.sendSimpleTextMessage(selectedPayload.getExpiredMessage());
            }
        }
    }

    /**
     * Walks the TabLayout's tabs, reusing each custom view or inflating one the first time, and
     * indexes tabs[i] by the same position since the tab count comes from the adapter's count of
     * that array.
     */
    private void populateTabs(Tab[] tabs) {
        Context context = tabLayout.getContext();

        int i;
        for (i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                View currentTabView = tabAt.getCustomView();
                if (currentTabView == null) {
                    final LayoutInflater li = LayoutInflater.from(context);
                    currentTabView = li.inflate(LayoutRes.two_text_tab, tabLayout, false);
                    tabAt.setCustomView(currentTabView);
                }
                Tab tab = tabs[i];
                EmojiTextView header = (EmojiTextView) currentTabView.findViewById(IdRes.tab_header);
                if (header != null) {
                    String headerText = tab.getTitle();
                    // The selected tab gets the medium font in the primary colour, others the
                    // light font.
                    if (tabAt.isSelected()) {
                        header.setFont(context.getString(StringRes.welraro_font_medium));
                        header.setText(headerText, ColorRes.welraro_color_primary);
                    } else {
                        header.setFont(context.getString(StringRes.welraro_font_light));
                        header.setText(headerText);
                    }
                }
                final TextView subHeader = (WelraroTextView) currentTabView.findViewById(IdRes.tab_sub_header);
                if (subHeader != null) {
                    subHeader.setText(tab.getSubTitle());
                }
            }
        }

        // After the loop i equals the tab count. A single tab scrolls and hides its indicator by
        // making it transparent; zero or several tabs are fixed-width with a primary indicator.
        if (i == 1) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, ColorRes.welraro_color_primary));
        }
    }

    /**
     * Left padding differs from right only after setFooterEnabled made room for the emoji
     * drawable; this removes the drawable and copies the right padding to the left, with zero top
     * and bottom.
     */
    private void resetFooterPadding() {
        if (footerButton.getPaddingRight() != footerButton.getPaddingLeft()) {
            footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            footerButton.setPadding(footerButton.getPaddingRight(), 0, footerButton.getPaddingRight(), 0);
        }
    }

    /**
     * Expired footers use size 12, live ones 16, in scaled pixels as setTextSize(float) reads
     * them.
     */
    private void updateFooter(int position) {
        if (expired) {
            footerButton.setTextSize(12);
            showExpiredState();

        } else {
            footerButton.setTextSize(16);
            refreshFooter(position);
        }
    }

    /**
     * Example: tabs with 3, 9 and 5 rows give a max of 9, capped to 7, so the pager is 7 times the
     * dp52 dimension tall. No tabs, or only empty ones, give a height of 0.
     */
    private void updatePagerHeight(Tab[] tabs) {
        int max = 0;

        for (Tab tab : tabs) {
            max = Math.max(tab.getTabItems().size(), max);
        }
        int limit = 7;
        maxItemCount = Math.min(max, limit);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = maxItemCount * viewPager.getContext().getResources().getDimensionPixelSize(DimenRes.dp52);
    }

    /**
     * The button stays enabled so a tap can still send the expired message.
     */
    private void showExpiredState() {
        TabbedListTextOnlyActionable actionable = listData.getActionables()[0];
        setFooterText(actionable.getExpiredText());
        resetFooterPadding();
        footerButton.setEnabled(true);
    }

    /**
     * equalsIgnoreCase is called on the literal, so a null mode falls to single mode. Example:
     * SELECT_ALL with 3 tabs needs 3 choices before the footer is full.
     */
    private void applySelectAllMode(String selectionMode) {
        if ("SELECT_ALL".equalsIgnoreCase(selectionMode)) {
            singleOption = false;
            selectionLimit = tabLayout.getTabCount();
        } else {
            singleOption = true;
            selectionLimit = 1;
        }
    }

    /**
     * Builds one page per tab. selectedTab lets getItemPosition keep the page just tapped while
     * others are rebuilt.
     */
    private class TabPagerAdapter extends PagerAdapter {
        int selectedTab = -1;

        @Override
        public int getCount() {
            return listData != null && listData.getTabs() != null ? listData.getTabs().length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page is built anew and reads its choice from the presenter, so rebuilt pages show
         * the stored selection.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View v = layoutInflater.inflate(LayoutRes.tabbed_list_single_ui, container, false);
            // One-element array so the row listeners of this page share and update the page's
            // current choice.
            final int[] selectedPosition = new int[1];
            TextView dataText = (WelraroTextView) v.findViewById(IdRes.no_data_text);
            if (expired) {
                dimView(v);
            } else {
                undimView(v);
            }

            // A tab with no entry, or no mapping at all, shows no row checked.
            SimpleArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(sortId);
            int selectedItem = -1;
            if (selectionMapping != null) {
                Integer tabSelectedItem = selectionMapping.get(position);
                if (tabSelectedItem != null) {
                    selectedItem = tabSelectedItem;
                }
            }

            selectedPosition[0] = selectedItem;
            final LinearLayout linearLayout = (LinearLayout) v;
            List<TabItem> tabItems = listData.getTabs()[position].getTabItems();
            // Removing every child also drops the empty-state text, leaving the rows as the
            // layout's only children; with no rows that text is shown instead.
            if (tabItems.size() > 0) {
                linearLayout.removeAllViews();
            } else {
                dataText.setVisibility(View.VISIBLE);
            }

            // Rows past maxItemCount are not drawn, matching the height set in updatePagerHeight.
            int size = Math.min(tabItems.size(), maxItemCount);
            for (int i = 0; i < size; i++) {

                TabItem tabItem = tabItems.get(i);

                View itemView = layoutInflater.inflate(LayoutRes.slot_item_view_ui, linearLayout, false);
                linearLayout.addView(itemView);

                RadioButton radioButton = (RadioButton) itemView.findViewById(IdRes.selection_radio);
                TextView textLeftBottom = (WelraroTextView) itemView.findViewById(IdRes.left_bottom_text);
                TextView textLeftTop = (WelraroTextView) itemView.findViewById(IdRes.left_top_text);
                TextView textRightTop = (WelraroTextView) itemView.findViewById(IdRes.right_top_text);
                TextView textRightBottom = (WelraroTextView) itemView.findViewById(IdRes.right_bottom_text);
                View priceMetaLayout = itemView.findViewById(IdRes.ll_price_meta_container);
                ImageView imageViewLeftEmoji = (ImageView) itemView.findViewById(IdRes.left_icon);
                ImageView imageViewInfoIcon = (ImageView) itemView.findViewById(IdRes.iv_info_icon);
                String emoji = tabItem.getEmoji();
                String infoEmoji = tabItem.getInformationEmoji();
                String infoUrl = tabItem.getInformationUrl();

                // Hidden until loadEmoji's callback shows it.
                imageViewLeftEmoji.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(emoji)) {
                    // An emoji string containing "mono" passes the primary text colour to the
                    // loader as the error tint; others pass transparent.
                    int errPlaceholderTintColor = emoji.contains("mono") ? ColorRes.welraro_text_color_primary :
                            android.R.color.transparent;

                    loadEmoji(imageViewLeftEmoji, emoji, context, errPlaceholderTintColor);
                }

                if (ValidationUtils.notNullNonEmpty(infoEmoji)) {
                    loadEmoji(imageViewInfoIcon, infoEmoji, context, infoEmoji.contains("mono") ? ColorRes.welraro_color_primary :
                            android.R.color.transparent);

                } else {
                    imageViewInfoIcon.setVisibility(View.GONE);
                    // Without the info icon the price and meta block gets a dp16 right padding.
                    priceMetaLayout.setPadding(0, 0, context.getResources().getDimensionPixelSize(DimenRes.dp16), 0);
                }

                textLeftTop.setText(tabItem.getTitle());
                textLeftBottom.setText(tabItem.getCaption());

                if (ValidationUtils.notNullNonEmpty(tabItem.getMeta())) {
                    textRightBottom.setVisibility(View.VISIBLE);
                    textRightBottom.setText(tabItem.getMeta());
                } else {
                    textRightBottom.setVisibility(View.GONE);
                }

                if (tabItem.getPrice() != null) {
                    textRightTop.setVisibility(View.VISIBLE);
                    textRightTop.setText(TabbedListViewHolder.this.getContext().getString(StringRes.amount_positive_int, tabItem.getPrice()));
                } else {
                    textRightTop.setVisibility(View.GONE);
                }

                // Restores the stored choice for this tab.
                if (i == selectedPosition[0]) {
                    itemView.setSelected(true);
                    radioButton.setChecked(true);
                }

                // The row index is read back by the row listener, and the info icon carries its
                // item for the web view.
                itemView.setTag(i);
                imageViewInfoIcon.setTag(tabItem);

                // Expired pages get no row or info listeners, so taps do nothing; dimView alone
                // does not stop child clicks.
                if (!expired) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecks the old row through getChildAt, which works because rows
                            // are the layout's only children in index order, then checks the
                            // tapped row and reports it.
                            int previousTabIndex = selectedPosition[0];

                            final int touchTabIndex = (int) v.getTag();
                            if (previousTabIndex >= 0) {
                                View oldSlot = linearLayout.getChildAt(previousTabIndex);
                                oldSlot.setSelected(false);
                                RadioButton selectedButton = (RadioButton) oldSlot.findViewById(IdRes.selection_radio);
                                selectedButton.setChecked(false);
                            }

                            selectedPosition[0] = touchTabIndex;

                            v.setSelected(true);
                            RadioButton checkedRadioButton = ((RadioButton) (v.findViewById(IdRes.selection_radio)));
                            checkedRadioButton.setChecked(true);
                            onItemSelected(position, touchTabIndex);
                        }
                    });

                    if (ValidationUtils.notNullNonEmpty(infoUrl)) {
                        imageViewInfoIcon.setEnabled(true);
                        imageViewInfoIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TabItem tabItemClicked = (TabItem) v.getTag();
                                presenterView.loadInformationWebViewForResult(tabItemClicked.getInformationUrl());
                            }
                        });
                    } else {
                        imageViewInfoIcon.setEnabled(false);
                    }
                }
            }

            // The page is tagged with its tab position for getItemPosition.
            v.setTag(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A loaded drawable or, on error, the placeholder is set, and the icon is made visible in
         * both cases.
         */
        private void loadEmoji(final ImageView imageView, final String emojiUrl, final Context context, int errPlaceholderTintColor) {
            EmojiLoader.getInstance().getEmojiDrawable(context, emojiUrl, errPlaceholderTintColor, new AsyncListener<Drawable>() {

                @Override
                public void onResponse(Drawable data) {
                    onLoaded(data);
                }

                @Override
                public void onError(WelraroException e) {
                    imageView.setImageResource(DrawableRes.ic_placeholder_haptiklib);
                    imageView.setVisibility(View.VISIBLE);
                }

                public void onLoaded(Drawable data) {
                    imageView.setImageDrawable(data);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Example: in single mode a tap on tab 1 sets selectedTab to 1, so the page tagged 1 stays
         * and any other page returns POSITION_NONE and is rebuilt from the presenter. A page whose
         * tag differs also clears selectedTab, so later calls return POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {

            if (selectedTab != -1) {
                View v = (View) object;
                Integer integer = (Integer) v.getTag();
                if (integer == selectedTab) {
                    return POSITION_UNCHANGED;
                } else {
                    selectedTab = -1;
                }
            }
            return POSITION_NONE;
        }

        /**
         * Half alpha and disabled mark an expired page.
         */
        private void dimView(View view) {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }

        private void undimView(View view) {
            view.setAlpha(1.0f);
            view.setEnabled(true);

        }

        /**
         * Clears the kept page and notifies, so every page is rebuilt.
         */
        private void resetSelection() {
            selectedTab = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * In multi mode the choice is added and the pager moves to the next tab: with 3 tabs a pick on
     * tab 0 opens tab 1, a pick on tab 2 stays. Moving the pager fires onTabSelected, but the
     * footer is redrawn last for the tapped tab. In single mode the choice is stored and other
     * pages are rebuilt.
     */
    void onItemSelected(int tabPosition, int itemPosition) {

        //Check whether we are in multi select mode
        if (selectionLimit != 1) {

            presenter.updateSelectionMapping(sortId, tabPosition, itemPosition);
            //If we have reached the last tab, then don't try to change viewpager item
            if (tabPosition != tabLayout.getTabCount() - 1) {
                viewPager.setCurrentItem(tabPosition + 1);
            }

        } else {
            presenter.setSelectionMapping(sortId, tabPosition, itemPosition);
            TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
            pagerAdapter.selectedTab = tabPosition;
            pagerAdapter.notifyDataSetChanged();
        }

        refreshFooter(tabPosition);
    }

    /**
     * Null mapping shows the unselected prompt; a size other than selectionLimit shows a tab
     * prompt; a size equal to it shows the full selection. Example: SELECT_ALL with 3 tabs and
     * choices on tabs 0 and 2 gives size 2, not 3, so the tab prompt is shown.
     */
    private void refreshFooter(int position) {

        ArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(sortId);

        if (selectionMapping == null) {

            showUnselectedOption(singleOption, position);

            return;
        }

        if (selectionMapping.size() != selectionLimit) {
            showTabUnselected(position, selectionMapping);
        } else {
            showFullSelection(selectionMapping);
        }
    }

    /**
     * If the shown tab already has a choice, the prompt points at the first tab without one: tab 0
     * chosen and tab 1 empty shows tab 1's unselected text. The footer is disabled either way.
     */
    private void showTabUnselected(int position, ArrayMap<Integer, Integer> selectionMapping) {

        Tab[] tabs = listData.getTabs();
        if (selectionMapping.containsKey(position)) {

            for (int i = 0; i < tabs.length; i++) {
                if (!selectionMapping.containsKey(i)) {
                    setFooterText(tabs[i].getUnselectedText());
                    break;
                }
            }
        } else {
            setFooterText(tabs[position].getUnselectedText());
        }

        setFooterEnabled(false);
    }

    /**
     * Sums the chosen rows' prices when the payload enables prices, treating a null price as 0:
     * prices 200 and null give 200. The footer is enabled either way.
     */
    private void showFullSelection(ArrayMap<Integer, Integer> selectionMapping) {

        Tab[] tabs = listData.getTabs();
        TabbedListTextOnlyActionable actionable = listData.getActionables()[0];
        TabbedListTextOnlyPayload payload = (TabbedListTextOnlyPayload) (actionable.getPayload());
        String optionSelectedText = actionable.getOptionSelectedText();

        if (payload.isPriceEnabled()) {

            int totalPrice = 0;
            for (int tab : selectionMapping.keySet()) {
                Tab currentTab = tabs[tab];
                int position = selectionMapping.get(tab);
                TabItem currentItem = currentTab.getTabItems().get(position);
                Integer price = currentItem.getPrice();
                if (price != null) {
                    totalPrice += price;
                }
            }

            showPriceFooter(totalPrice, optionSelectedText);

        } else {
            setFooterText(optionSelectedText);
        }

        setFooterEnabled(true);
    }

    /**
     * Builds two lines: the option text in the regular font at 0.75 size, then the formatted total
     * in the medium font; appending a spanned builder keeps its spans.
     */
    private void showPriceFooter(Integer totalPrice, String optionSelectedText) {

        Context context = footerButton.getContext();
        SpannableStringBuilder footerText = new SpannableStringBuilder(
                getContext().getString(StringRes.amount_positive_int, totalPrice));
        footerText.setSpan(new TypefaceSpan(context, context.getString(StringRes.welraro_font_medium)), 0, footerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder footerText2 = new SpannableStringBuilder(optionSelectedText);
        int length = footerText2.length();
        footerText2.setSpan(new TypefaceSpan(context, context.getString(StringRes.welraro_font_regular)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText2.setSpan(new RelativeSizeSpan(0.75f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText2.append("\n");
        footerText2.append(footerText);
        footerButton.setText(footerText2);
    }

    /**
     * Single mode uses the actionable's unselected text; multi mode uses the shown tab's.
     */
    private void showUnselectedOption(boolean singleOption, int position) {
        String unselectedOption;
        if (singleOption) {
            TabbedListTextOnlyActionable actionable = listData.getActionables()[0];
            unselectedOption = actionable.getOptionUnselectedText();
        } else {
            unselectedOption = listData.getTabs()[position].getUnselectedText();
        }

        setFooterText(unselectedOption);
        setFooterEnabled(false);
    }

    /**
     * On enable, the actionable's emoji, loaded with a white tint, goes to the right of the text,
     * and its width is added to the left padding; that uneven padding is what resetFooterPadding
     * checks for.
     */
    private void setFooterEnabled(boolean enable) {
        footerButton.setEnabled(enable);

        if (enable) {
            String emoji = listData.getActionables()[0].getEmoji();
            if (!TextUtils.isEmpty(emoji)) {
                EmojiLoader.getInstance().getEmojiDrawable(footerButton.getContext(), emoji, android.R.color.white, new AsyncListener<Drawable>() {

                    @Override
                    public void onResponse(Drawable data) {
                        onLoaded(data);
                    }

                    @Override
                    public void onError(WelraroException e) {
                        footerButton.setPadding(footerButton.getPaddingRight(), 0, footerButton.getPaddingRight(), 0);
                    }

                    public void onLoaded(Drawable data) {
                        footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, data, null);
                        // Example: a drawable 48 pixels wide and a right padding of 24 give a left
                        // padding of 72 and a right padding of 24.
                        int padding = data.getIntrinsicWidth() + footerButton.getPaddingRight();
                        footerButton.setPadding(padding, 0, footerButton.getPaddingRight(), 0);
                    }
                });
            }
        } else {
            resetFooterPadding();
        }
    }
}
