/*
 * Hosts the agent profile and the star-rating feedback flow that the fragments drive. The static
 * launch helpers pack intent extras, and onCreate reads them, loads the profile image, then shows
 * either DetailFragment or GetFeedbackFragment depending on the skip flag. The fragments call back
 * into ratingSubmit and gotSuggestion, which swap the visible fragment and call send. send posts
 * the feedback asynchronously, stores a local confirmation chat and sets sent. onStop uses
 * ratingGiven and sent to post a rating the user chose but never submitted, and the posted-back
 * result may strip the feedback marker from the parsed chat.
 */
package co.welraro.sdk.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.FrameLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.API;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.feedback.fragments.DetailFragment;
import co.welraro.sdk.feedback.fragments.GetFeedbackFragment;
import co.welraro.sdk.feedback.fragments.ImprovementFragment;
import co.welraro.sdk.feedback.fragments.NegativeFeedbackFragment;
import co.welraro.sdk.feedback.fragments.RateFeedbackFragment;
import co.welraro.sdk.feedback.fragments.ShareFeedbackFragment;
import co.welraro.sdk.feedback.fragments.ThankFragment;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.retrofitServices.PutFeedbackRequest;
import co.welraro.sdk.retrofitTypes.FeedbackBody;
import co.welraro.sdk.retrofitTypes.FeedbackResponse;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.widget.image.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AgentDetailsActivity extends FragmentActivity {

    /**
     * Extra keys shared by the launch helpers and onCreate; the "Where" key is written as a
     * literal beside them.
     */
    private static final String KEY_EXPERT = "expert";
    private static final String KEY_BUSINESS = "business";
    private static final String KEY_RATING = "agentRating";
    private static final String KEY_PROFILE_URL = "url";
    private static final String KEY_CHAT = "chat";
    private static final String KEY_SKIP_TO_FEEDBACK = "feedback";
    String assistant;
    CircleImageView profile;
    String TAG = "AgentDetailsActivity";
    FrameLayout fragment;
    FragmentManager manager;
    Business mCompany;
    /**
     * Stays 0 until ratingSubmit runs; onStop treats 0 as no rating chosen.
     */
    int ratingGiven = 0;
    Float agentRating;
    /**
     * Set by send so that onStop does not post the same feedback a second time.
     */
    boolean sent = false;
    private String where;
    /**
     * Parsed from the chat extra and left null when that extra is absent or fails to parse; only a
     * non-null chat gets its feedback marker removed after posting.
     */
    Chat chat;

    /**
     * Carries no skip flag, so onCreate shows DetailFragment, and the passed rating decides
     * whether that fragment shows the rating bar.
     */
    public static void launch (Context context, String agentName, int business, float agentRating) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra(KEY_EXPERT, agentName);
        intent.putExtra(KEY_BUSINESS, business);
        intent.putExtra(KEY_RATING, agentRating);
        intent.putExtra("Where", "Assistant_Profile");
        context.startActivity(intent);
    }

    /**
     * Also passes an explicit image URL, which setAgentData prefers over the link built from the
     * agent name.
     */
    public static void launch (Context context, String agentName, String url, int business, float agentRating) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra(KEY_EXPERT, agentName);
        intent.putExtra(KEY_BUSINESS, business);
        intent.putExtra(KEY_RATING, agentRating);
        intent.putExtra(KEY_PROFILE_URL, url);
        intent.putExtra("Where", "Assistant_Profile");
        context.startActivity(intent);
    }

    /**
     * Sets the skip flag and passes no rating, so onCreate opens the rating screen directly and
     * agentRating defaults to 0.
     */
    public static void launch (Context context, String agentName, int business) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra(KEY_EXPERT, agentName);
        intent.putExtra(KEY_BUSINESS, business);
        intent.putExtra("Where", "Assistant_Profile");
        intent.putExtra(KEY_SKIP_TO_FEEDBACK, true);
        context.startActivity(intent);
    }

    /**
     * Serializes the chat to JSON so onCreate can rebuild it; if serialization throws, the chat
     * extra is omitted and chat stays null in the activity. chat.getBusiness() must be non-null
     * here.
     */
    public static void launchFeedback (Context context, Chat chat, String where) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra(KEY_EXPERT, chat.getAgentName());
        intent.putExtra(KEY_BUSINESS, chat.getBusiness().getId());
        intent.putExtra("Where", where);
        try {
            intent.putExtra(KEY_CHAT, chat.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra(KEY_SKIP_TO_FEEDBACK, true);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_details);
        assistant = getIntent().getStringExtra(KEY_EXPERT);
        where = getIntent().getStringExtra("Where");
        // A missing business extra yields a Business built from id -1.
        mCompany = new Business(getIntent().getIntExtra(KEY_BUSINESS, -1));
        // Defaults to 0, which makes DetailFragment hide the rating bar and the feedback button.
        agentRating = getIntent().getFloatExtra(KEY_RATING, 0);
        String chatString = getIntent().getStringExtra(KEY_CHAT);
        // A parse failure is reported to analytics and leaves chat null instead of stopping the
        // activity.
        if(chatString != null) {
            try {
                chat = new Chat(new JSONObject(chatString));
            } catch(JSONException | NullPointerException e) {
                Analytics.onExceptionThrown(e);
            }
        }
        setAgentData();
        fragment = (FrameLayout) findViewById(R.id.fragment);
        manager = getSupportFragmentManager();
        // The skip flag selects the rating screen; without it the profile screen with share
        // options is shown.
        if (getIntent().getBooleanExtra(KEY_SKIP_TO_FEEDBACK,false)){
            showFeedback();
        }else {
            showContactOrShare();
        }
    }

    public void setAgentData () {

        profile = (CircleImageView) findViewById(R.id.circularImageView);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            profile.setTransitionName("Profile_Image");
        }

        if (getIntent().hasExtra(KEY_PROFILE_URL)) {
            Image.with(profile).get(getIntent().getStringExtra(KEY_PROFILE_URL));
        } else {
            String url = API.getExpertImageLink(assistant);
            Image.with(profile).get(url);
        }
    }

    /**
     * Uses add because it places the first fragment, while showFeedback uses replace so it works
     * both as the first screen and from DetailFragment's button.
     */
    private void showContactOrShare () {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment, DetailFragment.newInstance(mCompany.getId(), assistant, agentRating));
        transaction.commit();
    }

    public void showFeedback () {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment, GetFeedbackFragment.newInstance(mCompany.getName(), assistant));
        transaction.commit();
    }

    /**
     * Rating above 3 shows the store-rating screen if the user has not rated yet, otherwise the
     * share screen, and posts at once with no suggestion; exactly 3 shows the improvement screen;
     * anything lower, including 0, shows the negative screen. For ratings of 3 or less, posting
     * waits for gotSuggestion or onStop.
     */
    public void ratingSubmit (int rating) {
        ratingGiven = rating;
        FragmentTransaction transaction = manager.beginTransaction();
        if (ratingGiven > 3) {
            if (!Preferences.hasRated())
                transaction.replace(R.id.fragment, RateFeedbackFragment.newInstance());
            else
                transaction.replace(R.id.fragment, ShareFeedbackFragment.newInstance(mCompany.getId()));
            send(null);
        } else if (ratingGiven == 3)
            transaction.replace(R.id.fragment, ImprovementFragment.newInstance());
        else
            transaction.replace(R.id.fragment, NegativeFeedbackFragment.newInstance());
        transaction.commit();
    }

    /**
     * Shows the thank-you screen first, then posts the rating together with the typed suggestion.
     */
    public void gotSuggestion (String suggestion) {

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment, ThankFragment.newInstance());
        transaction.commit();
        send(suggestion);
    }

    private void send (String suggestion) {
        // Only ratings below 3 count as unsatisfied: 3 gives true and 2 gives false.
        boolean isSatisfied = true;
        if (ratingGiven < 3)
            isSatisfied = false;
        FeedbackBody feedback = new FeedbackBody(mCompany.getId(), Preferences.getUserId(), isSatisfied, ratingGiven, suggestion);

        // The post runs asynchronously; the local confirmation below is stored and sent is set
        // whatever the server later answers.
        Constants.getRestAdapter(SDKValues.getApiBase()).create(PutFeedbackRequest.class).postFeedback
                (API.AUTHORIZATION, feedback, new Callback<FeedbackResponse>() {
                    @Override
                    public void success(FeedbackResponse feedbackResponse, Response response) {
                        if(chat != null)
                            removeFeedbackFromChat();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        // A 403 status strips the feedback marker just as a success does.
                        if(error.getResponse() != null && error.getResponse().getStatus() == 403 && chat != null) {
                            removeFeedbackFromChat();
                        }
                    }
                });
        // Builds a brace-delimited message holding the agent name and rating; for rating 4 the
        // text ends in "{4}".
        Chat confirm = new Chat("{feedbackgiven}{" + assistant + "}{" + ratingGiven + "}", mCompany, ChatTable.FROM_BUSINESS);
        // The id takes the current time in milliseconds so each stored confirmation gets its own
        // id.
        confirm.id = "feedbackgiven_" + System.currentTimeMillis();
        confirm.store();
        sent = true;
        AnalyticsUtils.logFeedBackGiven(mCompany.getName(), ratingGiven, where, assistant);
    }

    /**
     * Acts only when the chat has an explicit smart action of the FEEDBACK type, removing the
     * "{feedback}" token from its message and storing it; a NullPointerException anywhere in these
     * checks is printed and ignored.
     */
    private void removeFeedbackFromChat () {
        try {
            if (SmartActionsHelper.hasExplicitSmartAction(chat) != null) {
                if (SmartActionsHelper.getSmartActionType(chat).equals(SmartActionsHelper.Actions.FEEDBACK.key)) {
                    chat.MESSAGE = chat.MESSAGE.replace("{feedback}", "");
                    chat.store();
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covers a user who picked a rating but left without finishing, for example rating 2 on
        // the negative screen; the post then carries a null suggestion, and sent keeps later stops
        // from repeating it.
        if (ratingGiven > 0) {
            if (!sent) {
                send(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
