/*
 * Renders a form as a vertical stack of entry rows and keeps each row's value in step with a
 * FormPresenterImpl. A form fetched through FormDao gets its autofill values resolved, and then
 * the presenter is asked to show it; the FormView callbacks here (inflateView, the add*Field
 * methods, setTitle, setSendActive and the dialog methods) build the rows. Each row's listener
 * opens a date, time or option picker, or hands off to the messaging view. Every choice is written
 * to the presenter by field index and to cacheFormFieldKeyValue by field key, so rows built again
 * for the same key restore what was entered. The messaging view, parent view holder, chat model,
 * send listener and presenter arrive through setters, and each field tap is sent as an analytics
 * event.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.ArrayRes;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.viewholder.FormViewHolder;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.KeyboardUtils;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.widget.WelraroDatePickerDialog;
import ai.welraro.android.sdk.widget.WelraroTimePickerDialog;
import ai.welraro.android.sdk.widget.TypefaceUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout that serves as the FormView for its presenter; rows are inserted at the index the
 * presenter supplies, so the order of children matches field indices.
 */
@Keep
public class FormLayout extends LinearLayout implements FormView {

    /**
     * Suffix added to a field key to form a second cache key holding free text typed after
     * choosing an "Other" option. For example, key "reason" stores the chosen option under
     * "reason" and the typed text under "reason_other".
     */
    private static final String PICKER_OTHER_EXTRA = "_other";
    /**
     * Marker stored as a field's cached value after the user clears a single-choice picker, so a
     * rebuilt row shows the cleared state instead of falling back to the field's own value.
     */
    private static final String FORM_FIELD_CLEARED = "form_field_cleared";

    /**
     * Set by setPresenter; almost every row listener and restore path calls it, so it must be set
     * before rows are built or tapped.
     */
    FormPresenterImpl presenter;
    /**
     * Receives the presenter's form when the send button is pressed; a null value fails on the
     * first press.
     */
    FormCallback sendListener;

    /**
     * Supplies the adapter position passed with contact, address and search requests, which lets
     * the result be routed back to this row's message.
     */
    FormViewHolder parentViewHolder;
    /**
     * Opens contact, address and search screens and is told when text entry gains or loses focus.
     */
    MessagingPresenter.View messagingView;
    /**
     * Provides the business name for analytics and the business identifiers for saved-address
     * messages; it must be set before any field is tapped or the form is sent.
     */
    ChatModel chatModel;

    /**
     * Tinted arrow shown on every picker row; it is set in onFinishInflate and read by getLayout.
     */
    private Drawable arrowDownDrawable;

    /**
     * Field values keyed by field key (plus the "_other" and cleared-marker forms), read when rows
     * are built and written on every change. setSearchResult swaps in the caller's map, which is
     * then shared with that caller.
     */
    ArrayMap<String, String> cacheFormFieldKeyValue = new ArrayMap<>();

    private TextView subtitle;
    /**
     * Header view found in inflateView; its text is also passed to the search screen as a title.
     */
    TextView title;
    private Button send;

