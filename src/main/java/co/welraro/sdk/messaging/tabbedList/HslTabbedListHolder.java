/*
 * Shows a chat message as a tabbed list: a TabLayout bound to a ViewPager whose pages are
 * radio-style item lists, plus a footer button. setMessage loads the tab data for the chat, sizes
 * the pager, rebuilds the pages, restores the last tab from the presenter, styles the tab headers
 * and works out expiry before drawing the footer. Selections live in the presenter's per-chat map
 * of tab index to item index. Item clicks go through onSlotItemSelected, which writes that map,
 * may move to the next tab and refreshes the footer. A footer tap either sends the composed text
 * message or, once expired, the expired message, and logs analytics in both cases.
 */
package co.welraro.sdk.messaging.tabbedList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.emoji.EmojiLoader;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.messaging.viewholder.BusinessMessageHolder;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabItem;
import co.welraro.sdk.model.tabbedList.TabbedListData;
import co.welraro.sdk.model.tabbedList.TabbedListModel;
import co.welraro.sdk.model.tabbedList.TabbedListTextOnlyActionable;
import co.welraro.sdk.model.tabbedList.TabbedListTextOnlyPayload;
import co.welraro.sdk.utils.DatetimeUtils;
import co.welraro.sdk.utils.PayloadUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.TypefaceSpan;

import java.util.List;

