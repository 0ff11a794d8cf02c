/*
 * A dialog fragment that shows an emoji, a title, an optional message and sub-message, a positive
 * button and an optional neutral button. The getInstance factories pack the texts into the
 * arguments bundle, and onCreateDialog reads them back, fills the inflated layout and builds an
 * AlertDialog. A button click dismisses the dialog and is passed on to the hosting context, which
 * onAttach captures when it implements ButtonClickListener. show adds the fragment with a commit
 * that tolerates state loss.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@Keep
public class EmojiDialog
        extends DialogFragment {

    /**
     * Bundle keys shared by the factories and onCreateDialog. A value written under one key and
     * read under another would come back null.
     */
    private static final String ARGS_EMOJI_CODE = "args_emoji_code";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_MESSAGE = "args_message";
    private static final String ARGS_SUB_MESSAGE = "args_sub_message";
    private static final String ARGS_CTA_TEXT = "args_cta_text";
    private static final String ARGS_NEUTRAL_CTA_TEXT = "args_neutral_cta_text";
    /**
     * Set in onAttach from the host context. It stays null when the host does not implement the
     * interface, and clicks then only dismiss the dialog.
     */
    ButtonClickListener clickListener;

    /**
     * Passes the texts through fragment arguments rather than fields, so they are restored with
     * the fragment when it is recreated.
     */
    public static EmojiDialog getInstance(String emojiCode,
                                          String title,
                                          String message,
                                          String subMessage,
                                          String ctaText,
                                          String neutralCtaText) {

        EmojiDialog dialog = new EmojiDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_EMOJI_CODE, emojiCode);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_SUB_MESSAGE, subMessage);
        args.putString(ARGS_CTA_TEXT, ctaText);

        args.putString(ARGS_NEUTRAL_CTA_TEXT, neutralCtaText);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as the six-argument factory but without a neutral text. Reading that key later yields
     * null, so no neutral button is added.
     */
    public static EmojiDialog getInstance(String emojiCode,
                                          String title,
                                          String message,
                                          String subMessage,
                                          String ctaText) {

        EmojiDialog dialog = new EmojiDialog();

        Bundle args = new Bundle();
        args.putString(ARGS_EMOJI_CODE, emojiCode);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_SUB_MESSAGE, subMessage);
        args.putString(ARGS_CTA_TEXT, ctaText);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a ButtonClickListener makes this cast throw; the exception is
            // logged, and the dialog still works without callbacks.
            clickListener = (ButtonClickListener) context;
        } catch (ClassCastException ex) {
            AnalyticUtils.logException(ex);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog builder takes the view and hosts it.
        View view = getActivity().getLayoutInflater().inflate(LayoutRes.welraro_dialog_emoji, null);

        TextView tv_emojiCode = view.findViewById(IdRes.emoji_code_message);
        TextView tv_emojiTitle = view.findViewById(IdRes.emoji_dialog_title);
        TextView tv_emojiMessage = view.findViewById(IdRes.emoji_dialog_message);
        TextView tv_emojiSubMessage = view.findViewById(IdRes.emoji_dialog_submessage);

        // Assumes the fragment was made by a getInstance factory, since the arguments are read
        // without a null check.
        Bundle args = getArguments();
        String emojiCode = args.getString(ARGS_EMOJI_CODE);
        String titleText = args.getString(ARGS_TITLE);
        String message = args.getString(ARGS_MESSAGE);
        String subMessage = args.getString(ARGS_SUB_MESSAGE);
        String ctaText = args.getString(ARGS_CTA_TEXT);
        String neutralCtaText = args.getString(ARGS_NEUTRAL_CTA_TEXT);

        // The emoji, message and sub-message are parsed as HTML, while the title is set as plain
        // text.
        tv_emojiCode.setText(StringUtils.fromHtml(emojiCode));
        tv_emojiTitle.setText(titleText);

        // A null message leaves the view at whatever visibility the layout gives it; the same
        // holds for the sub-message below.
        if (message != null) {
            tv_emojiMessage.setVisibility(View.VISIBLE);
            tv_emojiMessage.setText(StringUtils.fromHtml(message));
        }

        if (subMessage != null) {
            tv_emojiSubMessage.setVisibility(View.VISIBLE);
            tv_emojiSubMessage.setText(StringUtils.fromHtml(subMessage));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setView(view);

        builder.setPositiveButton(ctaText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal is skipped once the activity is finishing, but the listener is still
                // notified.
                if (dialog != null && !getActivity().isFinishing()) {
                    dialog.dismiss();
                }

                if (clickListener != null){
                    clickListener.onPositiveButtonClicked();
                }
            }
        });

        // The neutral button is only shown when a text for it was given
        if (ValidationUtils.notNullNonEmpty(neutralCtaText)) {
            builder.setNeutralButton(neutralCtaText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null && !getActivity().isFinishing()) {
                        dialog.dismiss();
                    }

                    if (clickListener != null){
                        clickListener.onNeutralButtonClicked();
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(this, tag);
        // Overrides the default show so the transaction commits even after the host has saved its
        // state. A commit made then may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Keep
    public interface ButtonClickListener {
        void onPositiveButtonClicked();
        void onNeutralButtonClicked();
    }
}
