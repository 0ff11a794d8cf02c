/*
 * Builds the customization dialog for one menu item: a tree of option groups, each showing its
 * current picks and their cost, plus a running total. onCreateDialog copies the item from the
 * arguments, marks it selected and calls addGroupViews. addGroupViews walks the group tree
 * recursively, fills in picks to meet each group's minimum, draws nested groups only for selected
 * variants and adds their prices to the copy's total. Tapping a group row opens
 * GroupSelectionDialogFragment with this fragment as owner; its confirm calls refresh, which
 * resets the total and summary and rebuilds every row. The add button checks each top-level
 * group's bounds, then raises the original item's quantity and hands the copy to the host
 * activity's cart methods.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuGroup;
import com.library.zomato.ordering.data.MenuItem;
import com.library.zomato.ordering.utils.OrderingUtils;
import com.library.zomato.ordering.utils.ViewEventHelper;
import com.library.zomato.ordering.views.ViewEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemSelectionDialogFragment extends DialogFragment implements ViewEventListener {

    /**
     * Copy of the item from the arguments; selection changes and the running total live here,
     * while the original only has its quantity raised in addToCart.
     */
    MenuItem selectedItem;
    AlertDialog dialog = null;
    boolean isCurrencySuffix;
    View contentView;
    int screenWidth, screenHeight;
    /**
     * Set in onCreateDialog, like groupsContainer; refresh relies on both, so it can only run
     * after the dialog has been built.
     */
    TextView totalPriceView;
    LinearLayout groupsContainer;

    private ViewEventHelper helper;
    String currency = "";
    Activity activity;
    /**
     * Text such as "Size : Large, Toppings : Cheese, Olives", built while addGroupViews runs and
     * cleared by refresh.
     */
    String selectionSummary = "";
    LayoutInflater inflater;

    public static ItemSelectionDialogFragment newInstance(MenuItem item, String currency, boolean isCurrencySuffix) {
        ItemSelectionDialogFragment itemSelectionFragment = new ItemSelectionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedItem", item);
        bundle.putString("currency", currency);
        bundle.putBoolean("isCurrencySuffix", isCurrencySuffix);
        itemSelectionFragment.setArguments(bundle);
        return itemSelectionFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        helper = new ViewEventHelper(this);

        final MenuItem item = (MenuItem) getArguments().getSerializable("selectedItem");
        currency = getArguments().getString("currency", "");
        isCurrencySuffix = getArguments().getBoolean("isCurrencySuffix");
        if (item != null) {
            // The dialog works on a copy made with new MenuItem(item, 1, true) and keeps item
            // itself for addToCart.
            selectedItem = new MenuItem(item, 1, true);
        }
        // With no item or no groups nothing is built, and the still-null dialog field is returned.
        if (selectedItem == null) {
            return dialog;
        } else if (selectedItem.getGroups() == null || selectedItem.getGroups().size() <= 0) {
            return dialog;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);
        contentView = inflater.inflate(R.layout.ordering_delivery_menu_item_customization, null);
        contentView.findViewById(R.id.total_price_container).setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);

        // addGroupViews returns at once for an unselected item, so the root must be marked
        // selected first.
        selectedItem.setSelected(true);

        ((View) contentView.findViewById(R.id.delivery_menu_item_container)).setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        ((View) contentView.findViewById(R.id.delivery_menu_item_groups_container_scroll)).setPadding(0, 0, 0, 0);
        TextView itemName = (TextView) contentView.findViewById(R.id.delivery_menu_item_name);
        TextView itemDescription = (TextView) contentView.findViewById(R.id.delivery_menu_item_description);
        itemDescription.setPadding(0, screenWidth / 160, 0, 0);
        itemName.setText(selectedItem.getName());
        if (selectedItem.getDescription() != null && selectedItem.getDescription().trim().length() > 0) {
            itemDescription.setText(selectedItem.getDescription());
            itemDescription.setVisibility(View.VISIBLE);
        } else {
            itemDescription.setVisibility(View.GONE);
        }
        groupsContainer = (LinearLayout) contentView.findViewById(R.id.delivery_menu_item_groups_container);
        // Views from the inflated layout are dropped so that addGroupViews can count insert
        // indexes from 0.
        groupsContainer.removeAllViews();
        View variantDetailsLayout = contentView.findViewById(R.id.delivery_menu_variants_details);
        contentView.findViewById(R.id.delivery_menu_variants_choice_container).setPadding(screenWidth / 20, screenWidth / 25, screenWidth / 20, screenWidth / 50);
        addGroupViews(selectedItem, groupsContainer, 0, false);
        TextView price = (TextView) contentView.findViewById(R.id.delivery_menu_item_price);
        if (selectedItem.getPrice() > 0) {
            price.setVisibility(View.VISIBLE);
            ((View) contentView.findViewById(R.id.delivery_menu_item_price_text)).setPadding(0, screenWidth / 140, 0, 0);
            ((View) contentView.findViewById(R.id.delivery_menu_item_price_text)).setVisibility(View.VISIBLE);
            price.setText(OrderingUtils.formatPrice(currency, selectedItem.getPrice(), isCurrencySuffix));
            price.setPadding(0, screenWidth / 140, 0, 0);
        } else {
            price.setVisibility(View.GONE);
            ((View) contentView.findViewById(R.id.delivery_menu_item_price_text)).setVisibility(View.GONE);
        }

        totalPriceView = (TextView) contentView.findViewById(R.id.total_price_value);
        // The total is read after addGroupViews has added the prices of all selected variants to
        // it.
        totalPriceView.setText(OrderingUtils.formatPrice(currency, selectedItem.getTotalPrice(), isCurrencySuffix));
        variantDetailsLayout.setVisibility(View.VISIBLE);

        // customizing the header
        View header = inflater.inflate(R.layout.ordering_delivery_menu_selection_header, null);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        ((TextView) header.findViewById(R.id.delivery_menu_group_dialog_title)).setText(activity.getResources().getString(R.string.customize_item));
        ((TextView) header.findViewById(R.id.delivery_menu_group_dialog_title_info)).setVisibility(View.GONE);
        builder.setCustomTitle(header);

        View itemActionButtonsLayout = contentView.findViewById(R.id.add_item_to_cart_container);
        final View addItemToCartButton = itemActionButtonsLayout.findViewById(R.id.add_item_to_cart);
        View cancelItemSelectionButton = itemActionButtonsLayout.findViewById(R.id.cancel_item_selection);
        addItemToCartButton.getLayoutParams().height = screenWidth * 3 / 20;
        cancelItemSelectionButton.getLayoutParams().height = screenWidth * 3 / 20;
        addItemToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original item from the arguments is passed along with the copy: the original
                // gets the quantity, and the copy goes to the cart.
                addToCart(item, selectedItem);
            }
        });
        cancelItemSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(contentView);
        // Create the AlertDialog object and return it
        builder.setCancelable(false);
        dialog = builder.create();
        if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_overshoot;
        }

        return dialog;
    }

    // recursive method adds dialog custom view to parent layout
    private void addGroupViews(MenuItem item, ViewGroup container, int last, boolean isLevelrefresh) {
        // Returns without drawing for a null item, an id of 0 or less, no groups, or an item that
        // isn't selected; this is what keeps the groups of unpicked variants off screen.
        if (item == null || item.getId() <= 0 || item.getGroups() == null) {
            return;
        } else {
            if (!item.isSelected()) {
                return;
            }
        }

        // Each group row goes in at index last, and its descendants start at last + 1. The
        // recursive calls don't report how many rows they added, so the next sibling group also
        // lands at pos, ahead of the earlier group's descendants. Example from an empty container:
        // G1 at 0, its subgroup S at 1, then G2 at 1 gives [G1, G2, S].
        for (final MenuGroup group : item.getGroups()) {
            String groupNamePrefix = group.getName() + " : ";
            View groupView = inflater.inflate(R.layout.ordering_delivery_menu_group, null);
            groupView.findViewById(R.id.delivery_menu_group_name_container).setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
            // A trailing asterisk marks a group that needs at least one pick.
            if (group.getMinSelections() > 0) {
                ((TextView) groupView.findViewById(R.id.delivery_menu_group_name)).setText(group.getName() + " *");
            } else {
                ((TextView) groupView.findViewById(R.id.delivery_menu_group_name)).setText(group.getName());
            }

            int pos = last + 1;
            container.addView(groupView, last);
            // A group with no variants still gets a name row, but no selection text, cost or click
            // handler; the next group goes after it.
            if (group.getItems() == null || group.getItems().isEmpty()) {
                last = pos;
                continue;
            }

            // no minimum selection: add the sub groups of every variant
            if (group.getMinSelections() == 0) {
                // The recursive call returns at once for unselected variants, so only picked ones
                // show their nested groups.
                for (final MenuItem variant : group.getItems()) {
                    addGroupViews(variant, container, pos, isLevelrefresh);
                }
            } else {
                // count the variants that are already selected
                int defaultSelectionCount = 0;
                for (final MenuItem variant : group.getItems()) {
                    if (variant.isSelected()) {
                        defaultSelectionCount++;
                    }
                }
                // select the default variants
                if (defaultSelectionCount < group.getMinSelections()) {
                    // Every default variant not yet selected is selected, without stopping once
                    // the minimum is reached.
                    for (final MenuItem variant : group.getItems()) {
                        if (variant.isDefault() && !variant.isSelected()) {
                            variant.setSelected(true);
                            defaultSelectionCount++;
                        }
                    }
                }

                // if the minimum is still not met then select variants in sorted order until it is
                if (defaultSelectionCount < group.getMinSelections()) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MenuItem> arrayList = (ArrayList<MenuItem>) group.getItems().clone();
                    Collections.sort(arrayList, new Comparator<MenuItem>() {
                        @Override
                        public int compare(MenuItem lhs, MenuItem rhs) {
                            // Cheapest first, with ties broken by name: prices 30, 10 and 20 with
                            // min 2 and nothing selected pick the 10 variant and then the 20
                            // variant.
                            int t = Double.compare(lhs.getPrice(), rhs.getPrice());
                            if (t == 0)
                                t = lhs.getName().compareTo(rhs.getName());
                            return t;
                        }
                    });
                    for (final MenuItem variant : arrayList) {
                        for (final MenuItem variantInner : group.getItems()) {
                            if (variant.getId() == variantInner.getId() && !variantInner.isSelected()) {
                                variantInner.setSelected(true);
                                defaultSelectionCount++;
                                break;
                            }
                        }
                        // Stops as soon as the count reaches the minimum; if too few unselected
                        // variants remain, the loop simply runs out.
                        if (group.getMinSelections() == defaultSelectionCount) {
                            break;
                        }
                    }
                }

                // The nested groups of each selected variant are drawn and priced by the
                // recursion, so the total covers every level, not just this one.
                for (final MenuItem variant : group.getItems()) {
                    if (variant.isSelected()) {
                        addGroupViews(variant, container, pos, isLevelrefresh);
                    }
                }
            }


            // collect the names and the cost of the selected variants
            String selection = "";
            double groupCost = 0;
            for (final MenuItem variant : group.getItems()) {
                if (variant.isSelected()) {
                    groupCost += variant.getPrice();
                    // The running total only grows here; refresh sets it back to the item's own
                    // price before rebuilding.
                    selectedItem.setTotalPrice(selectedItem.getTotalPrice() + variant.getPrice());
                    // Names are joined with a comma and a space, for example "Cheese, Olives".
                    selection = selection.trim().length() < 1 ? selection + variant.getName() : selection + ", " + variant.getName();
                }
            }

            TextView selectionTextView = ((TextView) groupView.findViewById(R.id.delivery_menu_group_selection));
            TextView priceTextView = ((TextView) groupView.findViewById(R.id.delivery_menu_group_selection_price));
            TextView costTextLabel = ((TextView) groupView.findViewById(R.id.delivery_menu_group_cost_text));
            TextView selectionTextLabel = ((TextView) groupView.findViewById(R.id.delivery_menu_group_selection_change));

            selectionTextView.setPadding(0, screenWidth / 160, 0, 0);
            priceTextView.setPadding(screenWidth / 80, screenWidth / 160, 0, 0);
            costTextLabel.setPadding(0, screenWidth / 160, 0, 0);

            if (group.isHighlighted() && isLevelrefresh) {
            }

            // A group with picks adds "Name : picks" to selectionSummary, with a comma before it
            // if the summary already has text; a group without picks shows the select-your-choice
            // prompt.
            if (selection.trim().length() > 0) {
                selectionTextView.setText(selection);
                if (selectionSummary.trim().length() < 1) {
                    selectionSummary = selectionSummary + groupNamePrefix + selection;
                } else {
                    selectionSummary = selectionSummary + ", " + groupNamePrefix + selection;
                }
            } else {
                selectionTextView.setText(activity.getResources().getString(R.string.select_your_choice));
            }

            // The cost label and value show only when the picked variants of this group cost more
            // than zero.
            if (groupCost > 0) {
                costTextLabel.setVisibility(View.VISIBLE);
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(OrderingUtils.formatPrice(currency, groupCost, isCurrencySuffix));
            } else {
                priceTextView.setVisibility(View.GONE);
                costTextLabel.setVisibility(View.GONE);
            }

            (groupView.findViewById(R.id.delivery_menu_group_container)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    // This fragment goes in as owner, so a valid confirm in the group dialog calls
                    // refresh here.
                    GroupSelectionDialogFragment groupSelectionDialog = GroupSelectionDialogFragment.newInstance(group, currency, isCurrencySuffix, ItemSelectionDialogFragment.this);
                    groupSelectionDialog.show(fm, "fragment_group_selection");
                }
            });

            // The next sibling group is inserted at pos.
            last = pos;
        }
    }

    /**
     * A quantity below 1 does nothing. Only the groups directly on item are checked with
     * isGroupValid, and the first out-of-range group stops the add with no message. On success the
     * original parent gains item's quantity, and the host updates the menu row, the cart and the
     * cart view before the dialog closes. The host must be a DeliveryMenuActivity for the casts to
     * work.
     */
    private void addToCart(MenuItem parent, MenuItem item) {
        boolean invalidSelection = false;
        if (item.getQuantity() < 1) {
            return;
        }

        for (MenuGroup group : item.getGroups()) {
            if (!isGroupValid(group)) {
                invalidSelection = true;
                break;
            }
        }

        if (!invalidSelection) {
            OrderingUtils.log("menu", " itemselection " + item.getName() + " " + item.getId() + " " + item.getExtraInfo());
            // For example, a parent at quantity 2 and a copy at quantity 1 leave the parent at 3.
            parent.setQuantity(parent.getQuantity() + item.getQuantity());
            ((DeliveryMenuActivity) activity).updateMenuItem(parent);
            ((DeliveryMenuActivity) activity).updateCart(item, false);
            ((DeliveryMenuActivity) activity).refreshCartView();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onViewClick(View view1, int pos) {

    }

    @Override
    public void onViewLongClick(View view1, int pos) {

    }

    @Override
    public void onViewDoubleClick(View view1, int pos) {

    }

    /**
     * Valid means min <= selected count <= max. A group with null items counts as zero picks, so
     * it passes only when its minimum is 0 or less.
     */
    public boolean isGroupValid(MenuGroup group) {
        int selectedVariants = 0;
        boolean isValid = false;

        if (group.getItems() != null) {
            for (MenuItem variant : group.getItems()) {
                if (variant.isSelected()) {
                    selectedVariants++;
                }
            }
        }

        isValid = (selectedVariants <= group.getMaxSelections() && selectedVariants >= group.getMinSelections());
        return isValid;
    }

    /**
     * Rebuilds every group row, as after a group dialog confirms. The total goes back to the
     * item's own price first because addGroupViews adds variant prices onto it; without the reset,
     * each rebuild would count the same variants again. The summary is cleared for the same
     * reason, and isLevelrefresh is passed as true.
     */
    public void refresh() {
        groupsContainer.removeAllViews();
        selectedItem.setTotalPrice(selectedItem.getPrice());
        selectionSummary = "";
        addGroupViews(selectedItem, groupsContainer, 0, true);
        totalPriceView.setText(OrderingUtils.formatPrice(currency, selectedItem.getTotalPrice(), isCurrencySuffix));
    }

}
