/*
 * Hosts a short feedback flow for one business: a star screen first, then a follow-up screen
 * chosen by the number of stars, with the result posted to the feedback API. The hosted fragments
 * call back into showRatingStep and showThankYou. Each of these swaps the single fragment
 * container and calls submitFeedback. submitFeedback posts asynchronously, saves a local
 * FEEDBACK_GIVEN chat at once and sets feedbackGiven. onStop reads that flag so a chosen rating is
 * still posted when the screen finishes without text. When the screen was opened from a chat, the
 * post's callback also strips the feedback tag from that chat.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.data.api.FeedbackApi;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.util.ServiceFactory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentDetailsActivity extends SdkBaseActivity {
    /**
     * Stars chosen on the first screen, set by showRatingStep; 0 means none yet, so onStop posts
     * nothing.
     */
    int       rating         = 0;
    /**
     * Set once submitFeedback has run, so onStop does not post the same rating a second time, e.g.
     * after 4 stars were already sent from showRatingStep.
     */
    boolean   feedbackGiven  = false;
    Business  business;
    /**
     * The chat this screen was opened from; it stays null when started through
     * startWithBusinessId, and clearFeedbackTag then does nothing.
     */
    ChatModel chatModel;
    FragmentManager fragmentManager;

    /**
     * Opens the flow for a business with no chat; the extra keys here must match the ones onCreate
     * reads.
     */
    public static void startWithBusinessId(Context context, int businessId) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("intent_extra_key_business_id", businessId);
        intent.putExtra("intent_extra_source", "Assistant_Profile");
        context.startActivity(intent);
    }

    /**
     * Also passes the chat as a parcelable, so that a finished post can rewrite its feedback tag.
     */
    public static void startWithChat(Context context, ChatModel chat, String source) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("intent_extra_key_business_id", chat.getBusinessId());
        intent.putExtra("intent_extra_source", source);
        intent.putExtra("intent_key_extra_chat", chat);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup stops here when the base class says so, leaving business, chatModel and
        // fragmentManager null.
        if (shouldReturnFromOnCreate()) {
            return;
        }

        setContentView(LayoutRes.welraro_activity_agent_details);

        // Fetch getIntent extras
        Intent intent = getIntent();
        String source = intent.getStringExtra("intent_extra_source");
        Float agentRating = intent.getFloatExtra("agentRating", 0f);
        // A missing extra defaults to -1, and that value is passed to DataHelper.getBusiness as
        // is.
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
        business = DataHelper.getBusiness(businessId);
        chatModel = intent.getParcelableExtra("intent_key_extra_chat");

        FrameLayout fragmentContainer = (FrameLayout) findViewById(IdRes.fragment);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The star screen is always the first step, and the business name is passed in as its
        // argument.
        transaction.replace(IdRes.fragment, RatingFeedbackFragment.newInstance(business.getName()));
        transaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covers a user who picked stars but left without sending text, e.g. 2 stars then back;
        // the rating is posted with null feedback. A screen that is only hidden keeps its rating
        // for the text step.
        if (rating > 0 && !feedbackGiven && isFinishing()) {
            submitFeedback(null);
        }
    }

    /**
     * Called by RatingFeedbackFragment with the chosen stars. A rating of 4 or 5 leads to the
     * store or share screen and posts at once with no text, since neither screen collects any. A
     * rating of 3 leads to the improvement screen, and anything lower leads to the negative
     * screen; the text from those screens arrives later through showThankYou.
     */
    void showRatingStep(int rating) {
        this.rating = rating;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (this.rating > 3) {
            // The rated flag is set by RateFeedbackFragment when it opens the store, so later 4-
            // or 5-star visits show the share screen instead.
            if (!PrefUtils.hasRated(this)) {
                transaction.replace(IdRes.fragment, new RateFeedbackFragment());
            }
            else {
                transaction.replace(IdRes.fragment, new ShareFeedbackFragment());
            }
            // This also sets feedbackGiven, so onStop will not post again when this screen closes.
            submitFeedback(null);
        }
        else if (this.rating == 3) {
            transaction.replace(IdRes.fragment, new ImprovementFeedbackFragment());
        }
        else {
            transaction.replace(IdRes.fragment, new NegativeFeedbackFragment());
        }

        transaction.commit();
    }

    /**
     * Called by the text screens with trimmed text; the thank-you screen is shown without waiting
     * for the post to finish.
     */
    void showThankYou(String feedback) {
        // Display thank you fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(IdRes.fragment, new ThankYouFragment());
        transaction.commit();

        // Asynchronously submit feedback
        submitFeedback(feedback);
    }

    /**
     * Builds the JSON body and enqueues the post with Retrofit, so the result arrives later on a
     * callback. The local FEEDBACK_GIVEN chat is saved right away without waiting for that result.
     * query_resolved is true from 3 stars up, e.g. 3 gives true and 2 gives false. feedback may be
     * null.
     */
    private void submitFeedback(String feedback) {
        boolean rating_status = false;
        if (rating >= 3) {
            rating_status = true;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("business_id", business.getId());
        jsonObject.addProperty("user_id", PrefUtils.getUserId(this));
        jsonObject.addProperty("query_resolved", rating_status);
        jsonObject.addProperty("query_rating", rating);
        jsonObject.addProperty("feedback", feedback);

        ServiceFactory.createService(FeedbackApi.class)
                .postAppFeedback(jsonObject)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> apiCall, Response<Object> apiResponse) {
                        // Success and failure both clear the tag, so the originating chat becomes
                        // plain text even when the post fails.
                        clearFeedbackTag();
                    }

                    @Override
                    public void onFailure(Call<Object> apiCall, Throwable t) {
                        AnalyticUtils.logException(t);
                        clearFeedbackTag();
                    }
                });

        ChatModel feedbackGivenModel = ChatModel.createForUserMsg(
                "{feedbackgiven}",
                ChatModel.ChatType.FEEDBACK_GIVEN,
                business.getName(),
                business.getViaName(),
                business.getId());
        feedbackGivenModel.setMessageStatus(ChatModel.MessageStatus.SENT);
        ChatManager.getInstance().saveChatAndNotify(new Chat(feedbackGivenModel));
        feedbackGiven = true;
    }

    /**
     * Runs from the network callback. It rewrites the originating chat only when the chat's body
     * carries a smart action whose first parameter is the feedback action. In that case every
     * "{feedback}" token is removed, the type becomes TEXT, and the chat is inserted again through
     * ChatManager.
     */
    void clearFeedbackTag() {
        if (chatModel == null) {
            return;
        }

        String actionKey = SmartActionsHelper.findActionKey(chatModel.getBody());
        if (actionKey == null) {
            return;
        }

        String actionParam = SmartActionsHelper.firstActionParam(chatModel.getBody());
        if (!actionParam.equals(SmartActionsHelper.Actions.FEEDBACK.key)) {
            return;
        }

        String message = chatModel.getBody();
        message = message.replace("{feedback}", "");
        chatModel.setBody(message);
        chatModel.setType(ChatModel.ChatType.TEXT);
        ChatManager.getInstance().insertChat(new Chat(chatModel));
    }
}
