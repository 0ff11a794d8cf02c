/*
 * Shows a bottom sheet after a thumbs-up or thumbs-down rating, where the user can pick up to four
 * tags and type a comment. showFeedbackDialog stores the rating direction and the listener before
 * setContentView and show, because onCreate reads both to choose the tag labels, title and icon.
 * Each of these comes from the current business config when present and from resources otherwise.
 * Checking a tag or editing the comment restyles the tag and recomputes whether submit is enabled.
 * Submit gathers the checked tag labels and the comment, hands them to the listener when either is
 * non-empty, and dismisses the sheet.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.ArrayRes;
import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.DimenRes;
import ai.welraro.android.sdk.DrawableRes;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FeedbackCommentDialog extends com.google.android.material.bottomsheet.BottomSheetDialog implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects the green or red styling and which config keys are read; it must be set before
     * onCreate runs, as showFeedbackDialog does.
     */
    private boolean positive;

    private JsonObject config;

    private FeedbackSubmitListener listener;

    /**
     * Tag labels, at most four when taken from config; index i labels tagButtons[i] and is the
     * value sent when that tag is checked.
     */
    private String[] tagLabels;

    /**
     * Four fixed slots filled from the layout by bindTagButtons; only the first tagLabels.length
     * slots get a label and the checked-change listener.
     */
    private ToggleButton[] tagButtons = new ToggleButton[4];

    private EditText commentInput;

    private TextView submitButton;

    /**
     * Pixel padding resolved in onCreate and reapplied to a tag each time its background changes.
     */
    private int horizontalPadding;
    private int verticalPadding;

    /**
     * Receives the checked tag labels, in button order, and the raw comment text when the user
     * submits.
     */
    interface FeedbackSubmitListener {
        void submitFeedback(JsonArray tags, String comment);
    }

    public FeedbackCommentDialog(Context context) {
        super(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int textColor = ContextCompat.getColor(getContext(), ColorRes.welraro_text_color_primary);
        Drawable background = ContextCompat.getDrawable(getContext(), DrawableRes.bg_card_background);
        if(isChecked) {
            if(positive) {
                textColor = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_green);
                background = ContextCompat.getDrawable(getContext(), DrawableRes.welraro_bg_feedback_positive_tag_selected);
            } else {
                textColor = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_red);
                background = ContextCompat.getDrawable(getContext(), DrawableRes.welraro_bg_feedback_negative_tag_selected);
            }
        }
        buttonView.setTextColor(textColor);
        buttonView.setBackground(background);
        buttonView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        updateSubmitState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView icon = findViewById(IdRes.icon);
        // Config is fetched on each creation, so it reflects whichever business is current at that
        // moment.
        this.config = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getConfig();
        if(this.positive) {
            // Labels must be loaded before bindTagButtons, whose loop is sized by
            // tagLabels.length.
            loadTagLabels("userFeedbackTagsPositive", ArrayRes.welraro_positive_tags);
            bindTitle("userFeedbackQuestionPositive", StringRes.welraro_feedback_popup_positive);
            int color = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_green);
            icon.setColorFilter(color);
            icon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.welraro_bg_thumbs_up_circle));
        } else {
            loadTagLabels("userFeedbackTagsNegative", ArrayRes.welraro_negative_tags);
            bindTitle("userFeedbackQuestionNegative", StringRes.welraro_feedback_popup_negative);
            int color = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_red);
            icon.setColorFilter(color);
            icon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.welraro_bg_thumbs_down_circle));
            icon.setRotation(180);
        }
        // Computed before any tag can be toggled, since onCheckedChanged applies these values.
        this.horizontalPadding = getContext().getResources().getDimensionPixelSize(DimenRes.dp8);
        this.verticalPadding = getContext().getResources().getDimensionPixelSize(DimenRes.dp16);
        // commentInput and submitButton are assigned before bindTagButtons attaches the
        // checked-change listener, because updateSubmitState reads both.
        commentInput = findViewById(IdRes.feedback_comment);
        commentInput.setTypeface(TypefaceUtil.getTypeface(getContext(), getContext().getString(StringRes.welraro_font_regular)));
        submitButton = findViewById(IdRes.submit);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        findViewById(IdRes.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackCommentDialog.this.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the labels of checked tags in button order; for labels A, B, C with
                // only B checked this yields ["B"].
                JsonArray selectedTags = new JsonArray();
                for (int i = 0; i < tagLabels.length; i++) {
                    if (tagButtons[i].isChecked()) {
                        selectedTags.add(tagLabels[i]);
                    }
                }

                String userComment = commentInput.getText().toString();

                // Nothing is sent when no tag is checked and the comment is empty; the sheet is
                // dismissed in both cases.
                if(selectedTags.size() > 0 || !userComment.isEmpty()) {
                    listener.submitFeedback(selectedTags, userComment);
                }

                FeedbackCommentDialog.this.dismiss();
            }
        });

        bindTagButtons();

        // Expands the sheet fully once it is shown by looking up the Material bottom-sheet
        // container; the null check skips this step when that container isn't found.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                com.google.android.material.bottomsheet.BottomSheetDialog dialogView = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialogView.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // 3 is the expanded bottom sheet state
                    BottomSheetBehavior.from(bottomSheet).setState(3);
                }
            }
        });
    }

    /**
     * positive and listener are set before setContentView and show, so both are in place when
     * onCreate runs.
     */
    public static void showFeedbackDialog(Context context, boolean positive, FeedbackSubmitListener listener) {
        FeedbackCommentDialog dialog = new FeedbackCommentDialog(context);
        dialog.setPositive(positive);
        dialog.setListener(listener);
        dialog.setContentView(LayoutRes.welraro_feedback_comment_view);
        dialog.show();
    }

    /**
     * Uses the config string under key when the key exists and its value is non-empty; otherwise
     * it uses the fallback string resource.
     */
    private void bindTitle(String key, int defaultStringId) {
        WelraroTextView titleView = findViewById(IdRes.title);
        if((config.has(key)) && ValidationUtils.notNullNonEmpty(config.get(key).getAsString())) {
            titleView.setText(config.get(key).getAsString());
        }
        else {
            titleView.setText(getContext().getString(defaultStringId));
        }
    }

    /**
     * Enabled when any of the four slots is checked or the trimmed comment has at least one
     * character; a comment of only spaces trims to length 0 and leaves submit disabled unless a
     * tag is checked.
     */
    private void updateSubmitState() {
        boolean enabled = false;
        for (ToggleButton tagButton : tagButtons) {
            if(tagButton.isChecked()) {
                enabled = true;
                break;
            }
        }

        if(!enabled) {
            int commentLength = commentInput.getText().toString().trim().length();
            if(commentLength > 0) {
                enabled = true;
            }
        }

        submitButton.setEnabled(enabled);
    }

    /**
     * With three labels the tagRowTwo container stays visible; with two or fewer it is hidden.
     */
    private void bindTagButtons() {
        tagButtons[0] = findViewById(IdRes.tag_one);
        tagButtons[1] = findViewById(IdRes.tag_two);
        tagButtons[2] = findViewById(IdRes.tag_three);
        tagButtons[3] = findViewById(IdRes.tag_four);

        for (int i = 0; i < tagLabels.length; i++) {
            setupTagButton(tagButtons[i], tagLabels[i]);
        }

        if (tagLabels.length <= 2) {
            findViewById(IdRes.tagRowTwo).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most the first four entries of the config array, so six entries give four labels. A
     * missing key or an empty array falls back to the resource string array.
     */
    private void loadTagLabels(String key, int defaultResId) {
        if(config.has(key)) {
            JsonArray opts = config.get(key).getAsJsonArray();
            int count;
            if(opts.size() > 4)
                count = 4;
            else
                count = opts.size();

            if(count > 0) {
                tagLabels = new String[count];
                for (int i = 0; i < count; i++) {
                    tagLabels[i] = opts.get(i).getAsString();
                }
                return;
            }

        }
        tagLabels = getContext().getResources().getStringArray(defaultResId);
    }

    private void setPositive(boolean positive) {
        this.positive = positive;
    }

    private void setListener(FeedbackSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * The same text is set for the on and off states because ToggleButton replaces its text with
     * textOn or textOff whenever its checked state changes, which would otherwise swap the label
     * on toggle.
     */
    private void setupTagButton(ToggleButton button, String label) {
        button.setVisibility(View.VISIBLE);
        button.setText(label);
        button.setTextOn(label);
        button.setTextOff(label);
        button.setOnCheckedChangeListener(this);
    }
}
