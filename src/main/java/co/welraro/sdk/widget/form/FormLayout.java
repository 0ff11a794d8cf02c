/*
 * Renders one form inside a messaging conversation as a vertical stack of rows: a header and
 * subheader first, one row per form field, and a send button last. A form arrives either through
 * setForm or asynchronously through getFormById, whose loader calls back onFormAvailed, which
 * prefills the form and then calls setForm. setForm attaches a fresh FormPresenter, and the
 * FormContract.View methods here (inflateView, the add…Field methods, setSendActive) give that
 * presenter a way to build and update the rows. Every edit is written twice: into the presenter by
 * field index, and into cacheFormFieldValue by field key, so that a rebuilt row can restore what
 * the user entered. inflateView must run before the title, subtitle or send setters, and business,
 * messagingPresenter and parentViewHolder must be set before rows are tapped.
 */
package co.welraro.sdk.widget.form;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import co.welraro.sdk.R;
import co.welraro.sdk.base.impl.MainThreadImpl;
import co.welraro.sdk.base.impl.ThreadExecutor;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.messaging.MessagingActivity;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.messaging.viewholder.FormHolder;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;
import co.welraro.sdk.search.FormDefaultCache;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.widget.DrawableClickableEditText;
import co.welraro.sdk.widget.form.presenter.FormPresenters;
import co.welraro.sdk.widget.form.presenter.Impl.FormPresentersImpl;

import in.raveesh.customtype.TextView;
import in.raveesh.proteus.ImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each row's listeners capture its index, which serves both as the child position passed to
 * addView and as the presenter's slot for that field's value.
 */
public class FormLayout extends LinearLayout implements FormContract.View, FormPresenters.View {

    /**
     * Suffix appended to a picker field's key to form a second cache key for the free text typed
     * after choosing an "Other" option; for a key "size" the typed text is cached under
     * "size_other".
     */
    private static final String PICKER_OTHER_EXTRA = "_other";
    /**
     * Form-building presenter; assigned only through setPresenter, and only when the argument is a
     * FormPresenter.
     */
    private FormPresenter presenter;
    private MessagingPresenter messagingPresenter;
    /**
     * Background loader for forms and search defaults; assigned only in getFormById, so
     * addSearchField depends on the form having come through that path.
     */
    private FormPresenters presenters;
    private TextView title;
    private TextView subtitle;
    private Button send;
    private OnSendListener sendListener;
    private FormHolder parentViewHolder;
    private Business business;
    /**
     * Field key to last entered value, read when a row is built and written on every edit; picker
     * "Other" text uses key plus PICKER_OTHER_EXTRA.
     */
    ArrayMap<String, String> cacheFormFieldValue = new ArrayMap<>();

    public FormLayout (Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public FormLayout (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each call replaces the presenter, so state held by an earlier presenter is not carried over
     * except through cacheFormFieldValue.
     */
    public void setForm(Form form) {
        setPresenter(new FormPresenter(form));
        presenter.inflateForm();
    }

    /**
     * Builds a new loader on every call, bound to the shared thread executor and main thread, with
     * this view as its callback target for onFormAvailed and onDataReceived.
     */
    public void getFormById(int formId, boolean shouldRetry) {
        presenters = new FormPresentersImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), this);
        presenters.getFormById(formId, shouldRetry);
    }

    /**
     * The map is stored as given, not copied, so later edits made through the rows are written
     * into the caller's map as well.
     */
    public void setSearchResult(ArrayMap<String, String> cacheFormFieldValue) {
        this.cacheFormFieldValue = cacheFormFieldValue;
    }

    @Override
    public void clearPreviousFields() {
        // Removes the field rows, keeping the two leading views and the trailing one
        removeViewsInLayout(2, getChildCount() - 3);
    }

    @Override
    public void setSendActive(boolean active) {
        // Text colour, background and enabled state are switched together so the button never
        // looks tappable while disabled.
        if (active) {
            send.setTextColor(ContextCompat.getColor(getContext(), R.color.form_send_color));
            send.setBackgroundResource(R.drawable.foreground_with_blue_back);
            send.setEnabled(true);
        } else {
            send.setTextColor(ContextCompat.getColor(getContext(), R.color.form_send_disabled_color));
            send.setBackgroundResource(R.drawable.foregroundselector);
            send.setEnabled(false);
        }
    }