public class HslTabbedListHolder extends BusinessMessageHolder implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TYPE_EMOJI_MONO = "mono";
    /**
     * Caps the rows per page and the pager height, so a tab with more items shows only its first
     * seven.
     */
    private static final int MAX_LIST_ITEM = 7;
    private TabLayout tl_tabs;
    private ViewPager vp_viewPager;
    private TextView tv_footerButton;
    private TextView tv_timeStamp;
    /**
     * Number of rows the pager is sized for: the longest tab's item count, capped at
     * MAX_LIST_ITEM. Every page draws at most this many rows.
     */
    private int currentCount;
    /**
     * How many tabs must hold a selection before the footer enables: 1 in single-select mode, the
     * tab count in SELECT_ALL mode.
     */
    private int maxNumOfSelection = 1;
    /**
     * Boxed and null until updateSelection runs in setMessage. updateFooter unboxes it, so the
     * footer must not be drawn before a message is bound.
     */
    private Boolean isSingleSelect;
    private TabbedListData tabbedListData;
    private MessagingPresenter messagingPresenter;
    /**
     * Sort id of the bound chat, used as the key for all state kept in the presenter (last tab,
     * selection map).
     */
    private int chatId;
    /**
     * Set only in setMessage. The footer, the page building (which fades pages and attaches no
     * click listeners) and onClick all read it.
     */
    private boolean isExpired;

    public HslTabbedListHolder(View itemView, MessagingPresenter messagingPresenter) {
        super(itemView);
        tl_tabs = (TabLayout) itemView.findViewById(R.id.tabs);
        vp_viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        // The adapter is attached once and reused for every binding. Its getCount reads
        // tabbedListData, so it reports zero pages until setMessage supplies data.
        vp_viewPager.setAdapter(new SlotAdapter());
        tv_footerButton = (TextView) itemView.findViewById(R.id.footer_button);
        tv_timeStamp = (TextView) itemView.findViewById(R.id.time_stamp);
        tv_footerButton.setOnClickListener(this);
        tl_tabs.addOnTabSelectedListener(this);
        this.messagingPresenter = messagingPresenter;
    }

    @Override
    public void setMessage(Chat chat) {
        tabbedListData = ((TabbedListModel) WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(chat)).getData();
        // chatId is set before the null checks, so it matches the bound chat even when nothing is
        // drawn.
        chatId = chat.getSortId();
        if (tabbedListData == null) {
            return;
        }
        Tab[] tabs = tabbedListData.getTabs();
        if (tabs == null) {
            return;
        }
        // Detached so that setCurrentItem and setupWithViewPager during rebinding don't fire
        // onTabSelected, which would log a tab switch and store the tab again. It is re-added at
        // the end.
        tl_tabs.removeOnTabSelectedListener(this);
        Integer lastSelectedTab = messagingPresenter.getLastSelectedTab(chatId);
        // A chat shown for the first time has no stored tab, so page 0 is used.
        if (lastSelectedTab == null) {
            lastSelectedTab = 0;
        }
        // Must run before refreshContent so currentCount is up to date when the pages are rebuilt
        // and their rows are capped.
        initViewPagerHeight(tabs);
        ((SlotAdapter) vp_viewPager.getAdapter()).refreshContent();
        // The page is restored before setupWithViewPager so the tab layout starts with the stored
        // tab selected.
        vp_viewPager.setCurrentItem(lastSelectedTab);
        // Passing false stops the tab layout from following adapter changes, so tabs are only
        // rebuilt here and then styled by setTabCustomView.
        tl_tabs.setupWithViewPager(vp_viewPager, false);
        setTabCustomView(tabs);
        // Runs after setupWithViewPager because SELECT_ALL uses the tab count. It also has to
        // precede checkExpiredAndUpdateButton, which depends on maxNumOfSelection and
        // isSingleSelect.
        updateSelection(tabbedListData.getSelection());
        tl_tabs.addOnTabSelectedListener(this);

        int expiry = tabbedListData.getExpiry();
        long timeStamp = chat.getTimeStamp();

        long currentTime = System.currentTimeMillis();

        //Check for expiry
        isExpired = (currentTime - timeStamp) > expiry * 1000L;
        checkExpiredAndUpdateButton(lastSelectedTab);

        if (chat.isShowTimestamp()) {
            tv_timeStamp.setVisibility(View.VISIBLE);
            tv_timeStamp.setText(DatetimeUtils.getTimestampText(chat.getTimeStamp()));
        } else {
            tv_timeStamp.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the pager to the tallest tab. For example, tabs with 3, 9 and 5 items give a max of 9,
     * capped to 7, so the height is 7 × dp50. An empty tabs array gives height 0.
     */
    private void initViewPagerHeight(Tab[] tabs) {
        int max = 0;
        for (Tab tab : tabs) {
            max = Math.max(tab.getTabItems().size(), max);
        }
        currentCount = Math.min(max, MAX_LIST_ITEM);
        vp_viewPager.getLayoutParams().height = currentCount * vp_viewPager.getContext().getResources().getDimensionPixelSize(R.dimen.dp50);
    }

    /**
     * Any value other than SELECT_ALL, ignoring case and including null, means single selection.
     */
    private void updateSelection(String s) {
        if ("SELECT_ALL".equalsIgnoreCase(s)) {
            isSingleSelect = false;
            maxNumOfSelection = tl_tabs.getTabCount();
        } else {
            isSingleSelect = true;
            maxNumOfSelection = 1;
        }
    }

    /**
     * With no map yet, the footer shows a disabled prompt. A map whose size differs from
     * maxNumOfSelection also gives a disabled prompt. A complete map enables the button. For
     * example, with 3 tabs in SELECT_ALL mode and picks in tabs 0 and 1, the size is 2, which is
     * not 3, so the prompt stays.
     */
    private void updateFooter(int position) {
        ArrayMap<Integer, Integer> selectionMap = messagingPresenter.getSelectionMapping(chatId);

        if (selectionMap == null) {
            initFooterDisabled(isSingleSelect, position);
        } else {
            if (selectionMap.size() != maxNumOfSelection) {
                reInitFooterDisabled(position, selectionMap);
            } else {
                initFooterEnabled(selectionMap);
            }
        }
    }

    /**
     * If the shown tab already has a pick, the prompt names the first tab without one. For
     * example, picks in tabs 0 and 2 while on tab 0 show tab 1's unselected text. Otherwise it
     * uses the shown tab's own text. If every index is already in the map, the text stays
     * unchanged but the button is still disabled.
     */
    private void reInitFooterDisabled(Integer position, ArrayMap<Integer, Integer> selectionMap) {
        Tab[] tabArray = tabbedListData.getTabs();
        if (selectionMap.containsKey(position)) {
            for (int i = 0; i < tabArray.length; i++) {
                if (!selectionMap.containsKey(i)) {
                    setFooterText(tabArray[i].getUnselectedText());
                    break;
                }
            }
        } else {
            setFooterText(tabArray[position].getUnselectedText());
        }
        checkEnableFooterButton(false);
    }

    /**
     * Only the first actionable supplies the text and payload. With prices enabled, the selected
     * items' prices are summed and null prices are skipped, so picks priced 120, null and 80 give
     * 200.
     */
    private void initFooterEnabled(ArrayMap<Integer, Integer> selectionMap) {
        int footerAmount = 0;
        Tab[] tabArray = tabbedListData.getTabs();
        TabbedListTextOnlyActionable actionable = tabbedListData.getActionables()[0];
        TabbedListTextOnlyPayload payload = (TabbedListTextOnlyPayload) actionable.getPayload();

        String footerMsg = actionable.getOptionSelectedText();
        if (payload.isPriceEnabled()) {
            for (Integer key : selectionMap.keySet()) {
                List<TabItem> tabItems = tabArray[key].getTabItems();
                TabItem tabItem = tabItems.get(selectionMap.get(key));
                final Integer tabPrice = tabItem.getPrice();
                footerAmount = tabPrice != null ? tabPrice + footerAmount : footerAmount;
            }

            setFooterTextWithPrice(footerAmount, footerMsg);
        } else {
            setFooterText(footerMsg);
        }
        checkEnableFooterButton(true);
    }

    /**
     * Builds two lines: the message at 75% size in the regular typeface, then the amount in the
     * medium typeface.
     */
    private void setFooterTextWithPrice(Integer footerAmount, String footerMsg) {
        Context context = tv_footerButton.getContext();
        // The leading space is the character the ImageSpan covers (range 0..1), so the currency
        // icon appears in its place before the number.
        SpannableStringBuilder amountSSB = new SpannableStringBuilder(" " + footerAmount);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.emo_rupee);
        // mutate keeps the white tint on this copy only, so other users of the same drawable
        // resource are unaffected. The icon is sized to 80% of the text size.
        d.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        int size = (int) (tv_footerButton.getTextSize() * 0.8f);
        d.setBounds(0, 0, size, size);
        ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        amountSSB.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountSSB.setSpan(new TypefaceSpan(context, context.getString(R.string.roboto_medium)), 0, amountSSB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder footerSSB = new SpannableStringBuilder(footerMsg);
        final int length = footerSSB.length();
        footerSSB.setSpan(new TypefaceSpan(context, context.getString(R.string.roboto_regular)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerSSB.setSpan(new RelativeSizeSpan(0.75f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerSSB.append("\n").append(amountSSB);

        tv_footerButton.setText(footerSSB);
    }

    private void initFooterDisabled(boolean isSingleSelect, int position) {
        // In single-select mode the prompt comes from the actionable. In SELECT_ALL mode it is the
        // unselected text of the tab at position.
        setFooterText(isSingleSelect ? tabbedListData.getActionables()[0].getOptionUnselectedText() : tabbedListData.getTabs()[position].getUnselectedText());
        checkEnableFooterButton(false);
    }

    private void setFooterText(String text) {
        final Context context = tv_footerButton.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new TypefaceSpan(context, context.getString(R.string.roboto_medium)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_footerButton.setText(builder);
    }

    /**
     * Reuses each tab's custom view, or inflates the two-line layout if it has none. tabs[i] lines
     * up with the tab layout because the adapter's page count equals tabs.length. The selected
     * header gets the medium typeface with emojis drawn in the primary colour; the others get the
     * light typeface with emojis removed.
     */
    private void setTabCustomView(Tab[] tabs) {
        Context context = tl_tabs.getContext();
        int i;
        for (i = 0; i < tl_tabs.getTabCount(); i++) {
            TabLayout.Tab tabLayout = tl_tabs.getTabAt(i);
            if (tabLayout != null) {
                View view = tabLayout.getCustomView();
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.two_text_tab, tl_tabs, false);
                    tabLayout.setCustomView(view);
                }
                Tab currentTab = tabs[i];
                TextView tabHeader = (TextView) view.findViewById(R.id.tab_header);
                if (tabHeader != null) {
                    String tabTitle = currentTab.getTitle();
                    if (tabLayout.isSelected()) {
                        tabHeader.setTypeface(in.raveesh.customtype.TypefaceLoader.get(context, context.getString(R.string.roboto_medium)));
                        EmojiLoader.loadWelraroEmojiText(tabHeader, tabTitle, R.color.color_primary);
                    } else {
                        tabHeader.setTypeface(in.raveesh.customtype.TypefaceLoader.get(context, context.getString(R.string.roboto_light)));
                        tabHeader.setText(EmojiLoader.removeEmojisAndTrimAtEnd(tabTitle));
                    }
                }
                TextView tabSubHeader = (TextView) view.findViewById(R.id.tab_sub_header);
                if (tabSubHeader != null) {
                    tabSubHeader.setText(currentTab.getSubTitle());
                }
            }
        }

        // When only one tab is there, then it can't be redirected to the next tab, at that point
        // we should not show the indicator
        if (i == 1) {
            tl_tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            tl_tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.transparent));
        } else {
            tl_tabs.setTabMode(TabLayout.MODE_FIXED);
            tl_tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.color_primary));
        }
    }

    /**
     * Reachable while not expired only when initFooterEnabled has enabled the button, which needs
     * a non-null map. The expired branch never reads the map.
     */
    @Override
    public void onClick(View view) {
        TabbedListTextOnlyActionable tabTextOnlyActionable = tabbedListData.getActionables()[0];
        TabbedListTextOnlyPayload tabTextOnlyPayload = (TabbedListTextOnlyPayload) tabTextOnlyActionable.getPayload();
        if (!isExpired) {
            // The payload's smart action is sent before the composed text message.
            messagingPresenter.sendAthenaSmartActionMessage(tabTextOnlyPayload.getAthenaSmartAction());

            StringBuilder message = new StringBuilder(tabTextOnlyPayload.getMessage());
            ArrayMap<Integer, Integer> mapping = messagingPresenter.getSelectionMapping(chatId);

            Tab[] tabArray = tabbedListData.getTabs();
            StringBuilder contentBuilder = new StringBuilder();
            StringBuilder priceBuilder = new StringBuilder();
            for (Integer key : mapping.keySet()) {
                Tab tab = tabArray[key];
                Integer item = mapping.get(key);
                TabItem tabItem = tab.getTabItems().get(item);

                // Each selected item's message follows the payload message, separated by a blank
                // line.
                message.append("\n\n").append(tabItem.getMessage());
                priceBuilder.append(tabItem.getPrice()).append(", ");
                contentBuilder.append(tabItem.getTitle()).append(", ").append(tabItem.getCaption()).append(", ");
            }

            messagingPresenter.sendSimpleTextMessage(message.toString());

            // Item prices are each followed by ", ", then the analytics prices are appended. For
            // example, 120 and 80 plus analytics [300] give "120, 80, 300".
            priceBuilder.append(TextUtils.join(", ", tabbedListData.getAnalytics().getPrice()));
            StringBuilder tempTitleBuilder = contentBuilder;
            String tempContent = StringUtils.removeDanglingDelimiter(", ", tempTitleBuilder).toString();

            Analytics.log("Tab_List_CTA_Tapped")
                    .addPair("Category", tabbedListData.getAnalytics().getCategory())
                    .addPair("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs())
                    .addPair("Titles", TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()))
                    .addPair("Status", "Live")
                    .addPair("Element_Content", tempContent)
                    .addPair("Price", priceBuilder.toString())
                    .isKpi().send();

        } else {
            // The expired text is sent only for the text-only payload type, but the Expired
            // analytics event is logged either way.
            if (PayloadUtils.getPayLoadType(tabTextOnlyActionable) == PayloadUtils.PayLoadType.TAB_LIST_TEXT_ONLY) {
                messagingPresenter.sendSimpleTextMessage(tabTextOnlyPayload.getExpiredMessage());
            }

            Analytics.log("Tab_List_CTA_Tapped")
                    .addPair("Category", tabbedListData.getAnalytics().getCategory())
                    .addPair("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs())
                    .addPair("Titles", TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()))
                    .addPair("Status", "Expired")
                    .isKpi().send();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            int pos = tab.getPosition();

            View view = tab.getCustomView();
            if (view != null) {
                TextView tabHeader = (TextView) view.findViewById(R.id.tab_header);
                Tab currentTab = tabbedListData.getTabs()[pos];
                if (tabHeader != null) {
                    Context context = tabHeader.getContext();
                    tabHeader.setTypeface(in.raveesh.customtype.TypefaceLoader.get(context, context.getString(R.string.roboto_medium)));
                    EmojiLoader.loadWelraroEmojiText(tabHeader, currentTab.getTitle(), R.color.color_primary);
                }
                Analytics.log("Tab_List_Tab_Switched")
                        .addPair("Category", tabbedListData.getAnalytics().getCategory())
                        .addPair("Position", pos)
                        .addPair("Title", TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()))
                        .addPair("Number_Of_List_Elements", currentTab.getTabItems().size())
                        .addPair("Tab", currentTab.getTitle())
                        .send();
            }
            checkExpiredAndUpdateButton(pos);
            messagingPresenter.setLastSelectedTab(chatId, pos);
        }
    }

    /**
     * An expired footer uses 12sp text and the expired label. Otherwise the footer uses 16sp text
     * and reflects the selection.
     */
    private void checkExpiredAndUpdateButton(int selectedTabPosition) {
        if (isExpired) {
            tv_footerButton.setTextSize(12);
            setFooterExpired();
        } else {
            tv_footerButton.setTextSize(16);
            updateFooter(selectedTabPosition);
        }
    }

    private void setFooterExpired() {
        setFooterText(tabbedListData.getActionables()[0].getExpiredText());
        removeDrawableAndPadding();
        // Stays enabled so a tap reaches onClick's expired branch.
        tv_footerButton.setEnabled(true);
    }

    /**
     * When enabling, the actionable's emoji is drawn at the end. Left padding becomes the icon
     * width plus the right padding so the text stays centred; for example, a 48px icon and 24px
     * right padding give a left padding of 72. Vertical padding is set to zero.
     */
    private void checkEnableFooterButton(boolean footerEnable) {
        tv_footerButton.setEnabled(footerEnable);
        if (footerEnable) {
            Integer drawableId = EmojiLoader.getDrawableIdForEmoji(tabbedListData.getActionables()[0].getEmoji());
            int hasDrawable = 0;
            if (drawableId != null) {
                Drawable drawable = ContextCompat.getDrawable(tv_footerButton.getContext(), drawableId);
                if (drawable != null) {
                    hasDrawable = drawable.getIntrinsicWidth();
                    drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    tv_footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }
            tv_footerButton.setPadding(hasDrawable + tv_footerButton.getPaddingRight(), 0, tv_footerButton.getPaddingRight(), 0);
        } else {
            removeDrawableAndPadding();
        }
    }

    /**
     * Unequal left and right padding marks that an icon was added. Only then is the icon cleared
     * and the padding made symmetric.
     */
    private void removeDrawableAndPadding() {
        if (tv_footerButton.getPaddingRight() != tv_footerButton.getPaddingLeft()) {
            tv_footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_footerButton.setPadding(tv_footerButton.getPaddingRight(), 0, tv_footerButton.getPaddingRight(), 0);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab != null) {
            View view = tab.getCustomView();
            if (view != null) {
                TextView tabHeader = (TextView) view.findViewById(R.id.tab_header);
                Tab currentTab = tabbedListData.getTabs()[tab.getPosition()];
                Context context = view.getContext();
                tabHeader.setTypeface(in.raveesh.customtype.TypefaceLoader.get(context, context.getString(R.string.roboto_light)));
                tabHeader.setText(EmojiLoader.removeEmojisAndTrimAtEnd(currentTab.getTitle()));
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * In SELECT_ALL mode the pick is added through updateSelectionMapping and the pager moves to
     * the next tab; the last tab stays put. In single-select mode it is stored through
     * setSelectionMapping and the pages are rebuilt from the map, while the kept current page
     * keeps its already-updated rows.
     */
    private void onSlotItemSelected(int tabPos, int itemPosition) {
        if (maxNumOfSelection != 1) {
            messagingPresenter.updateSelectionMapping(chatId, tabPos, itemPosition);
            if (tabPos != tl_tabs.getTabCount() - 1) {
                vp_viewPager.setCurrentItem(tabPos + 1);
            }
        } else {
            SlotAdapter slotAdapter = (SlotAdapter) vp_viewPager.getAdapter();
            messagingPresenter.setSelectionMapping(chatId, tabPos, itemPosition);
            // Marks this page so getItemPosition keeps it while the other pages are rebuilt. A
            // pick left on another page is then redrawn from the map.
            slotAdapter.saveInstanceViewPosition = tabPos;
            slotAdapter.notifyDataSetChanged();
        }
        updateFooter(tabPos);
        Analytics.log("Tab_Option_Selected")
                .addPair("Category", tabbedListData.getAnalytics().getCategory())
                .addPair("Tab_Value_" + tabPos, tabbedListData.getTabs()[tabPos].getTitle())
                .addPair("Title_List_Element", tabbedListData.getTabs()[tabPos].getTabItems().get(itemPosition).getTitle())
                .addPair("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs())
                .send();
    }

    private class SlotAdapter extends PagerAdapter {
        /**
         * Index of the page to keep on the next notifyDataSetChanged; -1 means rebuild every page.
         */
        private int saveInstanceViewPosition = -1;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Context context = container.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View slotView = inflater.inflate(R.layout.tabbed_list_single_ui, container, false);
            TextView noDataText = (TextView) slotView.findViewById(R.id.no_data_text);

            if (isExpired) {
                disableView(slotView);
            } else {
                enableView(slotView);
            }

            // The stored item index for this tab, or -1 when there is none, decides which row
            // starts checked.
            final ArrayMap<Integer, Integer> selectionMapping = messagingPresenter.getSelectionMapping(chatId);
            Integer integer = selectionMapping != null ? selectionMapping.get(position) : null;
            boolean isSelectionApplicable = integer != null;

            final int selectionPos = isSelectionApplicable ? integer : -1;

            final LinearLayout slotList = (LinearLayout) slotView;

            List<TabItem> tabItems = tabbedListData.getTabs()[position].getTabItems();
            // With items, the inflated page is emptied before rows are added. With no items, the
            // page keeps its no-data text and makes it visible.
            if (tabItems.size() > 0) {
                slotList.removeAllViews();
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }

            // Rows are capped at currentCount so every page fits the pager height.
            int currentCounter = Math.min(tabItems.size(), currentCount);
            // A one-element array so the click listeners can update the page's current pick. Its
            // value is also a child index, because rows are added in order to an emptied layout.
            final int[] finalCurrentSelection = new int[]{
                    selectionPos
            };
            for (int i = 0; i < currentCounter; i++) {
                TabItem item = tabItems.get(i);

                View itemView = inflater.inflate(R.layout.slot_item_view_ui, slotList, false);
                slotList.addView(itemView);

                RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.selection_radio);
                TextView leftBottom = (TextView) itemView.findViewById(R.id.left_bottom_text);
                TextView leftTop = (TextView) itemView.findViewById(R.id.left_top_text);
                TextView rightTop = (TextView) itemView.findViewById(R.id.right_top_text);
                TextView rightBottom = (TextView) itemView.findViewById(R.id.right_bottom_text);
                ImageView icon = (ImageView) itemView.findViewById(R.id.left_icon);

                String emoji = item.getEmoji();
                Integer drawableId = EmojiLoader.getDrawableIdForEmoji(emoji);
                if (drawableId != null) {
                    Drawable d = ContextCompat.getDrawable(context, drawableId);
                    // Only mono emojis get the black tint, and mutate keeps that tint on this copy
                    // only.
                    if (emoji.contains(TYPE_EMOJI_MONO)) {
                        d.mutate().setColorFilter(ContextCompat.getColor(context, R.color.welraro_black), PorterDuff.Mode.SRC_IN);
                    }
                    icon.setImageDrawable(d);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }

                leftTop.setText(item.getTitle());
                leftBottom.setText(item.getCaption());
                rightBottom.setText(item.getMeta());

                if (item.getPrice() != null) {
                    rightTop.setVisibility(View.VISIBLE);
                    EmojiLoader.loadWelraroEmojiText(rightTop, rightTop.getContext().getString(R.string.price_text, item.getPrice()), R.color.color_primary);
                } else {
                    rightTop.setVisibility(View.GONE);
                }

                if (i == selectionPos) {
                    itemView.setSelected(true);
                    radioButton.setChecked(true);
                }

                // The row index is read back by the click handler as the item position.
                itemView.setTag(i);

                if (!isExpired) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int itemPosition = (int) v.getTag();
                            // Unchecks the previous row before checking the new one, so each page
                            // has at most one checked row.
                            if (finalCurrentSelection[0] >= 0) {
                                View selectedView = slotList.getChildAt(finalCurrentSelection[0]);
                                selectedView.setSelected(false);
                                ((RadioButton) selectedView.findViewById(R.id.selection_radio)).setChecked(false);
                            }
                            finalCurrentSelection[0] = itemPosition;
                            v.setSelected(true);
                            ((RadioButton) v.findViewById(R.id.selection_radio)).setChecked(true);


                            onSlotItemSelected(position, itemPosition);
                        }
                    });
                }
            }

            // The tab position that getItemPosition compares against saveInstanceViewPosition.
            slotView.setTag(position);

            container.addView(slotView);
            return slotView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (saveInstanceViewPosition != -1) {
                Integer tag = (Integer) ((View) object).getTag();
                if (tag == saveInstanceViewPosition) {
                    return POSITION_UNCHANGED;
                } else {
                    saveInstanceViewPosition = -1;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero until data with tabs is bound, so the pager stays empty before setMessage.
            return tabbedListData != null && tabbedListData.getTabs() != null ? tabbedListData.getTabs().length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Expired pages are drawn at half opacity and disabled.
         */
        private void disableView(View view) {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }

        private void enableView(View view) {
            view.setAlpha(1f);
            view.setEnabled(true);
        }

        public void refreshContent() {
            // Clearing the kept index makes getItemPosition return POSITION_NONE for every page,
            // so the pager rebuilds them all from the new data.
            saveInstanceViewPosition = -1;
            notifyDataSetChanged();
        }
    }
}