    /**
     * Programmatic constructor; it delegates to the attribute constructor with no attributes.
     */
    public FormLayout(Context context) {
        this(context, null);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Vertical orientation stacks the header, the field rows and the send button one under
        // another.
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * private methods for implementing main logic.
     */

    private String getImageUrl(FormField field) {
        // Builds the icon address from a fixed host, the device density bucket from AppConfig, and
        // "ic_" plus the model's icon name plus ".png". For an icon named "phone" the path ends in
        // "/<bucket>/ic_phone.png".
        StringBuilder imageUrl = new StringBuilder();
        imageUrl.append("https://mobileassets.assets-host.example/");
        imageUrl.append(AppConfig.getInstance().getDensityBucket());
        imageUrl.append("/ic_");
        imageUrl.append(field.getModel().getIcon());
        imageUrl.append(".png");

        return imageUrl.toString();
    }

    /**
     * Builds and shows a multi-choice dialog over options, with selected as the initial check
     * state; the dialog toggles that same array in place, so the caller reads the user's choice
     * from it. The positive button is left with a no-op listener here, and callers replace it
     * after show() to act on the selection.
     */
    private AlertDialog createAndShowMultiSelectPicker(final FormField field, final boolean[] selected, String[] options) {
        final String clear = getContext().getResources().getString(StringRes.label_btn_clear);
        final String selectAll = getContext().getResources().getString(StringRes.label_btn_select_all);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(field.getModel().getHint());
        // The builder needs a listener to create the button, but its real handler is attached by
        // the caller through getButton once the dialog is showing.
        builder.setPositiveButton(StringRes.label_btn_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(StringRes.label_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Creating the neutral button through the builder would make it dismiss the dialog on
        // click; its handler is replaced after show() so select-all toggles without closing.
        builder.setNeutralButton(StringRes.label_btn_select_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Keeps the shared array equal to each row's check state, then relabels the neutral
        // button, since a single tap can complete or break an all-selected set.
        builder.setMultiChoiceItems(options, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selected[which] = true;
                } else {
                    selected[which] = false;
                }
                // The dialog passed to the callback is the AlertDialog built below, so the cast
                // gives access to its neutral button.
                AlertDialog alertDialog = (AlertDialog) dialog;
                updateSelectAllButton(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL), selected, clear, selectAll);
            }
        });

        // create() instead of show() so the list view exists and its scroll listener can be
        // attached before the dialog appears.
        final AlertDialog dialog = builder.create();

        // On API 23+ refresh the checked items' drawables while the list scrolls.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            makeAlertDialogWork(dialog.getListView());
        }
        // Buttons only exist after show(), so the getButton calls below must follow it.
        dialog.show();
        final Button selectAllButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // Overrides the builder's neutral handler so the dialog stays open. If every item is
        // already checked, all are unchecked; otherwise all are checked. For example, [true,
        // false, true] becomes [true, true, true] and the label switches to the clear text.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView list = dialog.getListView();
                // Read once before the loop, so every row moves in the same direction even while
                // the array changes underneath.
                boolean areAllTrue = WelraroUtils.areAllTrue(selected);
                for (int i = 0; i < selected.length; i++) {
                    if (areAllTrue) {
                        list.setItemChecked(i, false);
                        selected[i] = false;
                    } else {
                        list.setItemChecked(i, true);
                        selected[i] = true;
                    }
                }
                updateSelectAllButton(selectAllButton, selected, clear, selectAll);
            }
        });

        // Sets the initial label, so a picker that opens with all items checked already offers the
        // clear action.
        updateSelectAllButton(selectAllButton, selected, clear, selectAll);
        // Runs after show() because the list and its layout params exist by then.
        setMultiPickerListHeight(dialog.getListView());
        return dialog;
    }

    /**
     * Attaches a scroll listener that asks every visible CheckedTextView row to redraw its check
     * state on each scroll event and each scroll-state change. Rows reused during scrolling then
     * show the check mark that matches their item.
     */
    void makeAlertDialogWork(final ListView listView){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                // Only the children currently attached are walked; rows scrolled off screen are
                // refreshed when they come back into view.
                final int childCount = view.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = view.getChildAt(i);
                    if (child instanceof CheckedTextView) {
                        child.refreshDrawableState();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final int childCount = view.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = view.getChildAt(i);
                    if (child instanceof CheckedTextView) {
                        child.refreshDrawableState();
                    }
                }
            }
        });
    }

    /**
     * Inflates a picker row without attaching it (the caller adds it at its index), puts the
     * shared arrow on it and starts loading the field's icon from the address built by
     * getImageUrl.
     */
    private LinearLayout getLayout(final FormField field) {
        LinearLayout inputLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.picker_entry, this, false);

        ImageView downArrow = inputLayout.findViewById(IdRes.arrow_down);
        // arrowDownDrawable is only set in onFinishInflate, so rows built before that carry no
        // arrow.
        downArrow.setImageDrawable(arrowDownDrawable);

        ImageView icon = inputLayout.findViewById(IdRes.icon);

        ImageRequest.Builder imageBuilder = new ImageRequest.Builder();
        imageBuilder.setTag(getImageUrl(field));
        ImageLoader.downloadInto(icon, imageBuilder.build());
        return inputLayout;
    }

    /**
     * Caps a long option list at seven and a half rows, so the half-visible row signals that the
     * list scrolls. Lists with seven or fewer items keep their natural height.
     */
    private void setMultiPickerListHeight(ListView listView) {
        // Get the list's adapter
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            // Nothing to measure
            return;
        }

        // Example: for twelve options whose first row measures 48 px tall, the height becomes 7.5
        // * 48 = 360 px.
        if (adapter.getCount() > 7) {
            // Get a View that will be used to measure each item
            View itemView = adapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the row's natural
            // height; the first row stands in for all rows.
            itemView.measure(0, 0);

            // Show seven and a half items
            double totalHeight = 7.5 * (itemView.getMeasuredHeight());
            // The int cast drops any fraction of the computed height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) totalHeight;

            // Set your layout height
            listView.setLayoutParams(params);
        }
    }

    /**
     * overridden methods of FormView
     */

    @Override
    public void addContactPicker(final int index, final FormField field) {

        // Contact picker row: tapping asks the messaging view to open a contact chooser for this
        // field key and message position; the chosen contact is not applied here.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView text = pickerLayout.findViewById(IdRes.hint);
        setFieldText(text, index, field);
        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time rather than when the row is built, so
                // it reflects the holder's current position.
                messagingView.launchContactPicker(field.getModel().getKey(), parentViewHolder.getAdapterPosition());
                logFormFieldTapped(field);
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void addDOBField(final int index, final FormField field) {
        // Date-of-birth row. It shows the current or cached value, and on tap opens a date dialog
        // that starts at the field's date and cannot go past today.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        setFieldText(content, index, field);

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the messaging view that text entry has lost focus before the dialog opens.
                messagingView.onTextEntryFocusChanged(false);
                WelraroDatePickerDialog picker = new WelraroDatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                try {
                                    // The presenter turns the picked date into display text; the
                                    // same text goes to the cache and the row. If it throws
                                    // IllegalStateException, both are left untouched and a retry
                                    // toast is shown.
                                    String text = presenter.updateDate(index, year, monthOfYear, dayOfMonth);
                                    cacheFormFieldKeyValue.put(field.getModel().getKey(), text);
                                    content.setText(text);
                                    content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                                }catch (IllegalStateException ex){
                                    Toast.makeText(getContext(),getResources().getString(StringRes.please_try_again),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, field.getYear(), field.getMonth(), field.getDateOfMonth());

                // With a value present the negative button reads "clear", otherwise "cancel", but
                // both labels reset the field to its hint and drop its cache entry.
                if (field.getValue() != null) {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                } else {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                }

                // The current moment is passed through ChatDateUtils.roundTripDateFormat with the
                // display pattern before it becomes the maximum date.
                Date currentDate = new Date(System.currentTimeMillis());
                picker.getDatePicker().setMaxDate(ChatDateUtils.roundTripDateFormat(currentDate,
                        "MMMM d, yyyy"));
                picker.show();
                logFormFieldTapped(field);
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void addDateField(final int index, final FormField field) {
        // Date row. The earliest selectable day comes from the current moment run through the
        // display pattern, and the latest comes from another field's value when one is found.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        setFieldText(content, index, field);

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messagingView.onTextEntryFocusChanged(false);
                // Stays null when no field of type "enddate" exists, so the picker then has no
                // maximum.
                String endDate = null;
                int endIndex = presenter.indexOfFieldType("enddate");
                if (endIndex != -1) {
                    // Reads the presenter value at the end-date index plus two; a non-null result
                    // is parsed as the maximum date further down.
                    endDate = presenter.getFieldValue(endIndex + 2);
                }

                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                try {
                                    // Same update path as the date-of-birth row: the presenter
                                    // formats the date, and the cache and row show the result
                                    // unless an IllegalStateException leads to the retry toast.
                                    String text = presenter.updateDate(index, year, monthOfYear, dayOfMonth);
                                    cacheFormFieldKeyValue.put(field.getModel().getKey(), text);
                                    content.setText(text);
                                    content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                                }catch (IllegalStateException ex){
                                    Toast.makeText(getContext(),getResources().getString(StringRes.please_try_again),Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, field.getYear(), field.getMonth(), field.getDateOfMonth());

                if (field.getValue() != null) {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                } else {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                }

                Date currentDate = new Date(System.currentTimeMillis());
                picker.getDatePicker().setMinDate(ChatDateUtils.roundTripDateFormat(currentDate, "MMMM d, yyyy"));
                if (endDate != null) {
                    // The stored value is parsed with the same "MMMM d, yyyy" pattern the rows
                    // display, so a value in any other form would not parse as intended.
                    picker.getDatePicker().setMaxDate(ChatDateUtils.parseToMillis(endDate, "MMMM d, yyyy"));
                }
                picker.show();
                logFormFieldTapped(field);
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void addEndDateField(final int index, final FormField field, final int endIndex) {
        // End-date row. Its earliest selectable day is the value stored at the given index, or
        // just before now when that index is -1 or holds no value.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        setFieldText(content, index, field);

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messagingView.onTextEntryFocusChanged(false);
                String startDate = null;
                if (endIndex != -1) {
                    // endIndex here is the index of the field whose value bounds this one from
                    // below.
                    startDate = presenter.getFieldValue(endIndex);
                }

                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                try {
                                    String text = presenter.updateDate(index, year, monthOfYear, dayOfMonth);
                                    content.setText(text);
                                    cacheFormFieldKeyValue.put(field.getModel().getKey(), text);
                                    content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                                }catch(IllegalStateException ex){
                                    Toast.makeText(getContext(),getResources().getString(StringRes.please_try_again),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, field.getYear(), field.getMonth(), field.getDateOfMonth());

                if (field.getValue() != null) {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                } else {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);

                        }
                    });
                }

                if (startDate == null) {
                    // One second before the current time, which keeps the present moment at or
                    // after the minimum.
                    picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
                } else {
                    // Parsed with the display pattern, so the end date cannot precede the stored
                    // start date.
                    picker.getDatePicker().setMinDate(ChatDateUtils.parseToMillis(startDate, "MMMM d, yyyy"));
                }

                picker.show();
                logFormFieldTapped(field);
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void addMultiSelectDayPickerField(final int index, final FormField field) {
        // Multi-select day row, built with its free-text box hidden. The value shown is chosen by
        // precedence: field value, then cached "Other" text, then cached value, then hint.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        final EditText customInput = pickerLayout.findViewById(IdRes.custom_text);

        // Rows start in option mode; setUpPickerToAcceptText switches to the text box when an
        // "Other" entry was cached.
        customInput.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        if (field.getValue() != null) {
            content.setText(field.getValue());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA) != null) {
            // Restores text mode: the cached option becomes the box's hint and the cached "_other"
            // text its content.
            setUpPickerToAcceptText(customInput, content, field, cacheFormFieldKeyValue.get(field.getModel().getKey()), cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA), index);
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            content.setText(cacheFormFieldKeyValue.get(field.getModel().getKey()));
            // Pushes the cached value back to the presenter, since a rebuilt row would otherwise
            // show a value the presenter does not hold.
            presenter.setFieldValue(index, cacheFormFieldKeyValue.get(field.getModel().getKey()));
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            content.setText(field.getModel().getHint());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }

        // The four arrays are read from resources; DayPickerHelper receives them in this order,
        // and updateDays then runs with the current-day tag string.
        final String[] days = getContext().getResources().getStringArray(ArrayRes.days);
        final String[] daysShorthand = getContext().getResources().getStringArray(ArrayRes.days_shorthands);
        final String[] dayOptions = getContext().getResources().getStringArray(ArrayRes.days_options);
        final String[] dayValues = getContext().getResources().getStringArray(ArrayRes.days_options_mapping);
        final DayPickerHelper dayPickerHelper = new DayPickerHelper(days, daysShorthand, dayOptions, dayValues);
        dayPickerHelper.updateDays(getContext().getString(StringRes.current_day_tag));

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logFormFieldTapped(field);
                // The tap only reports the index and helper to the presenter; no dialog is opened
                // from this listener.
                presenter.onDayPickerClick(index, dayPickerHelper);
            }
        });

        addView(pickerLayout, index);


    }

    @Override
    public void addMultiSelectPickerField(final int index, final FormField field) {
        // Generic multi-select row. It uses the same display precedence as the day row, and the
        // tap hands the index to the presenter.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        final EditText customInput = pickerLayout.findViewById(IdRes.custom_text);

        customInput.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        if (field.getValue() != null) {
            content.setText(field.getValue());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA) != null) {
            setUpPickerToAcceptText(customInput, content, field, cacheFormFieldKeyValue.get(field.getModel().getKey()), cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA), index);
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            content.setText(cacheFormFieldKeyValue.get(field.getModel().getKey()));
            presenter.setFieldValue(index, cacheFormFieldKeyValue.get(field.getModel().getKey()));
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            content.setText(field.getModel().getHint());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }
        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logFormFieldTapped(field);
                // Only the index is passed on, so the presenter decides the options and initial
                // selection.
                presenter.onMultiSelectPickerClick(index);
            }
        });
        addView(pickerLayout, index);
    }

    @Override
    public void addPickerField(final int index, final FormField field) {
        // Single-choice picker row. Unlike the multi-select rows, cached values take precedence
        // over the field's own value, and a cached clear marker shows the row as cleared.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        final EditText customInput = pickerLayout.findViewById(IdRes.custom_text);

        customInput.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // set any preset value on the picker
        if (cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA) != null) {
            // A cached "_other" entry means the user picked an "Other" option and typed text, so
            // the row reopens in text mode with that text.
            setUpPickerToAcceptText(customInput, content, field, cacheFormFieldKeyValue.get(field.getModel().getKey()), cacheFormFieldKeyValue.get(field.getModel().getKey() + PICKER_OTHER_EXTRA), index);
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            // The clear marker is compared ignoring case and, when it matches, wins over any field
            // value or autofill.
            if (cacheFormFieldKeyValue.get(field.getModel().getKey()).equalsIgnoreCase(FORM_FIELD_CLEARED)) {
                setFormFieldAsCleared(field, content, customInput, index);

            } else {
                content.setText(cacheFormFieldKeyValue.get(field.getModel().getKey()));
                presenter.setFieldValue(index, cacheFormFieldKeyValue.get(field.getModel().getKey()));
                content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
            }
        } else if (field.getValue() != null) {
            // Reached only when nothing is cached for this key.
            content.setText(field.getValue());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            content.setText(field.getModel().getHint());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logFormFieldTapped(field);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(field.getModel().getHint());
                // Tapping an option stores it in the presenter and the cache, then reads the
                // presenter's value back to decide how the row displays it.
                builder.setItems(field.getOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Closes the list before updating the row, so a text box that asks for
                        // focus does not sit under the dialog.
                        dialog.cancel();
                        presenter.setFieldValue(index, field.getOptions()[item]);
                        cacheFormFieldKeyValue.put(field.getModel().getKey(), field.getOptions()[item]);
                        String selectedOption = presenter.getFieldValue(index);
                        // matches() needs the whole string to match, so only the exact,
                        // case-sensitive values "Others" and "Other" switch to free text; "other"
                        // or "Other reason" do not.
                        if (selectedOption.matches("Others") || selectedOption.matches("Other")) {
                            setUpPickerToAcceptText(customInput, content, field, selectedOption, null, index);
                        } else {
                            customInput.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            content.setText(selectedOption);
                            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                        }
                    }
                });

                // The clear action is offered only when the field has a value; it stores the clear
                // marker so a rebuilt row stays cleared.
                if (field.getValue() != null) {
                    builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cacheFormFieldKeyValue.put(field.getModel().getKey(), FORM_FIELD_CLEARED);
                            setFormFieldAsCleared(field, content, customInput, index);

                        }
                    });
                }

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void addSavedAddress(final int index, final FormField field) {
        // Saved-address row. The field's value is shown first, and a cached value overrides it
        // when present.
        final LinearLayout savedAddressLayout = getLayout(field);

        final TextView addressHint = savedAddressLayout.findViewById(IdRes.hint);
        addressHint.setHint(field.getModel().getHint());

        if (field.getValue() != null) {
            addressHint.setText(field.getValue());
        }

        if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            // The cached value is split on tabs and only the first part is used and sent to the
            // presenter; for example, "A\tB" shows "A".
            String[] address = cacheFormFieldKeyValue.get(field.getModel().getKey()).split("\t");
            String address1 = address[0];
            presenter.setFieldValue(index, address1);
            addressHint.setText(address1);
            addressHint.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            addressHint.setHintTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }

        // The model's input type is applied, although the row is opened by tapping rather than by
        // typing.
        addressHint.setInputType(field.getModel().getInputType());
        ImageView icon = savedAddressLayout.findViewById(IdRes.icon);
        ImageRequest.Builder imageBuilder = new ImageRequest.Builder();
        imageBuilder.setTag(getImageUrl(field));
        ImageLoader.downloadInto(icon, imageBuilder.build());
        addView(savedAddressLayout, index);

        savedAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messagingView.selectAddressForForm(field.getModel().getKey(), parentViewHolder.getAdapterPosition());
                logFormFieldTapped(field);
            }
        });
    }

    @Override
    public void addSearchField(final int index, final FormField field, final boolean isMultiSearch) {

        // Search row. It shows the field value with the hint as fallback, starts loading the
        // search source's default data if it is not cached yet, and on tap opens the search
        // screen.
        final LinearLayout searchhLayout = getLayout(field);

        final TextView content = searchhLayout.findViewById(IdRes.hint);
        final String resource = field.getModel().getSearchSource();


        content.setHint(field.getModel().getHint());
        content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));


        // A cached value is pushed to the presenter first; the text shown is still the field's own
        // value.
        if (field.getValue() != null || cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
                presenter.setFieldValue(index, cacheFormFieldKeyValue.get(field.getModel().getKey()));
            }

            content.setText(field.getValue());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            content.setHint(field.getModel().getHint());
            content.setHintTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }

        // FormCache.getCache() is an LruCache looked up by search source name; a miss triggers
        // WelraroUtils.getDefaultData for that source.
        final LruCache cache = FormCache.getCache();
        if (cache.get(resource) == null) {
            WelraroUtils.getDefaultData(resource);
        }

        addView(searchhLayout, index);

        searchhLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on tap because the earlier load may not have finished or the entry
                // may have been evicted; the list passed below can still be null.
                if (cache.get(resource) == null) {
                    WelraroUtils.getDefaultData(resource);
                }

                FormFieldModel otherModel = field.getModel();

                // The presenter finds a related search field using this field's cached value; its
                // value and key go along with the search request.
                FormField otherField = presenter.findOtherSearchField(index, cacheFormFieldKeyValue.get(otherModel.getKey()));

                // Both default to empty strings, so the search screen never receives null when no
                // related field or key exists.
                String otherSearchValue = "", key = "";
                if (otherField != null) {
                    otherSearchValue = otherField.getValue() != null ? otherField.getValue() : "";
                    FormFieldModel otherFieldModel = otherField.getModel();
                    if (otherFieldModel != null) {
                        key = otherFieldModel.getKey() != null ? otherFieldModel.getKey() : "";
                    }
                }
                // Passes the source, this field's key, a fixed request code, the cached options,
                // the message position, the related field's value and key, the placeholder, the
                // multi-select flag and the form title.
                messagingView.launchSearchForResult(resource, otherModel.getKey(),
                        117, (ArrayList) cache.get(resource),
                        parentViewHolder.getAdapterPosition(),
                        otherSearchValue,
                        key,
                        otherModel.getSearchPlaceholder(),
                        isMultiSearch,
                        title.getText().toString());
                logFormFieldTapped(field);
            }
        });
    }

    @Override
    public void addTextField(final int index, final FormField field) {
        // Free-text row. Its value comes from the field, then the cache (which wins and is pushed
        // to the presenter), and each edit updates both.
        LinearLayout textLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.text_entry,
                this, false);
        EditText content = textLayout.findViewById(IdRes.text_entry_field);

        content.setHint(field.getModel().getHint());

        if (field.getValue() != null) {
            content.setText(field.getValue());
        }

        // The cached value overwrites any field value, so typed text that was not yet sent
        // survives a rebuild.
        if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            String val = cacheFormFieldKeyValue.get(field.getModel().getKey());
            presenter.setFieldValue(index, val);
            content.setText(val);
        }

        // Input type and color are set after the text; the color applies to typed text only, and
        // the hint keeps its own color.
        content.setInputType(field.getModel().getInputType());
        content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));

        ImageView icon = textLayout.findViewById(IdRes.icon);
        ImageRequest.Builder imageBuilder = new ImageRequest.Builder();
        imageBuilder.setTag(getImageUrl(field));
        ImageLoader.downloadInto(icon, imageBuilder.build());
        addView(textLayout, index);

        // The watcher is attached after the initial setText calls, so restoring text does not
        // write back to the presenter or cache.
        final SearchTextWatcher textWatcher = new SearchTextWatcher(index, field.getModel().getKey());

        content.addTextChangedListener(textWatcher);

        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logFormFieldTapped(field);
            }
        });

        // Shares one listener across all text rows, which forwards focus changes to the messaging
        // view.
        content.setOnFocusChangeListener(textEntryFocusChangeListener);
    }

    @Override
    public void addTimeField(final int index, final FormField field) {

        // Time row. Like the date rows, it formats the chosen time through the presenter and
        // offers a clear or cancel action that resets the field.
        final LinearLayout pickerLayout = getLayout(field);
        final TextView content = pickerLayout.findViewById(IdRes.hint);
        setFieldText(content, index, field);

        pickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final false requests a 12-hour clock; the dialog opens at the field's hour
                // and minutes.
                AlertDialog picker = new WelraroTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            String text = presenter.updateTime(index, hourOfDay, minute);
                            cacheFormFieldKeyValue.put(field.getModel().getKey(), text);
                            content.setText(text);
                            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                        }catch (IllegalStateException ex){
                            Toast.makeText(getContext(),getResources().getString(StringRes.please_try_again),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, field.getHour(), field.getMinutes(), false);


                // The negative label depends on whether a value exists, but both paths call
                // resetFormField.
                if (field.getValue() != null) {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.clear), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);
                        }
                    });
                } else {
                    picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFormField(index, content, field);
                        }
                    });
                }
                picker.show();
                logFormFieldTapped(field);
            }
        });

        addView(pickerLayout, index);
    }

    @Override
    public void clearPreviousFields() {
        // Keeps the first two children and the last one and removes everything between. Example:
        // with 7 children, 4 views from index 2 are removed, leaving indices 0, 1 and the former
        // index 6.
        removeViewsInLayout(2, (getChildCount() - 3));
    }

    /**
     * Fetches the form for formId from FormDao, optionally forcing a sync, and passes the result
     * to onFormAvailed.
     */
    public void getFormById(int formId, boolean forceSync) {
        FormDao.getInstance().fetchForm(formId, forceSync, new AsyncListener() {
            public void onFormFetched(Form form) {
                onFormAvailed(form);
            }

            @Override
            public void onResponse(Object object) {
                // The response object is cast to Form before being passed on.
                onFormFetched((Form) object);
            }
        });
    }

    @Override
    public void inflateView(int layoutRes) {
        // Inflates the form shell into this layout, then finds the header, subheader and send
        // button. It must run before setTitle, setSubtitle or setSendActive, which use those
        // views.
        LayoutInflater.from(getContext())
                .inflate(layoutRes, this, true);

        title = findViewById(IdRes.header);
        title.setVisibility(VISIBLE);

        subtitle = findViewById(IdRes.subheader);
        // The subtitle starts hidden until the presenter calls setSubtitleVisibility(true).
        subtitle.setVisibility(GONE);

        send = findViewById(IdRes.send);

        Typeface typeface = TypefaceUtil.getTypeface(getContext(),
                getContext().getString(StringRes.welraro_font_medium));

        send.setTypeface(typeface);

        // Send hides the keyboard for whichever child holds focus, gives the presenter's form to
        // the send listener, and then sends saved-address messages when such a field is set.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusedView = getFocusedChild();
                if (focusedView != null) {
                    KeyboardUtils.hideKeyboard(focusedView);
                }
                // The form is handed over as the presenter holds it, including every value written
                // through setFieldValue.
                sendListener.onFormLoaded(presenter.getForm());

                // When the form has a saved address field, send the saved address messages
                if (presenter.isSavedAddressSet()) {
                    // Needs chatModel to be set, as it supplies the business id, name and via
                    // name.
                    presenter.sendSavedAddressMessages(chatModel.getBusinessId(), chatModel.getBusinessName(), chatModel.getBusinessViaName());
                }
            }
        });
    }

    /**
     * Sends a "Form_Field_Tapped" event with the channel name, form title and id, and the field
     * key and type; it needs chatModel and presenter to be set.
     */
    void logFormFieldTapped(FormField field) {
        Map<String, Object> map = new HashMap<>();
        map.put("Channel_Name", chatModel.getBusinessName());
        map.put("Form_Name", presenter.getForm().getModel().getTitle());
        map.put("Field_Name", field.getModel().getKey());
        map.put("Form_Id", presenter.getForm().getModel().getId());
        map.put("Field_Type", field.getModel().getType());

        AnalyticsManager.sendEvent("Form_Field_Tapped", map);
    }

    /**
     * Only runs when this layout is inflated from XML; getLayout reads the drawable prepared here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The drawable is loaded and then replaced by its tinted copy, so rows use the tertiary
        // text color.
        arrowDownDrawable = ContextCompat.getDrawable(getContext(), DrawableRes.ic_arrow_down_white);
        arrowDownDrawable = UIUtils.tint(arrowDownDrawable, ContextCompat.getColor(getContext(), ColorRes.welraro_text_color_tertiary));
    }

    /**
     * Ignores a null form. Otherwise it creates and attaches a presenter, resolves autofill values
     * and asks the presenter to show the form, but only for a non-zero id and while the hosting
     * activity is not finishing.
     */
    void onFormAvailed(Form form) {
        if (form != null) {
            // Must come before prefillForm, which calls presenter.resolveUserValue.
            setPresenter(new FormPresenterImpl(form));

            Form prefilledForm = prefillForm(form);
            // The context is cast to Activity, so this layout has to be created with an activity
            // context.
            Activity activity = (Activity) getContext();

            if (prefilledForm.getModel().getId() != 0 && !activity.isFinishing()) {
                presenter.showForm();

            }
        }
    }

    /**
     * Fills each non-null field that has an autofill rule with the value the presenter resolves
     * through FormDao, changing the form in place and returning it. It returns null for a null
     * form.
     */
    public Form prefillForm(Form form) {
        if (form == null)
            return null;
        List<FormField> fields = form.getFields();


        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i) != null) {
                String autoFillString = fields.get(i).getModel().getAutoFill();
                if (autoFillString != null) {
                    // Fields without an autofill rule keep their current value.
                    String autoFillValue = presenter.resolveUserValue(FormDao.getInstance(), autoFillString);
                    fields.get(i).setValue(autoFillValue);
                }
            }
        }
        return form;
    }

    /**
     * Resets a row: clears the presenter value, drops the cache entry and shows the hint in the
     * hint color. It is used by the negative buttons of the date and time dialogs.
     */
    void resetFormField(int index, TextView content, FormField field) {
        final String DEFAULT_VALUE = null;
        presenter.setFieldValue(index, DEFAULT_VALUE);
        // The entry is removed rather than set to the clear marker, so a rebuilt row falls back to
        // the field's own value or hint.
        cacheFormFieldKeyValue.remove(field.getModel().getKey());
        content.setText(field.getModel().getHint());
        content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
    }

    /**
     * Must be set before any field is tapped or the form is sent; see logFormFieldTapped and the
     * send handler.
     */
    public void setChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    /**
     * Display precedence shared by the date, time and contact rows: field value, then cached value
     * (which is also pushed to the presenter), then hint.
     */
    void setFieldText(TextView content, final int index, final FormField field) {
        if (field.getValue() != null) {
            content.setText(field.getValue());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else if (cacheFormFieldKeyValue.get(field.getModel().getKey()) != null) {
            content.setText(cacheFormFieldKeyValue.get(field.getModel().getKey()));
            presenter.setFieldValue(index, cacheFormFieldKeyValue.get(field.getModel().getKey()));
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
        } else {
            content.setText(field.getModel().getHint());
            content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        }
    }

    /**
     * Clears a single-choice picker by removing its autofill rule and presenter value, and returns
     * the row to option mode showing the hint.
     */
    void setFormFieldAsCleared(FormField field, TextView content, EditText customInput, int index) {
        // Removing the autofill rule keeps a later prefill pass from filling the field again.
        field.setAutoFill(null);
        presenter.setFieldValue(index, (String) null);
        content.setText(field.getModel().getHint());
        content.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
        customInput.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

    }

    public void setMessagingView(MessagingPresenter.View messagingView) {
        this.messagingView = messagingView;
    }

    public void setOnSendListener(FormCallback sendListener) {
        this.sendListener = sendListener;
    }

    public void setParentViewHolder(FormViewHolder parentViewHolder) {
        this.parentViewHolder = parentViewHolder;
    }

    /**
     * Keeps the presenter only when it is a FormPresenterImpl, but calls attachView for any
     * presenter passed in.
     */
    public void setPresenter(FormPresenter presenter) {
        if (presenter instanceof FormPresenterImpl) {
            this.presenter = (FormPresenterImpl) presenter;
        }
        presenter.attachView(this);
    }

    /**
     * Replaces the whole cache with the map given, usually after a search result comes back, so
     * the caller's map is read and written from then on.
     */
    public void setSearchResult(ArrayMap<String, String> formValues) {
        this.cacheFormFieldKeyValue = formValues;
    }

    /**
     * Switches the send button between its enabled style and its disabled style and enabled state.
     */
    @Override
    public void setSendActive(boolean active) {
        if (active) {
            send.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_text_color_cta));
            send.setBackgroundResource(DrawableRes.bg_selector_foreground_blue_bg_blue);
            send.setEnabled(true);
        } else {
            send.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_send_disabled_color));
            send.setBackgroundResource(DrawableRes.bg_selector_foreground_white);
            send.setEnabled(false);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden subtitle takes no space.
     */
    @Override
    public void setSubtitleVisibility(boolean visible) {
        if (visible) {
            subtitle.setVisibility(VISIBLE);
        } else {
            subtitle.setVisibility(GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Turns a picker row into a text box whose hint is the chosen option and whose content is the
     * cached typed text when present. Every edit then updates the presenter and the "_other" cache
     * entry.
     */
    void setUpPickerToAcceptText(final EditText customInput, final TextView content, final FormField field, String selectedOption, String cachedUserInput, final int index) {
        customInput.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        customInput.setHint(selectedOption);
        // Focus moves to the box right away so the user can type without a second tap.
        customInput.requestFocus();
        // Cached text is set before the watcher below is added, so restoring it does not write
        // back to the presenter.
        if (!TextUtils.isEmpty(cachedUserInput)) {
            customInput.setText(cachedUserInput);
        }
        // A new watcher is added on each call; the row keeps every watcher added to it.
        customInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setFieldValue(index, s.toString());
                // The typed text is stored under the "_other" key, so the option choice stays
                // under the plain key for rebuilding.
                cacheFormFieldKeyValue.put(field.getModel().getKey() + PICKER_OTHER_EXTRA, s.toString());
            }
        });
    }

    /**
     * Opens the day multi-select dialog for the row at index and, on done, lets the presenter turn
     * the checks into a value that is cached and shown.
     */
    @Override
    public void showMultiSelectDayPickerDialog(int index, final FormField field, final boolean[] selected, final DayPickerHelper dayPickerHelper) {
        // getChildAt(index) assumes the row for this field was added at the same index.
        final LinearLayout pickerLayout = (LinearLayout) getChildAt(index);
        final TextView text = pickerLayout.findViewById(IdRes.hint);
        // The days come from the helper, and selected is the array the dialog toggles in place and
        // that the done handler reads.
        final AlertDialog dialog = createAndShowMultiSelectPicker(field, selected, dayPickerHelper.getDays());
        final int i = index;
        // Replaces the builder's no-op positive handler now that the dialog is showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.updateDayPicker(i, selected, dayPickerHelper);
                String selectedOption = presenter.getFieldValue(i);
                // A null value is stored as well; later lookups then return null and the row falls
                // back to its hint.
                cacheFormFieldKeyValue.put(field.getModel().getKey(), selectedOption);
                if (selectedOption != null) {
                    text.setText(selectedOption);
                    text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                } else {
                    text.setText(field.getModel().getHint());
                    text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
                }
            }
        });
    }

    /**
     * Same flow as the day picker, but over the field's own options and through
     * presenter.setMultiSelectValue.
     */
    @Override
    public void showMultiSelectPickerDialog(int index, final FormField field, final boolean[] selected) {
        final LinearLayout pickerLayout = (LinearLayout) getChildAt(index);
        final TextView text = pickerLayout.findViewById(IdRes.hint);

        final AlertDialog dialog = createAndShowMultiSelectPicker(field, selected, field.getOptions());
        final int i = index;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The presenter builds the value from the selection array that the dialog has been
                // changing.
                presenter.setMultiSelectValue(i, selected);
                String selectedOption = presenter.getFieldValue(i);
                cacheFormFieldKeyValue.put(field.getModel().getKey(), selectedOption);
                if (selectedOption != null) {
                    text.setText(selectedOption);
                    text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_text_color));
                } else {
                    text.setText(field.getModel().getHint());
                    text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_form_hint_color));
                }

            }
        });
    }

    /**
     * When every entry is selected, the neutral button reads the clear text in the error color;
     * otherwise it reads select-all in the accent color.
     */
    void updateSelectAllButton(Button selectAll, boolean[] selected, String clear, String selectAllString) {
        if (WelraroUtils.areAllTrue(selected)) {
            selectAll.setText(clear);
            selectAll.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_color_error));
        } else {
            selectAll.setText(selectAllString);
            selectAll.setTextColor(ContextCompat.getColor(getContext(), ColorRes.welraro_color_accent));
        }
    }

    /**
     * Text watcher for free-text rows that writes the final text of every edit to the presenter at
     * its index and to the cache under its key.
     */
    class SearchTextWatcher extends SimpleTextWatcher {
        final int index;
        final String key;


        SearchTextWatcher(int index, String key) {
            this.index = index;
            this.key = key;
        }

        /**
         * afterTextChanged runs after each edit, so the presenter always holds the latest full
         * text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            presenter.setFieldValue(index, s.toString());
            cacheFormFieldKeyValue.put(key, s.toString());
        }
    }

    /**
     * Shared by all text rows; it checks for null because the messaging view is injected through a
     * setter.
     */
    OnFocusChangeListener textEntryFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null != messagingView) {
                messagingView.onTextEntryFocusChanged(hasFocus);
            }
        }
    };
}