    @Override
    public void inflateView(int id) {
        // With attachToRoot true the layout's views are added straight into this layout, which
        // gives the two leading views and trailing send row that clearPreviousFields and the date
        // index offset rely on.
        LayoutInflater.from(getContext()).inflate(id, this, true);
        title = (TextView) this.findViewById(R.id.header);
        // The header is forced visible and the subheader hidden until setSubtitleVisibility asks
        // for it.
        title.setVisibility(View.VISIBLE);
        subtitle = (TextView) this.findViewById(R.id.subheader);
        subtitle.setVisibility(View.GONE);
        send = (Button) this.findViewById(R.id.send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the presenter's current form, holding every value pushed
                // through updateValue; sendListener must be set before the button is tapped.
                sendListener.onSendClick(presenter.getForm());
                if (presenter.isSavedAddress()) {
                    // A note is sent only for forms the presenter reports as using a saved
                    // address, and it uses the business set through setBusiness.
                    presenter.sendNoteMessage(business);
                }
            }
        });
    }

    @Override
    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    @Override
    public void setMessagingPresenter(MessagingPresenter messagingPresenter) {
        this.messagingPresenter = messagingPresenter;
    }

    @Override
    public void setTitle(String title) {
        // Needs inflateView to have bound the header view first.
        this.title.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    @Override
    public void setSubtitleVisibility(boolean isToBeShown) {
        if (isToBeShown) {
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void addTextField(final int index, final FormFields field) {
        // Inflated without attaching so the row can be inserted at a specific position by addView
        // below.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.text_entry, this, false);
        final EditText textEntry = (EditText) rootView.findViewById(R.id.text_entry_field);
        textEntry.setHint(field.getHint());
        // A preset field value is shown first, and a cached entry for the same key then overwrites
        // it.
        if (field.getValue() != null) {
            textEntry.setText(field.getValue());
        }
        // The cached value is pushed into the presenter explicitly because the text watcher is
        // added only after setText, so this initial fill never reaches afterTextChanged.
        if (cacheFormFieldValue.get(field.getKey()) != null) {
            String cacheValue = cacheFormFieldValue.get(field.getKey());
            presenter.updateValue(index, cacheValue);
            textEntry.setText(cacheValue);
        }

        textEntry.setInputType(field.getInputType());
        textEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        ImageView icon_text_entry = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon_text_entry.setImageDrawable(field.getDrawable(getContext()));
        }
        // The row is inserted at its field index before the listeners are wired, so the watcher
        // reacts only to user edits.
        addView(rootView, index);
        textEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change updates the presenter slot and the key's cache entry with the full
                // current text, including an empty string when the field is cleared.
                presenter.updateValue(index, editable.toString());
                cacheFormFieldValue.put(field.getKey(), editable.toString());
            }
        });

        textEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap logging uses business.getName(), so setBusiness must have been called before
                // any field is tapped.
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });
        textEntry.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes go to the messaging presenter when one is set; without it they are
                // ignored.
                if (messagingPresenter != null)
                    messagingPresenter.onTextEntryFocusChanged(hasFocus);
            }
        });
    }

    @Override
    public void addSearchField(final int index, final FormFields searchField, final boolean isSearchFieldEditable) {
        // Builds a search row whose value comes from a separate search screen rather than being
        // typed into the row.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);

        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (searchField.getDrawable(getContext()) != null) {
            icon.setImageDrawable(searchField.getDrawable(getContext()));
        }

        TextView hint = (TextView) rootView.findViewById(R.id.hint);
        // The field's search source acts both as the key into FormDefaultCache and as the URL
        // handed to the search screen.
        final String url = searchField.getSearch_source();
        hint.setHint(searchField.getHint());
        hint.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        // A preset value or a cached entry switches the row to value styling; a cached entry is
        // also pushed into the presenter for this index.
        if (searchField.getValue() != null || cacheFormFieldValue.get(searchField.getKey()) != null) {
            if (cacheFormFieldValue.get(searchField.getKey()) != null) {
                presenter.updateValue(index, cacheFormFieldValue.get(searchField.getKey()));
            }
            hint.setText(searchField.getValue());
            hint.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hint.setHint(searchField.getHint());
            hint.setHintTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }

        final FormDefaultCache mCache = FormDefaultCache.getInstance();
        // Default results for the source are prefetched once per URL; when they arrive,
        // onDataReceived tells the messaging presenter which key has data.
        if (mCache.get(url) == null) {
            presenters.getDefaultData(url);
        }
        addView(rootView, index);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch is retried on tap if the prefetch has not filled the cache yet, and
                // the search screen is launched anyway with whatever the cache holds for the URL
                // at that moment.
                if (mCache.get(url) == null) {
                    presenters.getDefaultData(url);
                }

                String secondParentDefaultQuery = "";
                String secondParentDefaultQueryKey = "";
                // The presenter picks a related search field from this index and this field's
                // cached value; its value and key narrow the search, and both default to empty
                // strings when there is no such field or it lacks them.
                FormFields secondParentField = presenter.getSecondSearchField(index, cacheFormFieldValue.get(searchField.getKey()));
                if(secondParentField != null && secondParentField.getValue() != null) {
                    secondParentDefaultQuery = secondParentField.getValue();
                }
                if(secondParentField != null && secondParentField.getKey() != null) {
                    secondParentDefaultQueryKey = secondParentField.getKey();
                }
                // The adapter position of the hosting holder goes with the request so the search
                // result can be routed back to this form, and the title text is passed along for
                // the search screen.
                messagingPresenter.launchSearchForResult(url, searchField.getKey(), MessagingActivity.REQUEST_SEARCH_RESULT, mCache.get(url),
                        parentViewHolder.getAdapterPosition(), secondParentDefaultQuery, secondParentDefaultQueryKey,
                        searchField.getSearch_placeholder(), isSearchFieldEditable, title.getText().toString());
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), searchField);
            }
        });
    }

    @Override
    public void addSavedAddress(final int index, final FormFields addressField) {
        // Builds a saved-address row that is filled by a location flow started through a local
        // broadcast rather than by typing.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);

        final TextView hintEntry = (TextView) rootView.findViewById(R.id.hint);
        hintEntry.setHint(addressField.getHint());
        // A preset value is shown first; a cached entry then overrides both the shown text and the
        // presenter value.
        if (addressField.getValue() != null) {
            hintEntry.setText(addressField.getValue());
        }
        if (cacheFormFieldValue.get(addressField.getKey()) != null) {
            String cacheValue = cacheFormFieldValue.get(addressField.getKey());
            // The text shown is the part before the first tab
            String hint = cacheValue.split("\t")[0];
            presenter.updateValue(index, cacheValue);
            hintEntry.setText(hint);
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hintEntry.setHintTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }

        // The field's input type is applied to the label view as well, although the row is never
        // typed into directly.
        hintEntry.setInputType(addressField.getInputType());
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (addressField.getDrawable(getContext()) != null) {
            icon.setImageDrawable(addressField.getDrawable(getContext()));
        }
        addView(rootView, index);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent's action comes from a string resource, and the form_key and
                // adapter_position extras let the receiver return the chosen address to this field
                // in this form row.
                Intent i = new Intent();
                i.setAction(getContext().getString(R.string.location_request_receiver_text));
                i.putExtra("form_key", addressField.getKey());
                i.putExtra("adapter_position", parentViewHolder.getAdapterPosition());
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), addressField);
                // The broadcast stays inside the app process through LocalBroadcastManager.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
            }
        });
    }

    @Override
    public void addPickerField(final int index, final FormFields field) {
        // Builds a single-choice picker row; choosing an option named "Other" or "Others" swaps
        // the label for an editable text box.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);

        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon.setImageDrawable(field.getDrawable(getContext()));
        }
        final TextView hintEntry = (TextView) rootView.findViewById(R.id.hint);
        final EditText customText = (EditText) rootView.findViewById(R.id.custom_text);
        // Rows start in label mode; setUpPickerToAcceptText switches them to the text box.
        customText.setVisibility(GONE);
        hintEntry.setVisibility(VISIBLE);

        // Restore order: preset value first, then cached "Other" text, then cached option, then
        // the hint in hint colour.
        if (field.getValue() != null) {
            hintEntry.setText(field.getValue());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else if (cacheFormFieldValue.get(field.getKey() + PICKER_OTHER_EXTRA) != null) {
            // Here cacheValue is the chosen option label, which becomes the text box hint, and
            // cacheText is what was typed; for key "size" these are the entries "size" and
            // "size_other".
            String cacheValue = cacheFormFieldValue.get(field.getKey());
            String cacheText = cacheFormFieldValue.get(field.getKey() + PICKER_OTHER_EXTRA);
            setUpPickerToAcceptText(customText, hintEntry, field, cacheValue, cacheText, index);
        } else if (cacheFormFieldValue.get(field.getKey()) != null) {
            hintEntry.setText(cacheFormFieldValue.get(field.getKey()));
            presenter.updateValue(index, cacheFormFieldValue.get(field.getKey()));
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hintEntry.setText(field.getHint());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(field.getHint());
                // Each tap builds and shows a new dialog listing the field's options.
                builder.setItems(field.getOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The chosen option goes into the presenter and the cache, and the
                        // displayed value is then read back from the presenter rather than taken
                        // from the option array.
                        presenter.updateValue(index, field.getOptions()[which]);
                        cacheFormFieldValue.put(field.getKey(), field.getOptions()[which]);
                        String value = presenter.getFieldValue(index);
                        // matches() must cover the whole string, so only options exactly equal to
                        // "Others" or "Other" switch the row to free text.
                        if (value.matches("Others") || value.matches("Other")) {
                            setUpPickerToAcceptText(customText, hintEntry, field, value, null, index);
                        } else {
                            // Choosing any other option drops text cached under the "Other" key,
                            // so a later rebuild does not restore stale free text.
                            cacheFormFieldValue.remove(field.getKey() + PICKER_OTHER_EXTRA);
                            customText.setVisibility(GONE);
                            hintEntry.setVisibility(VISIBLE);
                            hintEntry.setText(value);
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
                        }
                    }
                });

                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);

                // The Clear button is offered only when the field arrived with a preset value; it
                // resets the presenter slot to null and shows the hint again.
                if (field.getValue() != null) {
                    builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Unlike the text row, this row is inserted after its click listener is set, which makes
        // no difference because nothing fires until the user taps.
        addView(rootView, index);
    }

    /**
     * Turns a picker row into a free text box, with the chosen option label as its hint.
     */
    private void setUpPickerToAcceptText(final EditText customText, final TextView hintEntry,
                                         final FormFields field, String hint, final String cacheText, final int index) {
        customText.setVisibility(VISIBLE);
        hintEntry.setVisibility(GONE);
        customText.setHint(hint);
        customText.requestFocus();
        // Cached text, if non-empty, is shown and written into the presenter at once, because
        // setText here runs before the watcher below is attached.
        if (!TextUtils.isEmpty(cacheText)) {
            customText.setText(cacheText);
            presenter.updateValue(index, cacheText);
        }
        customText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke replaces the presenter value with the typed text, so the stored
                // value becomes the text rather than the option label, and it is mirrored under
                // the key plus PICKER_OTHER_EXTRA.
                presenter.updateValue(index, charSequence.toString());
                cacheFormFieldValue.put(field.getKey() + PICKER_OTHER_EXTRA, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void addDateField(final int index, final FormFields field) {
        // Builds a date row whose picker can be capped by the value of the form's end date field.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);

        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon.setImageDrawable(field.getDrawable(getContext()));
        }
        final TextView hintEntry = (TextView) rootView.findViewById(R.id.hint);

        // Restore order: preset value, then cached value (also pushed into the presenter), then
        // the hint in hint colour.
        if (field.getValue() != null) {
            hintEntry.setText(field.getValue());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else if (cacheFormFieldValue.get(field.getKey()) != null) {
            hintEntry.setText(cacheFormFieldValue.get(field.getKey()));
            presenter.updateValue(index, cacheFormFieldValue.get(field.getKey()));
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hintEntry.setText(field.getHint());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messaging presenter is told no text entry has focus before the dialog opens.
                messagingPresenter.onTextEntryFocusChanged(false);
                // A return of -1 means the form has no end date field, which leaves endDate null
                // and the picker without an upper bound.
                int endDateIndex = presenter.getFormFieldIndexByType("enddate");
                String endDate = null;
                if(endDateIndex != -1) {
                    // Field positions are offset by the two leading views
                    endDate = presenter.getFieldValue(endDateIndex + 2);
                }

                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                try {
                                    // The presenter stores the chosen date for this index and
                                    // returns its display text; an IllegalStateException from it
                                    // leaves the row unchanged and shows a retry toast.
                                    String date = presenter.setDate(index, year, month, dayOfMonth);
                                    cacheFormFieldValue.put(field.getKey(), date);
                                    hintEntry.setText(date);
                                    hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));

                                } catch (IllegalStateException e) {
                                    Functions.showShortToast(getContext(), getResources().getString(R.string.please_try_again));
                                }
                            }
                        }, field.getYear(), field.getMonth(), field.getDateOfMonth());
                // The negative button reads "Clear" when the field had a preset value and "Cancel"
                // otherwise; both reset the presenter slot, drop the cache entry and show the
                // hint.
                if (field.getValue() != null) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                } else {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                }

                // The lower bound is built from the current time using the same "MMMM d, yyyy"
                // pattern the end date value is parsed with.
                dialog.getDatePicker().setMinDate(Functions.getDateInMillis(new Date(System.currentTimeMillis()), "MMMM d, yyyy"));
                if(endDate != null) {
                    // The end date value must be in "MMMM d, yyyy" form for this parse to produce
                    // the upper bound.
                    dialog.getDatePicker().setMaxDate(Functions.getDateInMillis(endDate, "MMMM d, yyyy"));
                }

                dialog.show();
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });

        addView(rootView, index);
    }

    @Override
    public void addEndDateField(final int index, final FormFields field, final int startDateIndex) {
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon.setImageDrawable(field.getDrawable(getContext()));
        }
        final TextView hintEntry = (TextView) rootView.findViewById(R.id.hint);
        // Restore order matches the date row: preset value, then cached value, then hint.
        if (field.getValue() != null) {
            hintEntry.setText(field.getValue());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else if (cacheFormFieldValue.get(field.getKey()) != null) {
            hintEntry.setText(cacheFormFieldValue.get(field.getKey()));
            presenter.updateValue(index, cacheFormFieldValue.get(field.getKey()));
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hintEntry.setText(field.getHint());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messagingPresenter.onTextEntryFocusChanged(false);
                String startDate = null;
                if (startDateIndex != -1) {
                    startDate = presenter.getFieldValue(startDateIndex);
                }
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                try {
                                    // Same flow as the date row: the presenter stores and formats
                                    // the date, and a retry toast replaces the update on
                                    // IllegalStateException.
                                    String date = presenter.setDate(index, year, month, dayOfMonth);
                                    hintEntry.setText(date);
                                    cacheFormFieldValue.put(field.getKey(), date);
                                    hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
                                } catch (IllegalStateException e) {
                                    Functions.showShortToast(getContext(), getResources().getString(R.string.please_try_again));
                                }
                            }
                        }, field.getYear(), field.getMonth(), field.getDateOfMonth());
                // As in the date row, "Clear" appears only for a preset value and "Cancel"
                // otherwise, with identical reset behaviour.
                if (field.getValue() != null) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                } else {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                }
                // Without a start date the lower bound is one second before the current time; with
                // one, the end date cannot be set before the start date, parsed with the "MMMM d,
                // yyyy" pattern.
                if (startDate == null)
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                else
                    dialog.getDatePicker().setMinDate(Functions.getDateInMillis(startDate, "MMMM d, yyyy"));
                dialog.show();
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });
        addView(rootView, index);
    }

    @Override
    public void addTimeField(final int index, final FormFields field) {
        // Builds a time row; it has no bound against other fields and does not notify the
        // messaging presenter of focus.
        final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.picker_entry, this, false);

        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon.setImageDrawable(field.getDrawable(getContext()));
        }

        final TextView hintEntry = (TextView) rootView.findViewById(R.id.hint);
        // Restore order: preset value, then cached value (also pushed into the presenter), then
        // hint.
        if (field.getValue() != null) {
            hintEntry.setText(field.getValue());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else if (cacheFormFieldValue.get(field.getKey()) != null) {
            hintEntry.setText(cacheFormFieldValue.get(field.getKey()));
            presenter.updateValue(index, cacheFormFieldValue.get(field.getKey()));
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
        } else {
            hintEntry.setText(field.getHint());
            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
        }

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                try {

                                    // The presenter stores the chosen time for this index and
                                    // returns its display text; an IllegalStateException shows a
                                    // retry toast instead.
                                    String time = presenter.setTime(index, hourOfDay, minute);
                                    cacheFormFieldValue.put(field.getKey(), time);
                                    hintEntry.setText(time);
                                    hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_text_color));
                                } catch (IllegalStateException e) {
                                    Functions.showShortToast(getContext(), getResources().getString(R.string.please_try_again));
                                }
                            }
                        }, field.getHour(), field.getMinutes(), false);
                // The negative button's label depends on a preset value, as in the date rows, and
                // either choice resets the field to its hint.
                if (field.getValue() != null) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                } else {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.updateValue(index, null);
                            cacheFormFieldValue.remove(field.getKey());
                            hintEntry.setText(field.getHint());
                            hintEntry.setTextColor(ContextCompat.getColor(getContext(), R.color.form_hint_color));
                        }
                    });
                }
                dialog.show();
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });

        addView(rootView, index);
    }

    @Override
    public void addContactPicker(final int index, final FormFields field) {
        // Builds a typed contact row inside a RelativeLayout, with a tappable contact icon drawn
        // at its right edge.
        final RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_contact_picker, this, false);

        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        if (field.getDrawable(getContext()) != null) {
            icon.setImageDrawable(field.getDrawable(getContext()));
        }

        final DrawableClickableEditText textEntry = (DrawableClickableEditText) rootView.findViewById(R.id.et);
        textEntry.setHint(field.getHint());
        textEntry.setDrawableId(R.drawable.ic_contact_picker_icon);
        textEntry.showDrawable();
        textEntry.allowEmptyTextListening();
        // A preset value is shown first; a cached entry then overrides it and is pushed into the
        // presenter, because the watcher is attached only later.
        if (field.getValue() != null) {
            textEntry.setText(field.getValue());
        }

        if (cacheFormFieldValue.get(field.getKey()) != null) {
            String cacheValue = cacheFormFieldValue.get(field.getKey());
            presenter.updateValue(index, cacheValue);
            textEntry.setText(cacheValue);
        }

        textEntry.registerForDrawableClick(new DrawableClickableEditText.onDrawableClickListener() {
            @Override
            public void onRightDrawableClicked() {
                // The field key and holder position go to the messaging presenter so the picked
                // contact can be written back into this field of this form.
                messagingPresenter.openContactPicker(field.getKey(), parentViewHolder.getAdapterPosition());
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });

        textEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logFormFieldTapped(presenter.getForm(), business.getName(), field);
            }
        });

        // Typed text and any contact set into the box both reach the presenter and the cache
        // through this watcher.
        textEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.updateValue(index, editable.toString());
                cacheFormFieldValue.put(field.getKey(), editable.toString());

            }
        });
        // Focus changes are forwarded only when a messaging presenter is set.
        textEntry.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (messagingPresenter != null)
                    messagingPresenter.onTextEntryFocusChanged(hasFocus);
            }
        });
        addView(rootView, index);
    }

    @Override
    public void setPresenter(FormContract.Presenter presenter) {
        // Any FormContract.Presenter is attached to this view, but only a FormPresenter is kept
        // for the row listeners, which call FormPresenter methods.
        if (presenter instanceof FormPresenter) {
            this.presenter = (FormPresenter) presenter;
        }
        presenter.attach(this);
    }

    @Override
    public void onFormAvailed(Form form) {
        // A null form is ignored; otherwise it is prefilled from the user's stored data and shown
        // only when its id is non-zero.
        if (form != null) {
            form = User.prefillForm(form);

            if (form.getId() != 0)
                setForm(form);
        }
    }

    @Override
    public void onDataReceived(String queryKey, ArrayList<QueryResults> results) {
        // The downloaded results are not used here; the messaging presenter is only told which
        // query key now has default data.
        messagingPresenter.onDefaultDataDownloaded(queryKey);
    }

    @Override
    public void onDataFetchFailed(String message) {

    }

    /**
     * The business name is logged on every field tap and the business is passed to the
     * saved-address note, so this must be set before any interaction.
     */
    public void setBusiness(Business business) {
        this.business = business;
    }

    /**
     * The holder's adapter position is read at tap time by the search, saved-address and contact
     * rows to route their results back to this form.
     */
    public void setParentViewHolder(FormHolder parentViewHolder) {
        this.parentViewHolder = parentViewHolder;
    }
}
