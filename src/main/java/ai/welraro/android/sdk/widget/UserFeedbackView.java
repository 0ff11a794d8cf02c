/*
 * Row of thumbs-up, thumbs-down and comment icons for one chat message. setChatModel resets the
 * icons and then either shows an existing rating or arms both thumbs for a first rating, keeping
 * the comment icon hidden until a rating exists. A successful rating post locks the chosen thumb
 * in its color, hides the other thumb and reveals the comment icon. The comment icon opens
 * FeedbackCommentDialog with this view as the listener, and a successful comment post disables
 * that icon.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.ColorRes;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserFeedbackView extends LinearLayout implements FeedbackCommentDialog.FeedbackSubmitListener {

    private ImageView thumbsUpView;
    private ImageView thumbsDownView;
    private ImageView commentView;

    private ChatModel chatModel;

    /**
     * Resolved once per instance; field initializers run after the LinearLayout constructor, so
     * getContext() already returns the view's context here.
     */
    private int normalColor = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_normal);
    private int redColor = ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_red);
    private int greenColor= ContextCompat.getColor(getContext(), ColorRes.welraro_feedback_green);

    public UserFeedbackView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The icons exist only after inflation, so setChatModel has to come after onFinishInflate.
        thumbsUpView = findViewById(IdRes.feedback_up);
        thumbsDownView = findViewById(IdRes.feedback_down);
        commentView = findViewById(IdRes.feedback_comment);
    }

    public void setChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
        refreshFeedbackButtons();
    }

    /**
     * Once a comment is recorded, the icon is disabled and tinted to match the rating: green if
     * positive, red otherwise. Without a comment it is normal-colored and clickable.
     */
    private void updateCommentButton() {
        if (chatModel.isFeedbackCommentSubmitted()) {
            this.commentView.setEnabled(false);
            if (chatModel.isPositiveFeedbackSubmitted()) {
                this.commentView.setColorFilter(greenColor);
            }
            else {
                this.commentView.setColorFilter(redColor);
            }
        }
        else {
            this.commentView.setColorFilter(normalColor);
            this.commentView.setEnabled(true);
        }
    }

    /**
     * Each icon is first reset to normal, enabled and visible, which clears state left by a
     * previously bound model. Positive takes precedence when both rating flags are set.
     */
    private void refreshFeedbackButtons() {
        styleIcon(thumbsUpView);
        styleIcon(thumbsDownView);
        styleIcon(commentView);

        if (chatModel.isPositiveFeedbackSubmitted()) {
            showSubmittedFeedback(true);
        }
        else if (chatModel.isNegativeFeedbackSubmitted()) {
            showSubmittedFeedback(false);
        }
        else {
            thumbsUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedbackRating(true);
                }
            });
            thumbsDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFeedbackRating(false);
                }
            });
            commentView.setVisibility(GONE);
        }

        // Attached in every branch, but the icon is visible only once a rating exists.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
    }

    private void showCommentDialog() {
        // The comment icon shows only after a rating, so this flag picks the dialog's tone: true
        // gives the positive sheet and false the negative one.
        FeedbackCommentDialog.showFeedbackDialog(getContext(), chatModel.isPositiveFeedbackSubmitted(), UserFeedbackView.this);
    }

    /**
     * Posts user_id and feedback_positive for the message's id. The model is captured first; if
     * another model has been bound by the time the response arrives, only the captured model's
     * flag is set and the view is left unchanged. Failed requests do nothing. The view's context
     * must be an Activity because of the cast in the callback.
     */
    private void sendFeedbackRating(final boolean rating) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("user_id", PrefUtils.getUserId(getContext()));
        requestBody.addProperty("feedback_positive", rating);

        final ChatModel ratedModel = chatModel;
        ServiceFactory.createService(FeedbackApi.class)
                .postMessageFeedback(chatModel.getId(), requestBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A response is applied only when it succeeded and the hosting Activity
                        // isn't finishing.
                        if(response.isSuccessful() && !AndroidUtils.isFinishing((Activity)UserFeedbackView.this.getContext())) {
                            if (ratedModel == chatModel) {
                                showSubmittedFeedback(rating);
                            }
                            else if (rating) {
                                ratedModel.setPositiveFeedbackSubmitted();
                            }
                            else {
                                ratedModel.setNegativeFeedbackSubmitted();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
    }

    public UserFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void styleIcon(ImageView icon) {
        icon.setColorFilter(normalColor);
        icon.setEnabled(true);
        icon.setVisibility(VISIBLE);
    }

    /**
     * Animates the change and leaves only the chosen thumb visible, disabled and tinted. It marks
     * the model so a later rebind shows the same state, then reveals the comment icon and sets its
     * state.
     */
    private void showSubmittedFeedback(boolean positive) {
        TransitionManager.beginDelayedTransition(this);
        if (positive) {
            thumbsUpView.setVisibility(VISIBLE);
            thumbsUpView.setEnabled(false);
            thumbsUpView.setColorFilter(greenColor);

            thumbsDownView.setVisibility(GONE);

            //Mark feedback was submitted
            chatModel.setPositiveFeedbackSubmitted();
        }
        else {
            thumbsDownView.setVisibility(VISIBLE);
            thumbsDownView.setColorFilter(redColor);
            thumbsDownView.setEnabled(false);

            thumbsUpView.setVisibility(GONE);

            //Mark feedback was submitted
            chatModel.setNegativeFeedbackSubmitted();
        }
        commentView.setVisibility(VISIBLE);
        updateCommentButton();
    }

    @Override
    public void submitFeedback(JsonArray selectedTags, String comment) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("user_id", PrefUtils.getUserId(getContext()));
        requestBody.addProperty("user_feedback_message", comment);
        requestBody.add("tags", selectedTags);

        final ChatModel commentedModel = chatModel;
        ServiceFactory.createService(FeedbackApi.class)
                .postCommentFeedback(chatModel.getId(), requestBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(response.isSuccessful() && !AndroidUtils.isFinishing((Activity)UserFeedbackView.this.getContext())) {
                            commentedModel.setFeedbackCommentSubmitted(true);
                            if (commentedModel == chatModel) {
                                updateCommentButton();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });

    }
}
