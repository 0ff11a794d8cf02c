/*
 * Shows one menu group's variants in a dialog and lets the user pick among them. It uses radio
 * buttons when the group needs exactly one choice and checkboxes otherwise. onCreateDialog copies
 * the group from the arguments bundle that newInstance sets, then tags each variant row with its
 * MenuItem. A click handler then finds rows through the container, and updateSelection redraws
 * their selector glyphs and colours. Selection state lives on the MenuItem objects, not in the
 * views. The confirm button checks the count against the group's bounds with validateGroup; when
 * the count passes, it asks the owning item dialog to rebuild and then dismisses.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuGroup;
import com.library.zomato.ordering.data.MenuItem;
import com.library.zomato.ordering.utils.OrderingUtils;

public class GroupSelectionDialogFragment extends DialogFragment {
    /**
     * Working copy of the group, built in onCreateDialog; the click handlers change selection on
     * its items and validateGroup counts them.
     */
    MenuGroup selectedGroup;
    /**
     * Stays null until onCreateDialog builds it; the confirm and cancel handlers dismiss through
     * this field.
     */
    AlertDialog dialog = null;
    boolean isCurrencySuffix;
    /**
     * Display size in pixels, read in onCreateDialog; every padding, button height and the scroll
     * cap are fractions of these values.
     */
    int screenWidth, screenHeight;
    String currency = "";
    /**
     * This field is static, so every instance shares it. The confirm button refreshes the item
     * dialog kept in ownerItemDialog instead.
     */
    static ItemSelectionDialogFragment itemDialog;
    /**
     * Item dialog that opened this one; its refresh runs after a valid confirm. It is set only
     * through newInstance, so it is null when the fragment is created any other way, which is why
     * the confirm handler checks it.
     */
    ItemSelectionDialogFragment ownerItemDialog;
    Activity activity;
    LayoutInflater inflater;

    /**
     * The group and the currency settings travel in the arguments bundle. The item dialog goes
     * into the static field and this instance's field, not into the bundle.
     */
    public static GroupSelectionDialogFragment newInstance(MenuGroup group, String currency, boolean isCurrencySuffix, ItemSelectionDialogFragment itemSelectionDialog)
    {
        itemDialog = itemSelectionDialog;
        GroupSelectionDialogFragment groupSelectionFragment = new GroupSelectionDialogFragment();
        groupSelectionFragment.ownerItemDialog = itemSelectionDialog;
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedGroup", group);
        bundle.putString("currency", currency);
        bundle.putBoolean("isCurrencySuffix", isCurrencySuffix);
        groupSelectionFragment.setArguments(bundle);
        return groupSelectionFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The arguments must have been set by newInstance; getArguments() returns null otherwise
        // and these reads would throw.
        MenuGroup group = (MenuGroup) getArguments().getSerializable("selectedGroup");
        currency = getArguments().getString("currency", "");
        isCurrencySuffix = getArguments().getBoolean("isCurrencySuffix");
        // The bundle group is copied with the MenuGroup copy constructor before use; if the bundle
        // holds no group, selectedGroup keeps its earlier value, which is null on a fresh
        // fragment.
        if (group != null) {
            selectedGroup = new MenuGroup(group);
        }
        // With no group or no variants nothing is built, and the dialog field is returned as it
        // stands, still null on a first call.
        if (selectedGroup == null) {
            return dialog;
        } else if (selectedGroup.getItems() == null || selectedGroup.getItems().isEmpty()) {
            return dialog;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);
        // Exactly one required and one allowed means a single choice, so rows use radio glyphs and
        // a click replaces the current pick; any other bounds, such as min 0 and max 3, use
        // checkboxes that toggle.
        final boolean isRadioButtonSelection = (selectedGroup.getMaxSelections() == 1 && selectedGroup.getMinSelections() == 1);
        View contentView = inflater.inflate(R.layout.ordering_delivery_menu_group, null);
        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.delivery_variant_scrollview);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.findViewById(R.id.action_buttons_container).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.delivery_menu_group_name_container).setVisibility(View.GONE);
        contentView.findViewById(R.id.delivery_menu_group_name_separator).setVisibility(View.GONE);
        final LinearLayout groupLayout = (LinearLayout) contentView.findViewById(R.id.delivery_menu_group_container);
        // Padding example: on a 1080-pixel-wide screen this is 18 px at the top and 36 px at the
        // bottom.
        groupLayout.setPadding(0, screenWidth / 60, 0, screenWidth / 30);
        // variants of a group
        for (final MenuItem variant : selectedGroup.getItems()) {
            // Variants with a null or blank name get no row, so they can't be clicked, though
            // validateGroup still counts them if they are selected.
            if (variant.getName() == null || variant.getName().trim().length() <= 0) {
                continue;
            }

            variant.setSingleChoice(isRadioButtonSelection);

            View variantView = inflater.inflate(R.layout.ordering_delivery_menu_variant, null);
            // The MenuItem tag is how updateSelection maps a row back to its variant; the later
            // tag under variant_parent_group_layout uses a keyed slot and does not replace it.
            variantView.setTag(variant);
            variantView.setPadding(screenWidth / 20, screenWidth / 60, screenWidth / 20, screenWidth / 60);
            ((TextView) variantView.findViewById(R.id.delivery_menu_variant_name)).setText(variant.getName());

            if (variant.getPrice() > 0) {
                ((TextView) variantView.findViewById(R.id.delivery_menu_variant_price)).setText(OrderingUtils.formatPrice(currency, variant.getPrice(), isCurrencySuffix));
            }

            TextView variantSelector = (TextView) variantView.findViewById(R.id.delivery_menu_variant_selector);
            // Green marks a selected variant and black an unselected one; updateSelection uses the
            // same colours when it redraws a row.
            if (variant.isSelected()) {
                variantSelector.setTextColor(activity.getResources().getColor(R.color.color_green));
            } else {
                variantSelector.setTextColor(activity.getResources().getColor(R.color.color_black));
            }

            if (isRadioButtonSelection) {
                if (variant.isSelected()) {
                    variantSelector.setText(activity.getResources().getString(R.string.ziconfont_selected_radio_button));
                } else {
                    variantSelector.setText(activity.getResources().getString(R.string.ziconfont_unselected_radio_button));
                }
            } else {
                if (variant.isSelected()) {
                    variantSelector.setText(activity.getResources().getString(R.string.ziconfont_selected_checkbox));
                } else {
                    variantSelector.setText(activity.getResources().getString(R.string.ziconfont_unselected_checkbox));
                }
            }

            variantView.setTag(R.id.variant_parent_group_layout, groupLayout);
            // Every row goes in at index 1, so child 0 of the inflated container stays first and
            // rows end up in reverse list order: variants A, B, C give children [child 0, C, B,
            // A]. This needs the container to hold at least one child already, or addView throws
            // for an out-of-range index.
            groupLayout.addView(variantView, 1);
            variantView.setClickable(true);
            variantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fillSelection is true here, so in single-choice mode a click on the variant
                    // already picked leaves it picked instead of clearing it.
                    updateSelection(selectedGroup, variant, groupLayout, true);
                }
            });
        }

        builder.setCancelable(true);
        View variantActionButtonsLayout = contentView.findViewById(R.id.action_buttons_container);
        View confirmSelectionButton = variantActionButtonsLayout.findViewById(R.id.confirm_group_selection);
        View cancelSelectionButton = variantActionButtonsLayout.findViewById(R.id.cancel_group_selection);
        // Both buttons are 3/20 of the screen width tall, for example 162 px on a 1080-pixel-wide
        // screen.
        confirmSelectionButton.getLayoutParams().height = screenWidth * 3 / 20;
        cancelSelectionButton.getLayoutParams().height = screenWidth * 3 / 20;
        confirmSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds are checked only on confirm, not per click, so a checkbox group can go
                // past its maximum while the dialog is open; an out-of-range count shows a toast
                // and keeps the dialog up.
                if (validateGroup(selectedGroup)) {
                    if (ownerItemDialog != null) {
                        // The item dialog rebuilds its group rows and total from its own
                        // selectedItem.
                        ownerItemDialog.refresh();
                    }
                    dialog.dismiss();
                }
            }
        });
        cancelSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // customizing the header
        View header = inflater.inflate(R.layout.ordering_delivery_menu_selection_header, null);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        ((TextView) header.findViewById(R.id.delivery_menu_group_dialog_title)).setText(selectedGroup.getName());
        String choiceInfo = "";
        // The header hint picks one message. A min below 1 with a max above 0 gives the max-only
        // text, and min and max both equal to 1 give the single required text. Other positive min
        // and max values give both bounds, and anything else, such as a max of 0, leaves the hint
        // empty.
        if (selectedGroup.getMinSelections() < 1 && selectedGroup.getMaxSelections() > 0) {
            choiceInfo = activity.getResources().getString(R.string.max_n_choices, selectedGroup.getMaxSelections());
        } else if (selectedGroup.getMinSelections() == 1 && selectedGroup.getMaxSelections() == 1) {
            choiceInfo = activity.getResources().getString(R.string.single_mandatory_choice);
        } else if (selectedGroup.getMinSelections() > 0 && selectedGroup.getMaxSelections() > 0) {
            choiceInfo = activity.getResources().getString(R.string.min_n_max_n_choices, selectedGroup.getMinSelections(), selectedGroup.getMaxSelections());
        }
        ((TextView) header.findViewById(R.id.delivery_menu_group_dialog_title_info)).setText(choiceInfo);
        ((TextView) header.findViewById(R.id.delivery_menu_group_dialog_title_info)).setPadding(0, screenWidth / 100, 0, 0);
        builder.setCustomTitle(header);
        // configuring the scroll view
        scrollView.measure(0, screenHeight * 2 / 5);
        if (scrollView.getMeasuredHeight() > screenHeight * 2 / 5) {
            scrollView.getLayoutParams().height = screenHeight * 2 / 5;
            groupLayout.getLayoutParams().height = screenHeight * 2 / 5;
        }
        builder.setView(contentView);
        // Create the AlertDialog object and return it
        dialog = builder.create();
        if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_overshoot;
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    /**
     * Applies one click to the rows in variantsGroup, skipping child 0 and any child without a
     * MenuItem tag, and matches rows to the clicked variant by id. In single-choice mode the
     * matching row is selected when fillSelection is true. Every other row is cleared, along with
     * all items of its nested groups, so sub-choices of a dropped variant do not stay selected. In
     * checkbox mode the matching row toggles, and turning it off clears its nested items the same
     * way. Fewer than two children means there are no variant rows, so nothing happens.
     */
    private void updateSelection(MenuGroup group, MenuItem variant, LinearLayout variantsGroup, boolean fillSelection) {
        if (variantsGroup.getChildCount() > 1) {
            if (group.getMinSelections() == 1 && group.getMaxSelections() == 1) // radio button selection
            {
                for (int i = 1; i < variantsGroup.getChildCount(); i++) {
                    View variantView = variantsGroup.getChildAt(i);
                    if (variantView != null && variantView.getTag() != null && variantView.getTag() instanceof MenuItem) {
                        MenuItem variantInner = (MenuItem) variantView.getTag();
                        if (variantInner.getId() == variant.getId()) {
                            if (fillSelection) {
                                variantInner.setSelected(true);
                                ((TextView) variantView.findViewById(R.id.delivery_menu_variant_selector)).setText(activity.getResources().getString(R.string.ziconfont_selected_radio_button));
                                ((TextView) variantView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(getResources().getColor(R.color.color_green));
                            }
                        } else {
                            variantInner.setSelected(false);
                            ((TextView) variantView.findViewById(R.id.delivery_menu_variant_selector)).setText(activity.getResources().getString(R.string.ziconfont_unselected_radio_button));
                            ((TextView) variantView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(getResources().getColor(R.color.color_black));

                            for (MenuGroup subGroup : variantInner.getGroups()) {
                                for (MenuItem subItem : subGroup.getItems()) {
                                    subItem.setSelected(false);
                                }
                            }
                        }
                    }
                }
            } else {
                // Finds the first row whose variant id matches; if none does, the click changes
                // nothing.
                View targetVariantView = null;
                for (int i = 1; i < variantsGroup.getChildCount(); i++) {
                    View variantView = variantsGroup.getChildAt(i);
                    if (variantView != null && variantView.getTag() != null && variantView.getTag() instanceof MenuItem) {
                        MenuItem variantInner = (MenuItem) variantView.getTag();
                        if (variantInner.getId() == variant.getId()) {
                            targetVariantView = variantView;
                            break;
                        }
                    }
                }

                if (targetVariantView != null) {
                    MenuItem variantInner = (MenuItem) targetVariantView.getTag();
                    if (!variantInner.isSelected()) {
                        variantInner.setSelected(true);
                        ((TextView) targetVariantView.findViewById(R.id.delivery_menu_variant_selector)).setText(activity.getResources().getString(R.string.ziconfont_selected_checkbox));
                        ((TextView) targetVariantView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(getResources().getColor(R.color.color_green));
                    } else if (variantInner.isSelected()) {
                        variantInner.setSelected(false);
                        for (MenuGroup subGroup : variantInner.getGroups()) {
                            for (MenuItem subItem : subGroup.getItems()) {
                                subItem.setSelected(false);
                            }
                        }

                        ((TextView) targetVariantView.findViewById(R.id.delivery_menu_variant_selector)).setText(activity.getResources().getString(R.string.ziconfont_unselected_checkbox));
                        ((TextView) targetVariantView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(getResources().getColor(R.color.color_black));
                    }
                }
            }
        }
    }

    /**
     * Counts the selected variants in group and accepts the count only within [min, max]. For min
     * 1 and max 2, three picks show the max toast and zero picks show the min toast, and both
     * return false. The toast text reads the bounds from selectedGroup, which is the group the
     * confirm handler passes in.
     */
    boolean validateGroup(MenuGroup group) {
        int selectedVariants = 0;
        for (MenuItem variant : group.getItems()) {
            if (variant.isSelected()) {
                selectedVariants++;
            }
        }

        if (selectedVariants > group.getMaxSelections()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.max_n_choices, selectedGroup.getMaxSelections()), Toast.LENGTH_SHORT).show();
        } else if (selectedVariants < group.getMinSelections()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.min_n_choices, selectedGroup.getMinSelections()), Toast.LENGTH_SHORT).show();
        }

        return (selectedVariants <= group.getMaxSelections() && selectedVariants >= group.getMinSelections());
    }
}
