/*
 * Runs the chat screen between the user and one business. It works out the business from the
 * launching intent, builds the message list and input bar, and passes user actions to a
 * MessagingPresenter. As its MessagingPresenter.View, the presenter drives the list, dialogs and
 * launches back through it. Messages go out through ChatService, and the ChatListener callbacks
 * compare the chat's business with mBusinessID before touching the adapter, whose position 0 holds
 * the newest row. Many flows span several lifecycle calls through shared flags: onActivityResult
 * and onRequestPermissionsResult set fields such as setChatModeImageToTempUriOnResume,
 * shareLocationOnResume and fetchingLocationForPlacePicker, and onResume acts on them and clears
 * them. Receivers and the event bus are registered in onStart and onResume and removed in onStop
 * and onPause, while onUpgradeComplete, called from onResume unless a database upgrade is running,
 * binds the business data and views.
 */
package co.welraro.sdk.messaging;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.NavUtils;
import androidx.core.app.RemoteInput;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.welraro.WebViewActivity;
import co.welraro.sdk.Welraro;
import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.api.SyncDataService;
import co.welraro.sdk.arch.AutoMessage;
import co.welraro.sdk.arch.AutomatedMessageReceiver;
import co.welraro.sdk.arch.ChatListener;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.arch.TypingStatusManager;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.cabs.UberUtils;
import co.welraro.sdk.chat.listener.ConnectionListener;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.database.Address;
import co.welraro.sdk.database.BaseChatElement;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Helper;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.events.DbUpgradeEvent;
import co.welraro.sdk.expert.Expert;
import co.welraro.sdk.expert.ExpertRetrieveListener;
import co.welraro.sdk.feedback.AgentDetailsActivity;
import co.welraro.sdk.messaging.helpers.FilePathHelper;
import co.welraro.sdk.messaging.viewholder.BusinessTypingHolder;
import co.welraro.sdk.model.BasePayload;
import co.welraro.sdk.model.BusinessBasedPayload;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.MovieDetailsPayload;
import co.welraro.sdk.model.PackageBasedPayload;
import co.welraro.sdk.model.banner.BannerItem;
import co.welraro.sdk.model.carousel.CarouselModel;
import co.welraro.sdk.model.carousel.CarouselPayload;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.model.payment.PaymentSmartAction;
import co.welraro.sdk.model.shopping.ShoppingDefaultPayload;
import co.welraro.sdk.movies.MovieDetailsActivity;
import co.welraro.sdk.notification.Notifications;
import co.welraro.sdk.payment.PaymentHelper;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.restaurant.RestaurantDetailActivity;
import co.welraro.sdk.search.FormDefaultCache;
import co.welraro.sdk.search.SearchSmartActivity;
import co.welraro.sdk.search.model.QueryResults;
import co.welraro.sdk.shopping.ShoppingDetailActivity;
import co.welraro.sdk.smartaction.ExplicitActions;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.user.User;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.AndroidUtils;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.GoogleClientUtils;
import co.welraro.sdk.utils.WelraroUtils;
import co.welraro.sdk.utils.IOUtils;
import co.welraro.sdk.utils.IntentUtils;
import co.welraro.sdk.utils.LocationCallbacks;
import co.welraro.sdk.utils.LocationUtils;
import co.welraro.sdk.utils.PermissionUtils;
import co.welraro.sdk.utils.ReverseGeoCodeCurrentLocation;
import co.welraro.sdk.utils.ReverseGeoCodeLocation;
import co.welraro.sdk.utils.ReverseGeoCodeLocationCallback;
import co.welraro.sdk.utils.SDKAnimationUtils;
import co.welraro.sdk.utils.ShareUtils;
import co.welraro.sdk.utils.SmoothPreFetchLinearLayoutManager;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.sdk.utils.VideoUtils;
import co.welraro.sdk.utils.chromeCustomTabs.CustomTabs;
import co.welraro.sdk.widget.image.Image;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.library.zomato.ordering.common.OrderSDK;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagingActivity extends WelraroActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ChatListener, ConnectionListener, ExpertRetrieveListener, ImageConfirmationDialog.ImageConfirmationDialogListener, MessagingPresenter.View {
    static final String CHILD_POSITION = "child_position";
    /**
     * Extra key under which an Address parcelable comes back in onActivityResult for
     * REQUEST_FORM_ADDRESS; the REQUEST_ADDRESS case reads the same literal "query_result"
     * directly.
     */
    static final String QUERY_RESULT = "query_result";

    /**
     * Request codes are matched in onActivityResult and onRequestPermissionsResult, so each value
     * must stay distinct from the others it shares a branch chain with. REQUEST_CODE_SEND_LOCATION
     * serves both as the place picker's activity request code and as a permission request code,
     * and each of its two handlers treats it differently.
     */
    static final int REQUEST_CODE_RESTAURANT_DETAILS = 112;
    private static final int REQUEST_CODE_SEND_LOCATION = 126;
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 121;
    private static final int REQUEST_CODE_PICK_IMAGE = 120;
    private static final int REQUEST_CODE_SHARE_RECEIPT = 125;
    private static final int REQUEST_MOVIE_SLOT = 128;

    /**
     * Storage permission codes asked before opening the camera or the gallery;
     * onRequestPermissionsResult uses which one came back to continue with getImageFromCamera or
     * getImageFromGallery.
     */
    static final int REQUEST_CODE_STORAGE_CAMERA = 118;
    static final int REQUEST_CODE_STORAGE_GALLERY = 119;
    public static final int PERM_PLACE_PICKER_CODE = 2003;

    /**
     * Broadcast action for ReminderReceiver, registered with the global receiver registry in
     * onStart and unregistered in onStop; each broadcast makes the screen show the phone-state
     * permission rationale when that permission is missing.
     */
    public static final String REMINDER_RECEIVER_FILTER = "co.welraro.reminder.receiver";

    public static final int REQUEST_CODE_PLACE_PICKER = 122;
    public static final int REQUEST_CODE_SEND_CURRENT_LOCATION = 110;
    /**
     * Result of the location settings resolution. RESULT_OK and RESULT_CANCELED lead to different
     * follow-ups in onActivityResult, and both depend on whether a task flow or a picker fetch is
     * pending.
     */
    static final int REQUEST_CHECK_SETTINGS = 3;

    /**
     * Extra holding the via name of the channel to return to. onNewIntent sets it when a
     * launch_channel deep link restarts this screen, getIntentData copies it into deepLinkParent,
     * and onBackPressed reopens that channel instead of the declared parent.
     */
    private static final String KEY_DEEPLINK_PARENT_ACTIVITY = "deep_link_parent_activity";

    private static final String KEY_FAB_POSITION = "fab_position";

    /**
     * Extra with a ready image path; the default branch of getIntentData passes a non-empty value
     * to setChatModeImage, which opens the send-confirmation dialog.
     */
    static String KEY_IMAGE_PATH = "IMAGE_PATH";

    public static final int REQUEST_ADDRESS = 116;
    public static final int REQUEST_FORM_ADDRESS = 111;
    public static final int REQUEST_CAROUSEL_DETAIL = 114;
    static final int REQUEST_SEARCH_AUTO_OPEN = 115;
    public static final int REQUEST_SEARCH_RESULT = 117;
    private static final int REQUEST_CODE_PAYMENT_SCREEN = 127;
    private static final int PICK_CONTACT_REQ_CODE = 124;

    private static final String BANNER_EXTRA = "banner_extra";
    private static final String KEY_FROM_FAB = "fromFab";
    private static final String KEY_FROM_TASK_LIST = "fromTaskList";

    /**
     * Question posted once the list is built. It is set from the search action's "query" extra or
     * the default branch's "question" extra, and setLayoutObjects clears it after scheduling so a
     * later resume does not post it again.
     */
    private String mPresetQuestion;

    public static final String KEY_IS_TASK = "IS_TASK";
    public static final String KEY_TASK_ID = "TASK_ID";

    /**
     * Preferences key for the camera output URI. getImageFromCamera stores it before the camera
     * opens and onResume reads it back, so the URI is recovered even when cameraImageUri was lost
     * while the camera was in front. It is removed after each use.
     */
    private static final String STATE_CAMERA_URI = "camera_uri";

    public static final int REQUEST_PHONE_STATE = 123;

    private MessagingPresenter messagingPresenter;

    private LinearLayout ll_sendMessageLinearLayoutContainer;
    private LinearLayout ll_paymentInProgress;

    /**
     * Set by the camera and gallery results. onResume then turns cameraImageUri into a file path
     * and opens the confirmation dialog, so the image is handled on resume rather than inside
     * onActivityResult.
     */
    private boolean setChatModeImageToTempUriOnResume;

    private RecyclerView rv_chatList;

    private UberUtils uberUtils;

    private ChatWithBusinessAdapter chatAdapter;

    private EditText et_messageText;

    private ImageButton ib_attachPin;
    private ImageButton ib_send;
    private ImageButton ib_perpetualButton;

    private CircleImageView iv_agentImage;

    /**
     * True when the business is archived or not valid in the user's city (decided at the end of
     * getIntentData). It switches the screen to the archived layout and stops the keyboard
     * listener from showing the input bar again.
     */
    boolean isModeArchive = false;
    boolean isModeTask = false;

    /**
     * Whether a form field inside the list has focus, kept by onTextEntryFocusChanged; while true
     * the global layout listener hides the input bar when the keyboard comes up.
     */
    boolean isFocusedInForm = false;

    private ProgressDialog progressDialog;

    private Expert agent;
    /**
     * nonCachedExpertRetrieved becomes true once OnExpertRetrieved delivers a non-null expert.
     * onMessageSent checks it with shownServiceOffline so that its offline flag is set at most
     * once per screen.
     */
    private boolean nonCachedExpertRetrieved = false;
    private boolean shownServiceOffline = false;

    /**
     * taskClicked and taskClickedID mark the next typed message as a task, and taskTextWatcher
     * clears both on any edit. taskId holds the task from a FAB or task-list launch and goes back
     * to -1 after its delayed send in setLayoutObjects.
     */
    private boolean taskClicked = false;
    private int taskId = -1;
    private int taskClickedID = -1;

    /**
     * Set when location permission is granted for the place picker; the next onResume consumes it
     * by connecting the Google location client.
     */
    private boolean isPermissionGranted = false;
    private boolean shareLocationOnResume;
    private String attachmentType = "";
    /**
     * Two flags for the send-location flow. requestingLocationForPlacePicker is true while
     * openPickerAndSendLocation waits on a permission prompt. fetchingLocationForPlacePicker is
     * true while a location fix is pending, or while one must be retried on the next onResume.
     */
    private boolean fetchingLocationForPlacePicker = false;
    private boolean requestingLocationForPlacePicker = false;

    /**
     * Image waiting to be sent. While isModeImageUpload is true, a send with an empty text box
     * posts the image instead of a thumbs-up.
     */
    private String imgPath = "";
    private boolean isModeImageUpload = false;

    private CustomTabs customTab;

    private CustomChromeTabReceiver customTabReceiver;

    /**
     * Counts thumbs-ups sent from an empty text box. sendMessage allows three in a row and then
     * vibrates instead. The count is reset to 0 when text or an image is sent or a new chat is
     * added, and lowered by one when a thumbs-up fails.
     */
    private int thumbsSent = 0;

    /**
     * Automated messages carried by the launch intent, which setAgentData delivers once the agent
     * is first known. A JSON bunch takes precedence over the server text and the local chat, and
     * onRestart drops the latter two.
     */
    private String autoReceiveFromServer;
    private JSONArray autoReceiveBunch;
    private Chat chatAutoReceive;

    /**
     * Share sheet returned by shareApp; kept so onNewIntent can dismiss it before it handles the
     * new intent.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Running reverse-geocode task for a picked place; kept so the cancel listener and the
     * 15-second fallback can cancel it.
     */
    private AsyncTask asyncGetPlaces;

    /**
     * Set by the text-box sendMessage and not cleared afterwards; the sent and failed analytics
     * use the From_Textbox label when it is true and no earlier test matched.
     */
    private boolean chatWindowMessage = false;

    /**
     * Hold a receipt between shareReceipt and the storage permission result; both the immediate
     * path and the permission path clear them after use.
     */
    private Bitmap shareReceiptBitmap;
    private String shareFileName;
    private String shareMessage;

    /**
     * Set by openAddressPickerDialog. While true, location results send the stored task through
     * the presenter instead of posting an address note, or open movie details when no task is
     * stored.
     */
    private boolean isTaskLocationRequired;

    private Task locationRequiredTask;

    private String deepLinkParent;

    private ReminderReceiver reminderReceiver;

    private Uri cameraImageUri;

    private int mCarouselPosition = 0;

    /**
     * Form field key and adapter row waiting for a contact pick; the PICK_CONTACT_REQ_CODE result
     * fills that field and refreshes that row.
     */
    private String contactPickerKey;
    private int position;

    /**
     * Delegates to the int overload only for a business with a positive ID; otherwise no screen is
     * started.
     */
    public static void launch(Context callerActivity, Business business, String where) throws NullPointerException{
        if (business != null && business.getId() > 0)
            launch(callerActivity, business.getId(), where);
    }


    /**
     * Resolves the ID through a Business built from businessId and sends the message as the
     * "question" extra, which the default branch of getIntentData posts to the chat after one
     * second.
     */
    public static void launch(Context callerActivity, String businessId, String message, String where) {
        if (!TextUtils.isEmpty(businessId)) {
            Business business = new Business(businessId);
            // TODO: Check for business too

            Intent mIntent = new Intent(callerActivity, MessagingActivity.class);
            mIntent.putExtra(BusinessTable.ID_DATABASE, business.getId());
            mIntent.putExtra("question", message);
            mIntent.putExtra("Where", where);
            callerActivity.startActivity(mIntent);
        }
    }

    /**
     * Same as the four-argument String overload, except that for notification launches
     * FLAG_ACTIVITY_CLEAR_TOP is set, so activities above an existing instance of this screen in
     * the task are cleared.
     */
    public static void launch(Context callerActivity, String businessId, String message, String where, boolean fromNotification) {
        if (!TextUtils.isEmpty(businessId)) {
            Business business = new Business(businessId);
            // TODO: Check for business too

            Intent mIntent = new Intent(callerActivity, MessagingActivity.class);
            mIntent.putExtra(BusinessTable.ID_DATABASE, business.getId());
            mIntent.putExtra("question", message);
            mIntent.putExtra("Where", where);
            if (fromNotification) {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            callerActivity.startActivity(mIntent);
        }
    }

    /**
     * Also passes CarouselPosition, which getIntentData stores in mCarouselPosition and
     * getChatHistory hands to the adapter.
     */
    public static void launch(Context callerActivity, String businessId, String message, String where, int carouselPosition) {
        if (!TextUtils.isEmpty(businessId)) {
            Business business = new Business(businessId);
            // TODO: Check for business too

            Intent mIntent = new Intent(callerActivity, MessagingActivity.class);
            mIntent.putExtra(BusinessTable.ID_DATABASE, business.getId());
            mIntent.putExtra("question", message);
            mIntent.putExtra("Where", where);
            mIntent.putExtra("CarouselPosition", carouselPosition);
            callerActivity.startActivity(mIntent);
        }
    }

    /**
     * Opens the channel named by the banner payload's via name and passes the banner message, its
     * type and the first carousel item as JSON. setLayoutObjects posts that carousel only when all
     * three extras are present. The payload must be a BusinessBasedPayload with at least one item.
     */
    public static void launch(Context callerActivity, BannerItem bannerItem) {
        if (bannerItem != null) {
            BusinessBasedPayload businessBasedPayload = (BusinessBasedPayload) bannerItem.getActionables().getPayload();
            ArrayList<CarouselModel> carouselModels = businessBasedPayload.getItems();
            String businessId = businessBasedPayload.getViaName();
            Business business = new Business(businessId);
            // TODO: Check for business too

            Intent mIntent = new Intent(callerActivity, MessagingActivity.class);
            mIntent.putExtra(BusinessTable.ID_DATABASE, business.getId());
            mIntent.putExtra("GogoMessage", bannerItem.getGogoMeta().getMessage());
            mIntent.putExtra("GogoMessageType", bannerItem.getGogoMeta().getMsg_type());
            mIntent.putExtra("carouselMessage", new Gson().toJson(carouselModels.get(0), CarouselModel.class));
            mIntent.putExtra("Where", "Banner");
            callerActivity.startActivity(mIntent);
        }
    }

    public static void launch(Context callerActivity, int businessId, String where) throws NullPointerException{
        if (businessId > 0) {
            Intent intent = new Intent(callerActivity, MessagingActivity.class);
            intent.putExtra(BusinessTable.ID_DATABASE, businessId);
            intent.putExtra("Where", where);
            callerActivity.startActivity(intent);
        }
    }

    /**
     * Passes the automated message array as a JSON string; getIntentData parses it back into
     * autoReceiveBunch and setAgentData plays it once the agent is known.
     */
    public static void launch(Context callerActivity, int businessId, JSONArray autoReceiveBunch) throws NullPointerException{
        if (businessId > 0) {
            Intent intent = new Intent(callerActivity, MessagingActivity.class);
            intent.putExtra(BusinessTable.ID_DATABASE, businessId);
            if (autoReceiveBunch != null)
                intent.putExtra("autoReceiveBunch", autoReceiveBunch.toString());
            callerActivity.startActivity(intent);
        }
    }

    /**
     * Unlike the String overloads, this one stores the message under "callerActivityName" rather
     * than "question".
     */
    public static void launch(Context callerActivity, int businessId, String message, String where) throws NullPointerException{
        if (businessId > 0) {
            Intent intent = new Intent(callerActivity, MessagingActivity.class);
            intent.putExtra(BusinessTable.ID_DATABASE, businessId);
            intent.putExtra("callerActivityName", message);
            intent.putExtra("Where", where);
            callerActivity.startActivity(intent);
        }
    }

    /**
     * Passes the task ID under "_id", along with the "TaskPosition" and "fromFav" extras.
     */
    public static void launchFromFavourite(Context context, int taskId, int position) {
        Intent mIntent = new Intent(context, MessagingActivity.class);
        mIntent.putExtra("_id", taskId);
        mIntent.putExtra("TaskPosition", position);
        mIntent.putExtra("fromFav", true);
        context.startActivity(mIntent);
    }

    /**
     * The FAB branch of getIntentData reads "_id", loads that task and switches the screen to the
     * task's business before setLayoutObjects sends the task.
     */
    public static void launchFromFab(Context context, int taskId) {
        Intent mIntent = new Intent(context, MessagingActivity.class);
        mIntent.putExtra("_id", taskId);
        mIntent.putExtra(KEY_FROM_FAB, true);
        context.startActivity(mIntent);
    }

    public static void launchFromTaskList(Context context, int taskId) {
        Intent mIntent = new Intent(context, MessagingActivity.class);
        mIntent.putExtra("_id", taskId);
        mIntent.putExtra(KEY_FROM_TASK_LIST, true);
        context.startActivity(mIntent);
    }

    /**
     * Calls the base onCreate overload that takes this activity. It closes straight away for
     * unverified users or users whose status is waiting, before any layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);

        if (!Preferences.isVerified()) {
            finish();
            return;
        } else if (User.isStatusWaiting()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_messaging);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // With the messaging menu A/B flag off, the agent avatar appears in the toolbar and opens
        // the agent details when tapped; with it on, onCreateOptionsMenu shows a settings menu
        // instead.
        if (!Preferences.getMessagingMenuABTest()) {
            findViewById(R.id.agent_profile_image_container).setVisibility(View.VISIBLE);
            iv_agentImage = (CircleImageView) mToolbar.findViewById(R.id.agentProfile);
            iv_agentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (agent != null) {
                        Analytics.log("Assistant_Profile_Tapped")
                                .addPair("Channel_Name", mCompany.getName())
                                .addPair("Assistant_Name", agent.getName())
                                .isKpi()
                                .send();
                        AgentDetailsActivity.launch(MessagingActivity.this, agent.getName(), agent.getPicture(), mCompany.getId(), (float) agent.getRating());
                    }
                }
            });
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The presenter is created before getIntentData because that method can already call it,
        // for payments from a notification and for form default data.
        messagingPresenter = new MessagingPresenterImpl(this, mBusinessID);

        getIntentData(getIntent());

        ib_perpetualButton = (ImageButton) findViewById(R.id.perpetual_task_box_btn);

        final View messagingContainer = findViewById(R.id.messagingConainer);
        ll_sendMessageLinearLayoutContainer = (LinearLayout) findViewById(R.id.sendMessageLinearLayout);
        et_messageText = (EditText) findViewById(R.id.messageEditText);

        // Infers the keyboard from the gap between the root view and this container: a gap under a
        // third of the root height counts as keyboard down. For a 1920 px root, an 1800 px
        // container gives 120 < 640, so the input bar shows unless archived. A 1000 px container
        // gives 920, so the bar hides, but only while a form field has focus.
        messagingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int heightDiff = messagingContainer.getRootView().getHeight() - messagingContainer.getHeight();
                if (heightDiff < messagingContainer.getRootView().getHeight() / 3) {
                    // Keyboard down
                    if (!isModeArchive) {
                        ll_sendMessageLinearLayoutContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Keyboard up
                    if (isFocusedInForm) {
                        ll_sendMessageLinearLayoutContainer.setVisibility(View.GONE);
                    }
                }
            }
        });


        customTab = new CustomTabs();

        uberUtils = new UberUtils(getApplicationContext());

        Analytics.sendNotificationExtras(getIntent().getExtras());
    }

    /**
     * An empty box shows the thumbs-up icon and the attach pin, because sendMessage posts a
     * thumbs-up when there is no text; any text switches to the send icon and hides the pin.
     * ib_send and ib_attachPin are assigned in setLayoutObjects, so this needs that to have run
     * first.
     */
    void showAppropriateButton(boolean isTextEmpty) {
        if (isTextEmpty) {
            ib_send.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thumb_send_chat));
            ib_send.setVisibility(View.VISIBLE);
            ib_attachPin.setVisibility(View.VISIBLE);
        } else {
            ib_send.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send));
            ib_send.setVisibility(View.VISIBLE);
            ib_attachPin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messagingPresenter != null) {
            messagingPresenter.destroy();
        }

    }

    /**
     * Handles results in a fixed order. uberUtils sees every result while its login is in
     * progress. Next the presenter can claim the result and end handling early, which also skips
     * the super call. Then a return from payment refreshes the visible rows whatever the result
     * code, and only after that are results dispatched by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        if (uberUtils.isPerformingLogin()) {
            uberUtils.onActivityResult(MessagingActivity.this, requestCode, resultCode, intent);
        }

        if (messagingPresenter.activityResulted(requestCode, resultCode, intent)) {
            return;
        }

        if (requestCode == REQUEST_CODE_PAYMENT_SCREEN) {
            // Refresh the visible rows once back from the payment screen
            refreshCurrentVisibleItems();
        }

        if (resultCode == RESULT_OK) {
            // Built from mBusinessID as it stands before the switch; the REQUEST_CAROUSEL_DETAIL
            // case reassigns mBusinessID afterwards but still sends through this object.
            final Business business = new Business(mBusinessID);
            switch (requestCode) {
                case REQUEST_FORM_ADDRESS:
                    if (intent != null && intent.hasExtra(QUERY_RESULT) && intent.hasExtra("form_key")
                            && intent.hasExtra("adapter_position")) {
                        Address queryResult = intent.getParcelableExtra(QUERY_RESULT);
                        String mKey = intent.getStringExtra("form_key");
                        int adapterPosition = intent.getIntExtra("adapter_position", -1);
                        // Joins the parts as nick, a tab, then flat, landmark, address and pin
                        // separated by ", ". Nick Home, flat 4B, landmark Park, address Main St
                        // and pin 123456 give "Home\t4B, Park, Main St, 123456", which becomes the
                        // form field's value.
                        String address = queryResult.mNickName + "\t" + queryResult.mFlatNo + ", " + queryResult.mLandmark + ", " + queryResult.mFormattedAddress + ", " + queryResult.mPincode;
                        chatAdapter.setSearchResult(mKey, address);
                        if (adapterPosition != -1) {
                            chatAdapter.notifyItemChanged(adapterPosition);
                        }
                    }
                    break;

                case REQUEST_CAROUSEL_DETAIL:
                    // The detail screen can switch business, so the ID, business and singleton are
                    // taken from its result. The question is then posted, and if a link came back,
                    // a note naming the tapped call to action is sent without storing it.
                    int businessId = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
                    mBusinessID = businessId;
                    mCompany = BusinessTable.get(businessId);
                    WelraroSingleton.INSTANCE.setBusiness(mCompany);
                    String ctaTitle = intent.getStringExtra("CTA_TITLE");
                    String message = intent.getStringExtra("question");
                    String link = intent.getStringExtra("LINK");
                    mCarouselPosition = intent.getIntExtra("CarouselPosition", -1);

                    // Only positive positions reach the adapter; -1 from a missing extra and 0
                    // leave its carousel position unchanged.
                    if (chatAdapter != null && mCarouselPosition > 0)
                        chatAdapter.setCarouselPosition(mCarouselPosition);

                    ChatUtils.sendSimpleTextMessage(message, business, ChatTable.FROM_USER, 33);
                    if (link != null) {
                        Chat userClickedCTA = new Chat("User wants to " + ctaTitle + ": " + link + " {note}", business,
                                1);
                        ChatService.sendMessageWithoutStoring(userClickedCTA, 21);
                    }
                    break;

                case REQUEST_ADDRESS:
                    if (intent.hasExtra("query_result")) {

                        Address locationAddress = intent.getParcelableExtra("query_result");
                        // Builds "nick - flat, landmark, address pin", dropping an empty landmark
                        // or pin together with its separator. Nick Office, flat 2, no landmark,
                        // address Ring Rd and pin 560001 give "Office - 2, Ring Rd 560001", and
                        // then " {note}" is appended.
                        StringBuilder sb = new StringBuilder();
                        sb.append(locationAddress.mNickName).append(" - ");
                        sb.append(locationAddress.mFlatNo).append(", ");

                        final String landmark = !locationAddress.mLandmark.isEmpty() ?
                                locationAddress.mLandmark + ", " : "";
                        final String address = locationAddress.mFormattedAddress;
                        final String pinCode = !locationAddress.mPincode.isEmpty() ?
                                " " + locationAddress.mPincode : "";

                        sb.append(landmark).append(address).append(pinCode);

                        String userLocationMessage = sb + " {note}";
                        Chat locationChat = new Chat(userLocationMessage, business, ChatTable.FROM_USER);
                        locationChat.setMessageType(21);
                        ChatService.sendMessage(locationChat);
                    }
                    break;

                case REQUEST_CODE_PICK_IMAGE:
                    if (intent != null && intent.getData() != null) {
                        // A gallery pick supplies its own URI, so any stored camera URI is
                        // removed; otherwise onResume would take the stored camera URI over this
                        // one.
                        cameraImageUri = intent.getData();
                        Preferences.getPrefs()
                                .edit()
                                .remove(STATE_CAMERA_URI)
                                .apply();

                        setChatModeImageToTempUriOnResume = true;
                    }
                    break;

                case REQUEST_CODE_CAPTURE_IMAGE:
                    // The photo was written to the URI stored by getImageFromCamera, so only the
                    // flag is set and onResume reads the URI back from preferences.
                    setChatModeImageToTempUriOnResume = true;
                    break;

                case REQUEST_CODE_PLACE_PICKER:
                    // Saves the picked point as the manual user location. A missing name, or one
                    // made only of coordinates, is reverse geocoded under a progress dialog;
                    // otherwise the place's name and address are used directly.
                    final Place place = PlacePicker.getPlace(this, intent);
                    WelraroSingleton.INSTANCE.setUserLocation(this, place.getLatLng());
                    WelraroSingleton.INSTANCE.setManualLocationFlag();
                    if ((place.getName() == null) || LocationUtils.doesPlaceNameContainLatLng(place.getName().toString())) {
                        // Reverse geocode the picked point instead of using the place name
                        ProgressDialog locationProgressDialog = UIUtils.showProgressDialog(this, "Fetching Location");
                        locationProgressDialog.setCancelable(true);
                        locationProgressDialog.setCanceledOnTouchOutside(false);
                        // Cancelling the dialog stops the geocode and falls back. Outside a task
                        // flow it sends the not-found chat without storing and requests the
                        // location_action_not_found automated replies; in a task flow it sends the
                        // stored task anyway.
                        locationProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (asyncGetPlaces != null) {
                                    asyncGetPlaces.cancel(true);
                                }
                                if (!isTaskLocationRequired) {
                                    ChatService.sendMessageWithoutStoring(new Chat(Constants.LOCATION_ACTION_NOT_FOUND, business,
                                            1), 26);
                                    ChatService.getAutomatedMessages(new Business(mBusinessID), "location_action_not_found",
                                            AutomatedMessageReceiver.TypingSpeed.FAST);
                                } else {
                                    if (locationRequiredTask != null) {
                                        messagingPresenter.sendTaskMessage(locationRequiredTask);
                                    }
                                }
                                Toast.makeText(Constants.getContext(), "Sorry! We couldn't fetch your location", Toast.LENGTH_LONG).show();
                            }
                        });

                        final ProgressDialog finalLocationProgressDialog = locationProgressDialog;
                        // On success the dialog closes and the current address from User is posted
                        // as a note with the success replies. In a task flow the stored task is
                        // sent instead, or movie details open when no task is stored. Failure
                        // requests the not-found replies.
                        LocationCallbacks locationCallbacks = new LocationCallbacks() {

                            @Override
                            public void locationUpdated(Location location) {

                                if (finalLocationProgressDialog != null && !isFinishing()) {
                                    finalLocationProgressDialog.dismiss();
                                }
                                if (!isTaskLocationRequired) {
                                    String userCurrentLocation = User.getUserCurrentAddress() + " {note}";
                                    sendMessage(userCurrentLocation, 21);
                                    ChatService.sendMessageWithoutStoring(new Chat(Constants.LOCATION_ACTION_SUCCESS,
                                            business, 1), 26);
                                    ChatService.getAutomatedMessages(business, "location_action_success", AutomatedMessageReceiver.TypingSpeed.FAST);
                                } else if (isTaskLocationRequired) {
                                    if (locationRequiredTask != null) {
                                        messagingPresenter.sendTaskMessage(locationRequiredTask);
                                    } else {
                                        messagingPresenter.launchMovieDetails();
                                    }
                                }

                                Analytics.log("Location_Updated")
                                        .addPair("Method", "Manual")
                                        .isKpi()
                                        .send();
                            }

                            @Override
                            public void locationFailed() {
                                if (finalLocationProgressDialog != null && !isFinishing()) {
                                    finalLocationProgressDialog.dismiss();
                                }
                                ChatService.getAutomatedMessages(business, "location_action_not_found",
                                        AutomatedMessageReceiver.TypingSpeed.FAST);
                            }

                            @Override
                            public void resolutionRequired() {

                            }

                            @Override
                            public void requestUpdates() {

                            }
                        };
                        // Runs the reverse geocode in the background with a 15000 ms fallback. If
                        // the dialog is still showing at that point, neither callback has closed
                        // it, so the task is cancelled and the same steps as the cancel listener
                        // run.
                        asyncGetPlaces = new ReverseGeoCodeCurrentLocation(this,
                                locationCallbacks, place.getLatLng()).execute();
                        // Give up if the location has not been resolved in time
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finalLocationProgressDialog != null && finalLocationProgressDialog.isShowing() && !isFinishing()) {
                                    finalLocationProgressDialog.dismiss();
                                    if (asyncGetPlaces != null) {
                                        asyncGetPlaces.cancel(true);
                                    }
                                    if (!isTaskLocationRequired) {
                                        ChatService.sendMessageWithoutStoring(new Chat(Constants.LOCATION_ACTION_NOT_FOUND, business,
                                                1), 26);
                                        ChatService.getAutomatedMessages(new Business(mBusinessID), "location_action_not_found",
                                                AutomatedMessageReceiver.TypingSpeed.FAST);
                                    } else {
                                        if (locationRequiredTask != null) {
                                            messagingPresenter.sendTaskMessage(locationRequiredTask);
                                        }
                                    }
                                    Toast.makeText(Constants.getContext(), "Sorry! We couldn't fetch your location", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 15000);
                    } else {
                        // Builds a one-line Android Address from the name and address separated by
                        // a newline and stores it as the user's current address. It then posts it,
                        // sends the stored task, or opens movie details.
                        WelraroSingleton.INSTANCE.setLastKnownLocationLocality(place.getName().toString());
                        android.location.Address address = new android.location.Address(Locale.ENGLISH);
                        String addressLine = place.getName() + "\n" + place.getAddress();
                        address.setAddressLine(0, addressLine);
                        User.setUserCurrentAddress(address);
                        if (!isTaskLocationRequired) {
                            shareLocationToGogo(addressLine);
                        } else if (isTaskLocationRequired && locationRequiredTask != null) {
                            messagingPresenter.sendTaskMessage(locationRequiredTask);
                        } else {
                            messagingPresenter.launchMovieDetails();
                        }
                        Analytics.log("Location_Updated").addPair("Method", "Manual").isKpi().send();
                    }
                    break;

                case PICK_CONTACT_REQ_CODE:
                    // Reads the first row's number and display name, keeps only the digits, and
                    // uses the last ten when there are at least ten. "+00 12345-67890" becomes
                    // "001234567890" and then "1234567890", giving "Name 1234567890". Shorter
                    // numbers leave the field unfilled.
                    Uri contactData = intent.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
                    Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNumber = cursor.getString(phoneNumberIndex);

                        int contactNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String contactName = cursor.getString(contactNameIndex);

                        cursor.close();
                        String phoneDigits = phoneNumber.replaceAll("[^0-9]", "");
                        if (phoneDigits.length() >= 10) {
                            phoneDigits = phoneDigits.substring(phoneDigits.length() - 10, phoneDigits.length());
                            String name = contactName + " " + phoneDigits;
                            chatAdapter.setSearchResult(contactPickerKey, name);
                            chatAdapter.notifyItemChanged(position);
                        }
                    }
                    break;
                case REQUEST_CODE_SEND_LOCATION:
                    final Place placeSend = PlacePicker.getPlace(this, intent);
                    messagingPresenter.sendLocation(placeSend);
                    break;

                case REQUEST_CODE_PAYMENT_SCREEN:
                    if (intent != null) {
                        // The payment screen returns the coupon, the chat ID and a copy of the
                        // smart action, which the presenter uses to continue the one-touch
                        // payment.
                        CouponDetail couponDetail = intent.getParcelableExtra("intent_extra_coupon_code");
                        String chatId = intent.getStringExtra("intent_extra_chat_id");
                        PaymentSmartAction smartActionCopy = intent.getParcelableExtra("intent_extra_payment_smart_action");
                        messagingPresenter.doOneTouchPaymentOnResume(couponDetail, chatId, smartActionCopy);
                    }
                    break;

                // Location settings were turned on. In a task flow, fetchingLocationForPlacePicker
                // makes the next onResume call openPickerAndSendLocation. Otherwise, unless a
                // picker fetch is already pending, onResume fetches and shares the current
                // location.
                case REQUEST_CHECK_SETTINGS:
                    // If this is by TASK
                    if (isTaskLocationRequired && locationRequiredTask != null) {
                        showProgress();
                        fetchingLocationForPlacePicker = true;
                    } else if (!fetchingLocationForPlacePicker) {
                        shareLocationOnResume = true;
                    }
                    break;

                case REQUEST_MOVIE_SLOT:
                    // Posts the text returned under "movie_message" as a user message of type 17.
                    String movieInputText = intent.getStringExtra("movie_message");
                    Chat movieInputChat = new Chat(movieInputText, business, ChatTable.FROM_USER);
                    movieInputChat.setMessageType(17);
                    ChatService.sendMessage(movieInputChat);
                    break;

            }
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CHECK_SETTINGS) {
            // Settings were declined, but the place picker still opens so the user can choose a
            // place by hand. It uses the send-location code if a picker fetch was pending and the
            // place-picker code otherwise.
            if (fetchingLocationForPlacePicker) {
                hideProgress();
                fetchingLocationForPlacePicker = false;
                UIUtils.openPlacePicker(this, REQUEST_CODE_SEND_LOCATION);
            } else {
                UIUtils.openPlacePicker(this, REQUEST_CODE_PLACE_PICKER);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_PLACE_PICKER) {
            // Leaving the place picker without a choice sends the location-denied automated
            // message and closes any progress dialog.
            ExplicitActions.sendLocationDeniedAutoMessage(mCompany);
            hideProgress();
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_SEND_LOCATION) {
            messagingPresenter.clearSendLocationRequest();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Notifies positions 0 to childCount - 1, one for each attached view; position 0 is the newest
     * row, since new chats are inserted and scrolled to there.
     */
    private void refreshCurrentVisibleItems() {
        int numberOfChildViews = ((LinearLayoutManager) rv_chatList.getLayoutManager()).getChildCount();
        chatAdapter.notifyItemRangeChanged(0, numberOfChildViews);
    }

    /**
     * Each branch continues the action that asked for the permission. When a request is denied and
     * the system will no longer show a rationale, the denial counts as permanent and app settings
     * open unless Preferences.isFirstRunRationale returns true for this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_CODE_STORAGE_CAMERA || requestCode == REQUEST_CODE_STORAGE_GALLERY) {
            // Only a single granted result counts; a cancelled request arrives with empty arrays
            // and takes the denied path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_STORAGE_CAMERA) {
                    getImageFromCamera();
                } else {
                    getImageFromGallery();
                }
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Granted");
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied_Permanently");
                    if (!Preferences.isFirstRunRationale(MessagingActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Storage");
                    }
                } else {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied");
                }
            }
        } else if (requestCode == PERM_PLACE_PICKER_CODE) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Marks the grant for onResume, which then connects the Google location client,
                // and opens the picker now only when AndroidUtils.isLocationAvailable allows.
                isPermissionGranted = true;
                if (AndroidUtils.isLocationAvailable(this)) {
                    UIUtils.openPlacePicker(this, REQUEST_CODE_PLACE_PICKER);
                }
                AnalyticsUtils.logPermissionsActivity("Location", "Permission_Granted");
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AnalyticsUtils.logPermissionsActivity("Location", "Permission_Denied_Permanently");
                    if (!Preferences.isFirstRunRationale(MessagingActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Location");
                    }
                } else {
                    AnalyticsUtils.logPermissionsActivity("Location", "Permission_Denied");
                    // A denial that can still be asked again sends the location-denied automated
                    // message and closes any progress dialog.
                    ExplicitActions.sendLocationDeniedAutoMessage(mCompany);
                    hideProgress();
                }
            }
        } else if (requestCode == REQUEST_CODE_SHARE_RECEIPT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                convertBitmapAndShare();
                AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Granted");
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied_Permanently");
                    if (!Preferences.isFirstRunRationale(MessagingActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Storage");
                    }
                } else {
                    AnalyticsUtils.logPermissionsActivity("Storage", "Permission_Denied");
                }
            }
            // The receipt is dropped after either outcome, so a later grant cannot share a stale
            // bitmap.
            shareReceiptBitmap = null;
            shareFileName = null;
            shareMessage = null;
        } else if (requestCode == REQUEST_CODE_SEND_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If openPickerAndSendLocation asked, the grant sets
                // fetchingLocationForPlacePicker so the next onResume calls it again, now with
                // permission. A denial still opens the picker in that flow; outside it, the
                // pending send-location request is cleared.
                if (requestingLocationForPlacePicker) {
                    fetchingLocationForPlacePicker = true;
                } else {
                    UIUtils.openPlacePicker(this, REQUEST_CODE_SEND_LOCATION);
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (!Preferences.isFirstRunRationale(MessagingActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Location");
                    }
                }

                if (requestingLocationForPlacePicker) {
                    requestingLocationForPlacePicker = false;
                    UIUtils.openPlacePicker(this, REQUEST_CODE_SEND_LOCATION);
                } else {
                    messagingPresenter.clearSendLocationRequest();
                }
            }
        } else if (requestCode == REQUEST_CODE_SEND_CURRENT_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchAndSendCurrentLocation();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!Preferences.isFirstRunRationale(MessagingActivity.class.getSimpleName())) {
                    UIUtils.openPermissionSettings(this, "Location");
                }
            }
        } else if (requestCode == REQUEST_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsUtils.logPermissionsActivity("Phone_State", "Permission_Granted");
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    AnalyticsUtils.logPermissionsActivity("Phone_State", "Permission_Denied_Permanently");
                } else {
                    AnalyticsUtils.logPermissionsActivity("Phone_State", "Permission_Denied");
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Coming back to a stopped screen discards the server text and the local automated chat from
     * the launch intent, so a later setAgentData does not deliver them again.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        chatAutoReceive = null;
        autoReceiveFromServer = null;
    }

    /**
     * Dismisses an open share sheet first. A launch_channel deep link restarts the screen: this
     * instance finishes and the same intent starts again, carrying the current channel's via name
     * as the parent to return to. Other intents are applied in place, and any typed text is
     * cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (bottomSheetDialog != null) {
            if (bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
        }
        if (intent.getData() != null && intent.getData().getHost().matches("launch_channel")) {
            // Restart the activity with same intent
            finish();
            intent.putExtra(KEY_DEEPLINK_PARENT_ACTIVITY, mCompany.getViaName());
            startActivity(intent);
        } else {
            getIntentData(intent);

            if (et_messageText != null && et_messageText.getText().toString().trim().length() > 0) {
                et_messageText.setText("");
            }
        }
    }

    /**
     * Item 0 of imageSourceArray is the camera and any other item is the gallery. Without storage
     * permission the request goes out and onRequestPermissionsResult continues with the matching
     * source. The choice is kept in attachmentType for the Attachment_Sent event.
     */
    private void openImagePicker() {
        new AlertDialog.Builder(this).setItems(
                getResources().getStringArray(R.array.imageSourceArray),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {// Camera
                            attachmentType = "Camera";
                            if (PermissionUtils.checkAndRequestStoragePermission(MessagingActivity.this,
                                    REQUEST_CODE_STORAGE_CAMERA)) {
                                getImageFromCamera();
                            }
                        } else {// Gallery
                            attachmentType = "Gallery";
                            if (PermissionUtils.checkAndRequestStoragePermission(MessagingActivity.this,
                                    REQUEST_CODE_STORAGE_GALLERY)) {
                                getImageFromGallery();
                            }
                        }
                        Analytics.log("Attachment_Option_Tapped")
                                .addPair("Type", attachmentType)
                                .isKpi()
                                .send();
                    }
                }).create().show();
    }

    /**
     * Only a non-empty path enters image mode and opens ImageConfirmationDialog; its positive
     * button sends through sendMessage and its negative button calls resetChatModeToText.
     */
    private void setChatModeImage(String imgPath) {

        this.imgPath = imgPath;
        if (this.imgPath != null && this.imgPath.length() > 0) {
            isModeImageUpload = true;
            showImageDialog(this.imgPath);
        } else if (this.imgPath == null) {
        }
    }

    private void showImageDialog(String imgPath) {

        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = ImageConfirmationDialog.newInstance(imgPath);
        dialog.show(getSupportFragmentManager(), "ImageConfirmationDialog");
    }

    /**
     * Uses the path the dialog returns. With an empty text box, sendMessage finds image mode on
     * and posts it as an image message.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String imgPath) {
        // User touched the dialog's positive button
        Analytics.log("Attachment_Sent")
                .addPair("Type", attachmentType)
                .isKpi()
                .send();
        this.imgPath = imgPath;
        sendMessage();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        resetChatModeToText();
    }

    /**
     * Leaves image mode and restores the button that matches whatever text is in the box.
     */
    private void resetChatModeToText() {
        isModeImageUpload = false;
        imgPath = null;
        if (et_messageText.getText().toString().trim().length() == 0) {
            showAppropriateButton(true);
        } else {
            showAppropriateButton(false);
        }
    }

    /**
     * Chooses the business from the first matching launch source in this order: search action,
     * FAB, task list, "fromAction", "fromSmartAction", wallet redirect, launch_channel deep link,
     * then a plain ID extra. A missing ID finishes the screen. A FAB or task-list launch with ID
     * -1 returns before the archive check and the default-data step.
     */
    private void getIntentData(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra(KEY_IS_TASK, false)) {
                isModeTask = true;
            }

            if (intent.getAction() != null && intent.getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                mPresetQuestion = intent.getStringExtra("query");
            } else if (intent.getBooleanExtra(KEY_FROM_FAB, false)) {
                taskId = intent.getIntExtra("_id", -1);
                // Return if task id is -1, which means something has gone wrong
                if (taskId == -1) return;
                // The task's business becomes the screen's business; setLayoutObjects sends the
                // task itself later, using taskId.
                Task task = TaskTable.getTaskByTaskId(taskId);
                assert task != null;
                mCompany = BusinessTable.get(task.getBusinessId());
                mBusinessID = mCompany.getId();
                WelraroSingleton.INSTANCE.setBusiness(mCompany);
                new SendChannelEnteredAnalyticsTask("FAB_Top_Task").execute();
            } else if (intent.getBooleanExtra(KEY_FROM_TASK_LIST, false)) {
                taskId = intent.getIntExtra("_id", -1);
                // Return if task id is -1, which means something has gone wrong
                if (taskId == -1) return;
                Task task = TaskTable.getTaskByTaskId(taskId);
                assert task != null;
                mCompany = BusinessTable.get(task.getBusinessId());
                mBusinessID = mCompany.getId();
                WelraroSingleton.INSTANCE.setBusiness(mCompany);
                new SendChannelEnteredAnalyticsTask("Task_List").execute();
            } else if (intent.getBooleanExtra("fromAction", false)) {
                // An ID of -1 means the extra was missing, so there is no channel to show and the
                // screen closes.
                mBusinessID = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
                if (mBusinessID == -1) {
                    finish();
                    return;
                }
                mCompany = new Business(mBusinessID);
                WelraroSingleton.INSTANCE.setBusiness(mCompany);
                sendChannelMessages(intent);

            } else if (intent.getBooleanExtra("fromSmartAction", false)) {
                String viaName = intent.getStringExtra(BusinessTable.VIA_NAME);

                deepLinkParent = intent.getStringExtra(KEY_DEEPLINK_PARENT_ACTIVITY);

                // A NullPointerException while building the business from the via name only sets
                // RESULT_CANCELED and returns, leaving the screen open.
                try {
                    mCompany = new Business(viaName);
                } catch (NullPointerException nullPointerException) {
                    setResult(RESULT_CANCELED);
                    return;
                }

                WelraroSingleton.INSTANCE.setBusiness(mCompany);
                mBusinessID = mCompany.getId();
                sendChannelMessages(intent);
            } else if (intent.getBooleanExtra("app_redirect", false)
                    && intent.getBooleanExtra("fetch_wallet", false)) {

                // The "data" bundle goes to the presenter to continue a payment started from a
                // notification.
                Bundle paymentPayload = intent.getBundleExtra("data");
                mBusinessID = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
                if (mBusinessID == -1) {
                    finish();
                    return;
                }
                mCompany = new Business(mBusinessID);
                WelraroSingleton.INSTANCE.setBusiness(mCompany);

                messagingPresenter.processPaymentThroughNotification(paymentPayload);
                new SendChannelEnteredAnalyticsTask("Notification").execute();
            } else if ((intent.getData() != null && intent.getData().getHost().matches("launch_channel"))) {
                // The channel's via name comes from the "metadata" query parameter; a missing or
                // empty value closes the screen.
                String viaName = intent.getData().getQueryParameter("metadata");
                if (StringUtils.isEmpty(viaName)) {
                    finish();
                    return;
                }
                mCompany = new Business(viaName);
                mBusinessID = mCompany.getId();
                WelraroSingleton.INSTANCE.setBusiness(mCompany);
                deepLinkParent = intent.getStringExtra(KEY_DEEPLINK_PARENT_ACTIVITY);
                sendChannelMessages(intent);
                new SendChannelEnteredAnalyticsTask("Notification").execute();
            } else {
                if (intent.getIntExtra(BusinessTable.ID_DATABASE, -1) == -1) {
                    finish();
                    return;
                }
                mBusinessID = intent.getIntExtra(BusinessTable.ID_DATABASE, -1);
                mCompany = new Business(mBusinessID);
                WelraroSingleton.INSTANCE.setBusiness(mCompany);

                mPresetQuestion = intent.getStringExtra("question");

                mCarouselPosition = intent.getIntExtra("CarouselPosition", 0);

                // A non-empty question is sent as a user message after one second.
                if (!(mPresetQuestion == null || mPresetQuestion.length() <= 0 || mPresetQuestion.isEmpty())) {
                    final Chat chat = new Chat(mPresetQuestion, BusinessTable.get(mBusinessID), ChatTable.FROM_USER);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatService.sendMessage(chat);
                        }
                    }, 1000);
                }
                String imgPath = intent.getStringExtra(KEY_IMAGE_PATH);
                if (imgPath != null && imgPath.length() > 0) {
                    setChatModeImage(imgPath);
                }

                String where = intent.getStringExtra("Where");
                Functions.logD(this, "Launched from " + where);

                if (where != null && where.equalsIgnoreCase("Notification")) {
                    Analytics.log("Notification_Opened")
                            .addPair("Origin", "Message_Page")
                            .isKpi()
                            .send();

                    new SendChannelEnteredAnalyticsTask("Notification").execute();
                }

                if (where != null && where.equals("Inbox")) {
                    new SendChannelEnteredAnalyticsTask("Inbox").execute();

                }

                if (where != null && where.equals("Banner")) {
                    new SendChannelEnteredAnalyticsTask("Banner").execute();

                }


                // A JSON bunch wins; without one, the server text and the local chat are read
                // instead. JSON that fails to parse is logged and leaves autoReceiveBunch
                // unchanged.
                String bunch = intent.getStringExtra("autoReceiveBunch");
                if (bunch != null) {
                    try {
                        autoReceiveBunch = new JSONArray(bunch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    autoReceiveFromServer = AutoMessage.getAutomatedFromServerText(intent);
                    if (autoReceiveFromServer != null) {
                        Functions.logD(this, "Need to get chat from server: " + autoReceiveFromServer);
                    }
                    chatAutoReceive = AutoMessage.getAutomatedFromLocalText(intent);
                }
            }
        }
        // Runs for every branch that did not return early: an archived business, or one not valid
        // for the user's city code, puts the screen into archive mode.
        if (mCompany != null)
            if (mCompany.isArchived() || !mCompany.validInUserCity(User.getUserCityCode())) {
                isModeArchive = true;
            }

        Functions.logD(this, "BusinessID: " + mBusinessID);
        doDefaultDataHackIfNeeded();
    }

    /**
     * After two seconds posts the "question" text, joined to "gogo_message" by one space when that
     * is present, and skips it if blank. Then the "athena_message" smart action and the
     * "note_message" link follow, each only when present. launchChannel fills these same extras.
     */
    private void sendChannelMessages(Intent intent) {
        final String simpleMessage = intent.getStringExtra("question");
        final String gogoMessage = intent.getStringExtra("gogo_message");
        final String athenaSmartAction = intent.getStringExtra("athena_message");
        final String linkMessage = intent.getStringExtra("note_message");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String finalMessage = simpleMessage;
                if (gogoMessage != null)
                    finalMessage = StringUtils.concateWithOneSpace(simpleMessage, gogoMessage);
                /*
                Check if the simple message is empty or not
                 */
                if (!StringUtils.isEmpty(finalMessage) && !StringUtils.isEmpty(finalMessage.trim()))
                    messagingPresenter.sendSimpleTextMessage(finalMessage);

                if (athenaSmartAction != null)
                    messagingPresenter.sendAthenaSmartActionMessage(athenaSmartAction);
                if (linkMessage != null)
                    messagingPresenter.sendNoteMessage(linkMessage);
            }
        }, 2000);
    }

    /**
     * Removes the task and form rows, shows the archived subtitle, and swaps the input bar for a
     * start button. That button deletes every chat with this business and closes the screen.
     */
    private void setUpArchiveChatView() {
        deleteArchivedTaskAndForms();

        setActionBarSubtitle(mContext.getResources().getString(R.string.expected_response_time_archived));

        findViewById(R.id.sendMessageLinearLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.startChatButton).setVisibility(View.VISIBLE);
        findViewById(R.id.startChatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.log("Chat_Deleted")
                        .addPair("Business_Name",
                                mCompany != null
                                        ? mCompany.getViaName()
                                        : "ID: " + mBusinessID)
                        .addPair("Archived", true)
                        .send();

                ChatTable.deleteAllChatsWithBusinessId(mBusinessID);
                finish();
            }
        });
    }

    /**
     * Deletes the row whose ID is "TSK" followed by the business ID, and the row with ID "FRM",
     * which setUpModesifAny gives to form chats.
     */
    private void deleteArchivedTaskAndForms() {
        // Remove all tasks and forms if exist
        ChatTable.deleteRow("TSK" + mBusinessID);
        ChatTable.deleteRow("FRM");

    }

    /**
     * Only when a user location is known, asks FormDefaultCache to load default form data for this
     * business with the presenter as receiver. It falls back to a Business built from mBusinessID
     * when mCompany is null.
     */
    private void doDefaultDataHackIfNeeded() {
        if (WelraroSingleton.INSTANCE.getUserLocation() != null) {
            if (mCompany != null) {
                FormDefaultCache.getDefaultDataForBusinessIfNeeded(mCompany, messagingPresenter);
            } else if (mBusinessID != -1) {
                FormDefaultCache.getDefaultDataForBusinessIfNeeded(new Business(mBusinessID), messagingPresenter);
            }
        }
    }

    /**
     * A deep-link parent is reopened by its via name. Otherwise the declared parent activity
     * starts with FLAG_ACTIVITY_CLEAR_TOP, and a missing parent gives a null intent whose
     * NullPointerException is logged. The keyboard is then hidden and non-cached form values are
     * cleared before finishing.
     */
    @Override
    public void onBackPressed() {
        if (!StringUtils.isEmpty(deepLinkParent)) {
            finish();
            launch(this, deepLinkParent, null, null);
        } else {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            try {
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Functions.hideKeyBoard(et_messageText);
            FormDefaultCache.removeNonCacheValues();
            finish();
        }
        FormDefaultCache.removeNonCacheValues();
    }

    /**
     * Registers the wallet receiver, which onPause removes, then resumes the presenter and acts on
     * the flags that earlier activity and permission results left behind.
     */
    @Override
    public void onResume() {

        super.onResume();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(walletReceiver, new IntentFilter("intent_wallet_update"));
        messagingPresenter.resume();

        if (!Preferences.isVerified() && getIntent() != null && getIntent().getData() != null) {
            String sUri = getIntent().getData().toString();
            if (sUri != null && !sUri.trim().equals("")) {
                Functions.logD(this, "Intent URI received:" + sUri);
                // Uses the last path segment of the intent URI as the company name: a URI ending
                // in "/favourite/acme" stores "action_type=favourite&company_name=acme".
                String[] params = sUri.split("/");
                Preferences.setReferralString("action_type=favourite&company_name=" + params[params.length - 1]);
            }
        }

        // While a database upgrade runs, binding is skipped; onEvent(DbUpgradeEvent) calls
        // onUpgradeComplete when the upgrade reports a state other than 1.
        if (!Helper.getInstance().isUpdating()) {
            onUpgradeComplete();

            Functions.hideKeyBoard(et_messageText);

            // The task box chat ID is formatted from the business ID. The perpetual button posts
            // it, and the presenter moves an existing task box to the bottom on each resume.
            final String taskBoxID = getString(R.string.task_chat_id, mBusinessID);
            ib_perpetualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagingPresenter.onPerpetualButtonClicked(taskBoxID);
                    Analytics.log("Perpetual_Taskbox_Button_Tapped")
                            .addPair("Channel_Name", mCompany.getName())
                            .send();
                }
            });
            messagingPresenter.moveTaskBoxToBottomOnResume(taskBoxID);
        }

        if (et_messageText != null && et_messageText.getText().toString().trim().isEmpty()) {
            showAppropriateButton(true);
        } else if (isModeImageUpload) {
            showAppropriateButton(false);
        }

        // Consumes the grant from the place-picker permission request by connecting the Google
        // location client.
        if (isPermissionGranted) {
            isPermissionGranted = false;
            mGoogleClientUtils = GoogleClientUtils.getInstance(MessagingActivity.this);
            mGoogleClientUtils.getGoogleLocationClient(MessagingActivity.this, true, true);
            mGoogleClientUtils.connect();
        }

        if (shareLocationOnResume) {
            fetchAndSendCurrentLocation();
            shareLocationOnResume = false;
        }

        // A pending picker fetch, left by a settings or permission result, restarts
        // openPickerAndSendLocation with both flags cleared first.
        if (fetchingLocationForPlacePicker) {
            hideProgress();
            requestingLocationForPlacePicker = false;
            fetchingLocationForPlacePicker = false;
            openPickerAndSendLocation();
        }

        if (setChatModeImageToTempUriOnResume) {
            SharedPreferences prefs = Preferences.getPrefs();
            String uriString = prefs.getString(STATE_CAMERA_URI, "");

            if (!TextUtils.isEmpty(uriString)) {
                cameraImageUri = Uri.parse(uriString);
            }

            String imagePath = FilePathHelper.getRealPathFromURI(this, cameraImageUri);
            if (!TextUtils.isEmpty(imagePath)) {
                setChatModeImage("file://" + imagePath);
                showAppropriateButton(false);
            }

            setChatModeImageToTempUriOnResume = false;

            Preferences.getPrefs()
                    .edit()
                    .remove(STATE_CAMERA_URI)
                    .apply();
        }
    }

    /**
     * Posts the address as a note message of type 21 built by ChatUtils.getNoteMessage. It then
     * sends the location-success chat without storing it and requests the location_action_success
     * automated replies.
     */
    private void shareLocationToGogo(String addressLine) {
        Business toBusiness = new Business(mBusinessID);
        sendMessage(ChatUtils.getNoteMessage(addressLine), 21);
        ChatService.sendMessageWithoutStoring(new Chat(Constants.LOCATION_ACTION_SUCCESS, toBusiness,
                1), 26);
        ChatService.getAutomatedMessages(toBusiness, "location_action_success", AutomatedMessageReceiver.TypingSpeed.FAST);
    }

    /**
     * Requests location updates behind a progress dialog that every callback closes. On a fix with
     * a known address, a task flow sends the task or opens movie details, and otherwise the
     * address is posted. With no address, the not-found automated replies are requested.
     */
    private void fetchAndSendCurrentLocation() {
        GoogleClientUtils googleClientUtils = GoogleClientUtils.getInstance(MessagingActivity.this);
        LocationCallbacks locationCallbacks = new LocationCallbacks() {
            @Override
            public void locationUpdated(Location location) {
                WelraroSingleton.INSTANCE.setUserLocation(MessagingActivity.this, location);

                hideProgress();
                if (!User.getUserCurrentAddress().isEmpty()) {

                    if (isTaskLocationRequired && locationRequiredTask != null) {
                        messagingPresenter.sendTaskMessage(locationRequiredTask);
                    } else if (isTaskLocationRequired) {
                        messagingPresenter.launchMovieDetails();
                    } else {
                        shareLocationToGogo(User.getUserCurrentAddress());
                    }
                } else {
                    ChatService.getAutomatedMessages(WelraroSingleton.INSTANCE.getBusiness(), "location_action_not_found", AutomatedMessageReceiver.TypingSpeed.FAST);
                }
            }

            @Override
            public void locationFailed() {
                hideProgress();
            }

            @Override
            public void resolutionRequired() {
                hideProgress();
            }

            @Override
            public void requestUpdates() {
                hideProgress();
            }
        };

        googleClientUtils.getGoogleLocationClient(locationCallbacks, true, false);
        googleClientUtils.getRequestUpdates();

        // The dialog is assigned after the request starts; hideProgress acts on whatever
        // progressDialog holds at the moment a callback fires.
        progressDialog = UIUtils.showProgressDialog(this, "Fetching Location");
    }

    /**
     * Called by EventBus, which is registered in onStart, for database upgrades: state 1 shows an
     * updating dialog, and any other state binds the screen.
     */
    public void onEvent(DbUpgradeEvent dbUpgradeEvent) {
        if (dbUpgradeEvent.getState() == 1) {
            progressDialog = UIUtils.showProgressDialog(this, getResources().getString(R.string.updating_app));
            return;
        }
        onUpgradeComplete();
    }


    /**
     * Binds the screen once data is usable, and does nothing while mBusinessID is -1. Business
     * data comes first, then views and adapter, then chats are marked read. Task and archive modes
     * run last because they use the adapter and the views.
     */
    @Override
    public void onUpgradeComplete() {
        hideProgress();
        if (mBusinessID == -1) return;

        getBusinessData();

        setLayoutObjects();

        ChatTable.markAllAsRead(mBusinessID);

        setUpModesifAny();
    }

    /**
     * An IS_TASK launch loads the task named by TASK_ID. A task with a form becomes a
     * "{chatform}{formId}{taskId}" chat with ID "FRM", received locally unless the task needs a
     * location, in which case the presenter sends the task. A plain task is sent as its message
     * plus "{task}" after any "FRM" row is removed. isModeTask is cleared so this runs once.
     */
    private void setUpModesifAny() {
        if (isModeArchive) {
            setUpArchiveChatView();
        } else if (isModeTask) {
            Task task = TaskTable.getTaskByTaskId(getIntent().getIntExtra(MessagingActivity.KEY_TASK_ID, -1));
            assert task != null;
            Chat chat;
            if (task.getFormId() != 0) { // Its a Task with Form
                chat = new Chat("{chatform}{" + task.getFormId() + "}{" + task.getId() + "}", mCompany, 0);
                isModeTask = false;
                chat.setId("FRM");

                if (task.isLocationRequired()) {
                    messagingPresenter.sendTaskMessage(task);
                } else {
                    ChatService.messageReceived(chat);
                }

            } else {  // Its a normal task with only Message
                String questionWithTask = task.getMessage().concat("{task}");
                chat = new Chat(questionWithTask, mCompany, ChatTable.FROM_USER);

                try {
                    Chat formChat = new Chat("FRM");
                    if (formChat != null) {
                        onDelete(formChat);
                    }
                } catch (NullPointerException e) {
                    Functions.logD(this, Log.getStackTraceString(e));
                }
                ChatService.sendMessage(chat);
            }
            isModeTask = false;
            AnalyticsUtils.logTaskTapped(task, "Search", -1,
                    (task.getFormId() != 0));
        }
    }

    /**
     * Reloads the business, registers it with ChatService, clears its notifications and handles a
     * voice reply. A NullPointerException here starts a full sync unless one is already running,
     * and shows a retry error.
     */
    private void getBusinessData() {
        try {
            mCompany = new Business(mBusinessID);
            ChatService.setBusiness(mCompany);
            Notifications.clear(this, mCompany.getId());

            getMessageText();
        } catch (NullPointerException ex) {
            if (!SyncDataService.isSyncRunning())
                SyncDataService.updateEverything(this);
            Functions.showErrorDialog(this, getString(R.string.yikes), getString(R.string.generic_error_retry), getString(R.string.label_ok), null);
            ex.printStackTrace();
        }


    }

    /**
     * Local broadcast "intent_wallet_update", active between onResume and onPause, refreshes the
     * visible rows.
     */
    private BroadcastReceiver walletReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCurrentVisibleItems();
        }
    };

    /**
     * Undoes onResume. It unregisters the wallet receiver, pauses the presenter, and removes the
     * text watcher that setLayoutObjects adds again on each resume, so watchers do not pile up.
     * Constants.serviceStatusCallback is cleared as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(walletReceiver);
        if (messagingPresenter != null) {
            messagingPresenter.pause();
        }
        Functions.hideKeyBoard(et_messageText);
        et_messageText.removeTextChangedListener(attachBtnTextWatcher);
        Constants.serviceStatusCallback = null;
    }

    /**
     * If the adapter already shows the current business, only newer chats are fetched; otherwise
     * the history is rebuilt and an optional banner carousel is posted. Any launch task and preset
     * question are then scheduled for one second later. Expert.get starts the agent lookup, which
     * reports back through the ExpertRetrieveListener methods.
     */
    private void setLayoutObjects() {
        if (mCompany != null && mCompany.getName() != null) {
            setActionBarTitle(mCompany.getName());
        }

        et_messageText.addTextChangedListener(attachBtnTextWatcher);

        et_messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_messageText.requestFocus();
                Functions.showForcedKeyBoard(et_messageText);
            }
        });

        // Puts the cursor after any existing text.
        int pos = et_messageText.getText().length();
        et_messageText.setSelection(pos, pos);

        ib_attachPin = (ImageButton) findViewById(R.id.attach_pin);
        ib_attachPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
                Analytics.log("Attachment_Icon_Tapped")
                        .isKpi()
                        .send();
            }
        });

        ib_send = (ImageButton) findViewById(R.id.sendImage);
        ib_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        if (chatAdapter != null && chatAdapter.getBusinessOfAdapter().getId() == WelraroSingleton.INSTANCE.getBusinessId()) {
            messagingPresenter.fetchNewerChats();
        } else {
            getChatHistory();
            String carouselData = getIntent().getStringExtra("carouselMessage");
            final int msgType = getIntent().getIntExtra("GogoMessageType", -1);
            final String gogoMessage = getIntent().getStringExtra("GogoMessage");

            // Posts the banner only when the carousel JSON, the message type and the message are
            // all present. The chat gets a random ID and type 40. After one second it goes to
            // ChatService with the banner text and is shown through onMessageReceived.
            if (!StringUtils.isEmpty(carouselData) && msgType != -1 && !StringUtils.isEmpty(gogoMessage)) {
                final Chat carouselChat = new Chat(carouselData, mCompany, ChatTable.FROM_BUSINESS);
                carouselChat.setId(String.valueOf(new Random().nextInt()));
                carouselChat.setMessageType(40);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatService.sendBannerMessages(carouselChat, gogoMessage, msgType, mCompany);
                        onMessageReceived(carouselChat);
                    }
                }, 1000);
            }
        }

        // Sends the launch task after one second and then resets taskId, so a later resume does
        // not send it again. Tasks of archived businesses are skipped. Both branches send the same
        // way; only the hasForm value that gets logged differs.
        if (taskId != -1) {
            final Task task = TaskTable.getTaskByTaskId(taskId);
            assert task != null;
            boolean hasForm = false;

            String category;
            if (getIntent().getBooleanExtra("fromFab", false)) {
                category = "FAB_Top_Tasks";
            } else {
                category = "Task_List";
            }
            if (!BusinessTable.isArchived(task.getBusiness().getId())) {
                if (task.getFormId() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messagingPresenter.sendTaskMessage(task);
                            taskId = -1;
                        }
                    }, 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messagingPresenter.sendTaskMessage(task);
                            taskId = -1;
                        }
                    }, 1000);
                    hasForm = true;
                }
                AnalyticsUtils.logTaskTapped(task, category, -1, hasForm);
            }
        }

        // One-character questions are skipped. Longer ones are delivered through
        // ChatService.messageReceived after one second, and the field is cleared first.
        if (mPresetQuestion != null && (mPresetQuestion.length() > 1)) {
            final Chat chat = new Chat(mPresetQuestion, mCompany, ChatTable.FROM_USER);
            mPresetQuestion = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatService.messageReceived(chat);
                }
            }, 1000);
        }
        Expert.get(this, mCompany, this);
    }

    /**
     * Un-archives the business, then makes one of three sends. Typed text goes out with "{task}"
     * appended when a task is marked, plus the task ID if the agent is online. In image mode the
     * image goes as "{image}{path}"; otherwise a thumbs-up is sent. thumbsSent goes 0, 1, 2, 3, so
     * the fourth tap in a row vibrates for 500 ms instead.
     */
    private void sendMessage() {

        unArchiveIfRequired();

        String message = et_messageText.getText().toString().trim();
        chatWindowMessage = true;
        if (message.length() > 0) {
            Functions.logD(this, "Task Clicked id:" + taskClickedID);
            Chat chat = new Chat(message, mCompany, ChatTable.FROM_USER);

            if (taskClicked) {
                if (agent != null && agent.isOnline()) {
                    chat.TASK_ID = taskClickedID;
                }
                chat.MESSAGE += "{task}";
            }
            ChatService.sendMessage(chat);
            et_messageText.removeTextChangedListener(taskTextWatcher);
            thumbsSent = 0;
        } else if (isModeImageUpload) {
            Functions.logD(this, "Message text is blank. But Image Mode, Sending");
            Chat chat = new Chat(message, mCompany, ChatTable.FROM_USER);
            chat.MESSAGE += "{image}{" + imgPath + "}";
            isModeImageUpload = false;
            imgPath = null;
            ChatService.sendMessage(chat);
            et_messageText.removeTextChangedListener(taskTextWatcher);
            thumbsSent = 0;
        } else {
            Functions.logD(this, "Message text is blank. No Image Mode, Ignoring");
            if (thumbsSent != 3) {
                ChatService.sendMessage(new Chat("{emoticon}{thumbsup}", mCompany, ChatTable.FROM_USER));
                thumbsSent++;
            } else {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }
        }
    }

    public void sendMessage(String message, int messageType) {
        unArchiveIfRequired();
        Chat chat = new Chat(message, mCompany, ChatTable.FROM_USER);
        /*
        messageType is by default initialized as -1
        for notes/self serve , messageType has to be passed explicitly
         */
        if (messageType != -1)
            chat.setMessageType(messageType);
        ChatService.sendMessage(chat);
    }

    /**
     * This method set the business to unarchived if any request is send from the chat screen
     */
    private void unArchiveIfRequired() {
        if (BusinessTable.isArchived(mBusinessID)) {
            BusinessTable.setArchive(mBusinessID, false);
        }
    }

    /**
     * Builds the adapter from the presenter's chats and attaches it with the project's layout
     * manager and ChatItemAnimator: adds, changes and moves animate over 200 ms, and removals are
     * instant. Recycled typing rows stop their animation. The perpetual button state is then set
     * from the task box ID, and the tutorial may be shown.
     */
    private void getChatHistory() {
        List<BaseChatElement> list = messagingPresenter.getChats(mBusinessID);
        chatAdapter = new ChatWithBusinessAdapter(this, mCompany, messagingPresenter, agent, list);
        chatAdapter.setCarouselPosition(mCarouselPosition);
        rv_chatList = (RecyclerView) findViewById(R.id.messagesListView);

        SmoothPreFetchLinearLayoutManager linearLayoutManager = new SmoothPreFetchLinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        ChatItemAnimator itemAnimator = new ChatItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setChangeDuration(200);
        itemAnimator.setMoveDuration(200);
        itemAnimator.setRemoveDuration(0);

        rv_chatList.setItemAnimator(itemAnimator);
        rv_chatList.setLayoutManager(linearLayoutManager);

        rv_chatList.setAdapter(chatAdapter);
        rv_chatList.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof BusinessTypingHolder) {
                    ((BusinessTypingHolder) holder).stopAnimation();
                }
            }
        });

        String taskBoxID = getString(R.string.task_chat_id, mBusinessID);
        messagingPresenter.setPerpetualButtonState(taskBoxID);

        showTutorialIfNeeded();
    }

    @Override
    public void enablePerpetualButton(boolean shouldEnable) {
        ib_perpetualButton.setEnabled(!shouldEnable);
    }

    /**
     * If the payload's package is installed, login goes through uberUtils, whose result comes back
     * in onActivityResult; otherwise the link opens in a custom tab.
     */
    @Override
    public void authenticateApp(PackageBasedPayload payload) {
        if (IOUtils.isPackageInstalled(getApplicationContext(), payload.getPackageName()))
            uberUtils.login(this, payload.getCallbackLink(), payload.getLink());
        else
            customTab.launch(MessagingActivity.this, payload.getLink());
    }

    /**
     * Shows the perpetual-button tutorial only once, and only when the screen was entered from
     * Inbox or SS_Recharge, the button is enabled and the business is active and not archived.
     * Either tutorial button marks it shown; the one placed on the perpetual button also performs
     * that button's action.
     */
    private void showTutorialIfNeeded() {
        String origin = getIntent().getStringExtra("Where");
        boolean originGetInbox = "Inbox".equals(origin);
        boolean originGetSSRecharge = "SS_Recharge".equals(origin);

        boolean shouldShowTutorial = (originGetInbox || originGetSSRecharge);

        if (shouldShowTutorial
                && !Preferences.isChatScreenTutorialShown()
                && ib_perpetualButton.isEnabled()
                && mCompany.isActive()
                && !mCompany.isArchived()) {
            ViewStub tutorialStub = (ViewStub) findViewById(R.id.tutorial_stub);

            tutorialStub.inflate();
            final RelativeLayout frameTutorial = (RelativeLayout) findViewById(R.id.frame_tutorial);
            Button btnTut = (Button) findViewById(R.id.btn_tut);
            final Button ptbTutorial = (Button) findViewById(R.id.ptb_tutorial);

            Analytics.log("Perpetual_Taskbox_Button_Tutorial_Shown")
                    .addPair("Channel_Name", mCompany.getName())
                    .send();
            ptbTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameTutorial.setVisibility(View.GONE);
                    Preferences.setChatScreenTutorialShown(true);
                    Analytics.log("Perpetual_Taskbox_Button_Tutorial_Dismissed")
                            .addPair("Channel_Name", mCompany.getName())
                            .addPair("Dismissing_Method", "Tap_On_PTB")
                            .send();
                    final String ptbMessage = getString(R.string.task_chat_id, mBusinessID);
                    messagingPresenter.onPerpetualButtonClicked(ptbMessage);
                    Analytics.log("Perpetual_Taskbox_Button_Tapped")
                            .addPair("Channel_Name", mCompany.getName())
                            .send();
                }
            });

            btnTut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameTutorial.setVisibility(View.GONE);
                    Preferences.setChatScreenTutorialShown(true);
                    Analytics.log("Perpetual_Taskbox_Button_Tutorial_Dismissed")
                            .addPair("Channel_Name", mCompany.getName())
                            .addPair("Dismissing_Method", "Other")
                            .send();
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(Preferences.getMessagingMenuABTest()) {
            getMenuInflater().inflate(R.menu.menu_settings, menu);
            float padding = getResources().getDimension(R.dimen.dp6);
            menu.findItem(R.id.give_feedback).setTitle(createMenuTextWithIcon(R.drawable.ic_action_give_feedback, R.string.give_feedback, padding));
            menu.findItem(R.id.share_app).setTitle(createMenuTextWithIcon(R.drawable.ic_share, R.string.share_app, padding));
            menu.findItem(R.id.rate_app).setTitle(createMenuTextWithIcon(R.drawable.ic_star, R.string.rate_app, padding));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Puts the icon as an ImageSpan over the first of five spaces and appends the title, so the
     * other four spaces separate icon and text. The icon is shrunk by dp6 in both width and
     * height.
     */
    private SpannableStringBuilder createMenuTextWithIcon(int drawableId, int stringId , float padding) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() - getResources().getDimension(R.dimen.dp6)), (int)(drawable.getIntrinsicHeight() - getResources().getDimension(R.dimen.dp6)));
        SpannableStringBuilder sb = new SpannableStringBuilder("     ");
        sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(getString(stringId));
        return sb;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Up goes through onBackPressed, so a deep-link parent is reopened the same way as with
        // the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.give_feedback) {
            messagingPresenter.giveFeedbackFromSettings();
        } else if (itemId == R.id.share_app) {
            messagingPresenter.shareApp();
        } else if (itemId == R.id.rate_app) {
            messagingPresenter.rateApp();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onMessageReceived(Chat chat) {

        if (chat.BUSINESS.getId() != mBusinessID) {
            return;
        }
        messagingPresenter.onNewChatReceived(chat);
    }

    /**
     * Inserts at the newest position and scrolls there. Any chat added this way resets the
     * thumbs-up streak and enables the perpetual button again.
     */
    @Override
    public void onSingleNewChatAdded(Chat chat, boolean shouldAnimate) {
        chatAdapter.pushMessage(chat, shouldAnimate);
        chatAdapter.hidePrevTimeStamp(chat);
        rv_chatList.smoothScrollToPosition(0);
        thumbsSent = 0;
        ib_perpetualButton.setEnabled(true);
    }

    /**
     * Inserted rows take positions 0 to insertSize - 1, so the updated rows follow them. With
     * insertSize 2 and updateSize 3, positions 0-1 are inserted and 2-4 changed, and timestamps
     * are then adjusted across all five.
     */
    @Override
    public void notifyListOfChatsAdded(int updateSize, int insertSize) {
        if (updateSize > 0) {
            chatAdapter.notifyItemRangeChanged(insertSize, updateSize);
        }
        if (insertSize > 0) {
            chatAdapter.notifyItemRangeInserted(0, insertSize);
        }
        chatAdapter.hidePrevTimeStamp(updateSize + insertSize);
        rv_chatList.smoothScrollToPosition(0);
        ib_perpetualButton.setEnabled(true);
    }

    @Override
    public void hideQuickReplyAndAddChat(Chat chat, boolean firstChat) {
        chatAdapter.pushMessage(chat, false);
        chatAdapter.hidePrevTimeStamp(chat);
        rv_chatList.smoothScrollToPosition(0);
        ib_perpetualButton.setEnabled(true);
    }

    /**
     * true inserts the typing row at position 0 and scrolls to it; false rebinds position 0
     * instead. hideTypingIndicator removes that row.
     */
    @Override
    public void showTypingIndicator(boolean shouldShowAnimatedTexBox) {
        if (shouldShowAnimatedTexBox) {
            chatAdapter.notifyItemInserted(0);
            rv_chatList.smoothScrollToPosition(0);
        } else {
            chatAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Waits for running list animations, then marks the tutorial shown and inflates it 300 ms
     * later. The flag is set first because a ViewStub can be inflated only once.
     */
    @Override
    public void showQuickReplyTutorial() {
        // Tutorial ViewStub won't be inflated more than once
        if (!Preferences.isQrTutorialShown()) {
            rv_chatList.getItemAnimator()
                    .isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                        @Override
                        public void onAnimationsFinished() {
                            Preferences.setQrTutorialShown();
                            rv_chatList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ViewStub tutorialStub = (ViewStub) findViewById(R.id.quick_reply_tutorial_stub);
                                    tutorialStub.inflate();
                                }
                            }, 300);

                        }
                    });
        }
    }

    @Override
    public void hideTypingIndicator() {
        chatAdapter.notifyItemRemoved(0);
    }

    @Override
    public void callNumber(String phoneNumberForDial) {
        AndroidUtils.callNumber(this, phoneNumberForDial);
    }

    /**
     * URLs meant for a custom tab go out as a local broadcast caught by CustomChromeTabReceiver,
     * which is registered only between onStart and onStop. Other URLs open in WebViewActivity or
     * through Functions.launchWebpage.
     */
    @Override
    public void loadWebView(String url) {
        if (WelraroUtils.shouldLaunchCustomTab(url)) {
            Intent urlIntent = new Intent(Welraro.CUSTOM_TAB_LAUNCH_FILTER);
            urlIntent.putExtra("url", url);
            LocalBroadcastManager.getInstance(this).sendBroadcast(urlIntent);
        } else {
            if (WelraroUtils.shouldLaunchWebViewActivity(url))
                WebViewActivity.launch(Constants.getContext(), url);
            else
                Functions.launchWebpage(this, url);
        }
    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {
        messagingPresenter.onAutoOpenMessageReceived(chat, form);
    }

    /**
     * Clears the text box and shows the outgoing chat at once; onMessageSent and
     * onMessageSendingFailed update its row later.
     */
    @Override
    public void onMessageSendingStarted(Chat chat) {
        if (chat.BUSINESS.getId() != mBusinessID)
            return;

        et_messageText.setText("");
        messagingPresenter.addSingleChatToUI(chat);
    }

    /**
     * Row updates wait until list animations end; ItemAnimator.isRunning calls the listener
     * straight away when nothing is running. A failed thumbs-up lowers the streak count. The
     * failure is logged with a reason taken from network state, and the source label comes from
     * the first test that matches, so the order of tests decides the label.
     */
    @Override
    public void onMessageSendingFailed(final Chat chat) {
        Functions.logD(ChatItemAnimator.class, "sending failed");
        if (chat.BUSINESS.getId() == mBusinessID) {
            RecyclerView.ItemAnimator itemAnimator = rv_chatList.getItemAnimator();
            Functions.logD(ChatItemAnimator.class, "animation running " + itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    Functions.logD(ChatItemAnimator.class, "calling notifyItemChanged now");
                    chatAdapter.updateRow(chat.id);
                }
            }));
        }

        if (SmartActionsHelper.hasEmoticon(chat)) {
            thumbsSent--;
        }

        String failureReason;
        if (Functions.isNetworkAvailable(this)) {
            failureReason = "Other";
        } else {
            failureReason = "No_Internet_Connection";
        }

        Intent intent = getIntent();
        final boolean fromBanner = intent.getStringExtra("Where") != null && intent.getStringExtra("Where").equals("Banner");
        if (chat.getForm()) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Form", failureReason);
        } else if (SmartActionsHelper.hasEmoticon(chat)) {
            Analytics.log("Thumbs_Up_Sending_Attempted")
                    .addPair("Source", "Chat_Window")
                    .addPair("Channel_Name", chat.BUSINESS.getName())
                    .addPair("Success", false)
                    .addPair("Failure_Reason", failureReason)
                    .isKpi()
                    .send();
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Thumbs_up", failureReason);
        } else if (fromBanner) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Banner", failureReason);
        } else if (SmartActionsHelper.hasImageOrCard(chat)) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Attachment", failureReason);
        } else if (SmartActionsHelper.hasTaskBox(chat)) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Task", failureReason);
        } else if (chatWindowMessage) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "From_Textbox", failureReason);
        } else if (SmartActionsHelper.hasEmoticon(chat)) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Thumbs_Up", failureReason);
        } else if (chat.MESSAGE.endsWith("{task}")) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "Task", failureReason);
        } else if (chat.getMessageType() == 33) {
            AnalyticsUtils.logMessageSendingAttemptedFailed(chat.getBusiness().getName(), "From_Carousel_Detail_Page", failureReason);
        }
    }

    /**
     * Moves the adapter's row from oldId to the chat's current ID, for this business only.
     */
    @Override
    public void onMessageIDChanged(String oldId, Chat chat) {
        if (chat.getBusiness().getId() != mBusinessID)
            return;
        chatAdapter.updateChatIdIfNeeded(oldId, chat);
    }

    /**
     * Outgoing chats for this business refresh their row once animations finish. The analytics
     * source label follows the same order of tests as onMessageSendingFailed.
     */
    @Override
    public void onMessageSent(final Chat chat) {
        Functions.logD(ChatItemAnimator.class, "on message sent");
        if (chat.getFromTo() == ChatTable.FROM_USER && chat.BUSINESS.getId() == mBusinessID) {
            RecyclerView.ItemAnimator itemAnimator = rv_chatList.getItemAnimator();
            Functions.logD(ChatItemAnimator.class, "animation running " + itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    Functions.logD(ChatItemAnimator.class, "update sending status trigger");
                    chatAdapter.updateRow(chat.id);
                }
            }));
        }

        if (agent != null && !agent.isOnline() && nonCachedExpertRetrieved && !shownServiceOffline) {
            try {
                shownServiceOffline = true;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        Intent intent = getIntent();
        final boolean fromBanner = intent.getStringExtra("Where") != null && intent.getStringExtra("Where").equals("Banner");
        if (chat.getForm()) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Form");
        } else if (SmartActionsHelper.hasEmoticon(chat)) {
            Analytics.log("Thumbs_Up_Sending_Attempted")
                    .addPair("Source", "Chat_Window")
                    .addPair("Channel_Name", chat.BUSINESS.getName())
                    .addPair("Success", true)
                    .isKpi()
                    .send();
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Thumbs_Up");
        } else if (fromBanner) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Banner");
        } else if (SmartActionsHelper.hasImageOrCard(chat)) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Attachment");
        } else if (SmartActionsHelper.hasTaskBox(chat)) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Task");
        } else if (chatWindowMessage) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "From_Textbox");
        } else if (SmartActionsHelper.hasEmoticon(chat)) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Thumbs_Up");
        } else if (chat.MESSAGE.endsWith("{task}")) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "Task");
        } else if (chat.getMessageType() == 33) {
            AnalyticsUtils.logMessageSendingAttempted(chat.BUSINESS.getName(), true, "From_Carousel_Detail_Page");
        }
    }

    /**
     * Registers the event bus, the custom-tab receiver, the reminder receiver and the connectivity
     * receiver, and warms up the custom tabs service; onStop removes each of them. The custom-tab
     * receiver is local, while the reminder and connectivity receivers are registered with the
     * system.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        customTabReceiver = new CustomChromeTabReceiver();
        IntentFilter customTabIntent = new IntentFilter(Welraro.CUSTOM_TAB_LAUNCH_FILTER);
        LocalBroadcastManager.getInstance(this).registerReceiver(customTabReceiver, customTabIntent);
        customTab.bindTabsServiceToWarmUp(this);

        reminderReceiver = new ReminderReceiver();
        IntentFilter intentFilterReceiver = new IntentFilter(REMINDER_RECEIVER_FILTER);
        registerReceiver(reminderReceiver, intentFilterReceiver);

        registerReceiver(networkToggleReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {

        if (messagingPresenter != null) {
            messagingPresenter.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        customTab.unbindTabsService(this);

        unregisterReceiver(reminderReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customTabReceiver);

        unregisterReceiver(networkToggleReceiver);

        super.onStop();
    }

    @Override
    public void onTypingStatusChanged(boolean isBusinessTyping) {
        messagingPresenter.onTypingStatusChanged();
    }

    /**
     * Removes the row of the chat being retried, the same way onDelete does.
     */
    @Override
    public void onRetry(Chat chat) {
        chatAdapter.deleteRow(chat.id);
    }

    @Override
    public void onDelete(Chat chat) {
        chatAdapter.deleteRow(chat.id);
    }

    @Override
    public void unregisterChatListener() {
        ChatService.removeChatListener(this);
    }

    /**
     * Registers this activity as the chat listener for the current business;
     * unregisterChatListener removes it again.
     */
    @Override
    public void registerConnectionListener() {

        ChatService.addChatListener(this, mCompany);
    }

    @Override
    public void onConnectionEstablished() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(int errorCode) {
        // Don't care for this
    }

    /**
     * When the launching intent carries a notification reply under "VOICE_REPLY", sends it as a
     * plain message and closes the screen. A NullPointerException on the way is ignored.
     */
    private void getMessageText() {
        try {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());
            if (remoteInput != null) {
                CharSequence result = remoteInput.getCharSequence("VOICE_REPLY");
                if (result != null) {
                    sendMessage(result.toString(), -1);
                    finish();
                }
            }
        } catch (NullPointerException exception) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Functions.logD(this, "New config:" + newConfig.keyboardHidden);
    }

    @Override
    public void OnExpertRetrievalStarted(Expert expert) {
        setAgentData(expert);
        showExpertNameFromCache(expert);
    }

    /**
     * With the A/B flag on, the subtitle reads online with a dot icon; otherwise it uses the
     * message_agent_name format.
     */
    private void showExpertNameFromCache(Expert expert) {
        if (expert != null) {
            if(Preferences.getMessagingMenuABTest()) {
                showAgentOnlineSubTitle(expert.getName());
            } else {
                setActionBarSubtitle(String.format(Locale.ENGLISH, getString(R.string.message_agent_name), expert.getName()));
            }
        }
    }

    /**
     * The last eight characters of the agent_online text are covered by an ImageSpan showing the
     * dot, so that string needs at least eight characters; shorter text would give a negative
     * start index.
     */
    private void showAgentOnlineSubTitle(String agentName) {
        final String message = getString(R.string.agent_online, agentName);
        final Drawable dotDrawable = ContextCompat.getDrawable(this, R.drawable.dot_online);
        final int size = getResources().getDimensionPixelSize(R.dimen.dp8);
        dotDrawable.setBounds(0, 0, size, size);

        SpannableStringBuilder subTitleText = new SpannableStringBuilder(message);
        subTitleText.setSpan(new ImageSpan(dotDrawable, ImageSpan.ALIGN_BASELINE), subTitleText.length() - 8, subTitleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mToolbar.setSubtitle(subTitleText);
    }

    /**
     * Replaces the cached expert from OnExpertRetrievalStarted with the one just fetched.
     */
    @Override
    public void OnExpertRetrieved(Expert expert) {
        setAgentData(expert);
        if (expert != null) {
            nonCachedExpertRetrieved = true;
        }
    }

    /**
     * The failure message is shown only when offline; an online failure keeps the cached agent
     * name.
     */
    @Override
    public void OnExpertRetrievalFailed(String message) {
        if (!Functions.isNetworkAvailable(this)) {
            setActionBarSubtitle(message);
        }
    }

    /**
     * Needs agent to be set already; archived screens keep their archived subtitle.
     */
    private void setAgentName() {
        if (!isModeArchive) {
            if (Preferences.getMessagingMenuABTest()) {
                showAgentOnlineSubTitle(agent.getName());
            } else {
                setActionBarSubtitle(String.format(getResources().getString(R.string.message_agent_name), agent.getName()));
            }
        }
    }

    /**
     * The same expert again only replaces the object and sets cachedAt to -1. A new expert updates
     * the avatar (A/B flag off), the adapter and the subtitle, then handles the automated messages
     * once. A JSON bunch plays over 10000 ms at medium speed; otherwise server text only hides the
     * keyboard, and a local chat plays when the agent is online.
     */
    public void setAgentData(Expert expert) {
        if (expert != null) {
            if (this.agent != null && expert.getId() == this.agent.getId()) {
                this.agent = expert;
                this.agent.cachedAt = -1L;
            } else {
                if(!Preferences.getMessagingMenuABTest()) {
                    iv_agentImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_assistant_placeholder));
                    Image.with(iv_agentImage)
                            .placeholder(R.drawable.ic_assistant_placeholder)
                            .get(expert.getPicture());
                }
                chatAdapter.setExpert(expert);
                this.agent = expert;
                setAgentName();

                if (autoReceiveBunch != null && autoReceiveBunch.length() > 0) {
                    AutomatedMessageReceiver.receiveMessagesIn(this, autoReceiveBunch,
                            10000L, false,
                            AutomatedMessageReceiver.TypingSpeed.MEDIUM);
                } else if (autoReceiveFromServer != null) {
                    Functions.hideKeyBoard(et_messageText);
                } else if (agent.isOnline() && chatAutoReceive != null) {
                    chatAutoReceive.setAgent(agent.getName());

                    try {
                        AutomatedMessageReceiver.receiveMessageIn(this, chatAutoReceive);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Functions.hideKeyBoard(et_messageText);
                } else {
                    Functions.logD(this, "AutoReceive is null: " + (chatAutoReceive == null));
                }
            }
        }
    }

    /**
     * Restores the primary colours; the status bar colour is set only from Lollipop onward.
     */
    private void setToolbarOnline() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Resources.getColor(this, R.color.color_primary)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Resources.getColor(this, R.color.color_primary_dark));
        }

    }

    /**
     * Offline uses the offline colour, a black status bar from Lollipop onward, and the
     * not_connected subtitle.
     */
    private void setToolbarOffline() {
        int offlineColor = ContextCompat.getColor(this, R.color.offline);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(offlineColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }

        setActionBarSubtitle(getString(R.string.not_connected));
    }

    /**
     * On a connectivity change, going online restores the colours and the agent subtitle. Going
     * offline also clears this business's typing status and notifies the presenter, so no typing
     * row is left showing.
     */
    private BroadcastReceiver networkToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Functions.isNetworkAvailable(context)) {
                setToolbarOnline();
                showExpertNameFromCache(agent);
            } else {
                setToolbarOffline();
                if (chatAdapter != null) {
                    if (TypingStatusManager.getStatus(mBusinessID)) {
                        TypingStatusManager.setStatus(mBusinessID, false);
                        onTypingStatusChanged(false);
                    }
                }
            }
        }
    };


    /**
     * Form fields in the list report focus here. The input bar stays hidden while one has focus,
     * and the keyboard listener from onCreate reads isFocusedInForm too.
     */
    @Override
    public void onTextEntryFocusChanged(boolean isFocused) {
        if (isFocused) {
            ll_sendMessageLinearLayoutContainer.setVisibility(View.GONE);
            isFocusedInForm = true;
        } else {
            Functions.hideKeyBoard(et_messageText);
            ll_sendMessageLinearLayoutContainer.setVisibility(View.VISIBLE);
            isFocusedInForm = false;
        }
    }

    ///////////
    // Tasks //
    ///////////

    private TextWatcher taskTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Any edit drops the task mark, including the task ID set for the next message.
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            taskClicked = false;
            taskClickedID = -1;
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Keeps the send button and the attach pin in step with the trimmed text; setLayoutObjects
     * adds it and onPause removes it.
     */
    private TextWatcher attachBtnTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (et_messageText.getText().toString().trim().length() == 0) {
                showAppropriateButton(true);
            } else {
                showAppropriateButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onDataDownloaded(String message) {
        SearchSmartActivity.updateWithResult(this, message);
    }

    /**
     * Stores the task and sets the task-location flag, then sends a local broadcast with the
     * location_request_receiver_text action; later location results check these fields.
     */
    @Override
    public void openAddressPickerDialog(Task task) {
        isTaskLocationRequired = true;
        Intent localIntent = new Intent();
        localIntent.setAction(getString(R.string.location_request_receiver_text));
        LocalBroadcastManager.getInstance(MessagingActivity.this).sendBroadcast(localIntent);
        locationRequiredTask = task;
    }

    @Override
    public void launchSearchForResult(String searchUrl, String queryKey, int requestCode,
                                      ArrayList<QueryResults> defaultResults, int childPos, String otherSearchVal,
                                      String otherSearchKey, String queryHint, boolean isSearchEditable, String formName) {
        // The default results passed on are the ones FormDefaultCache holds for this search URL,
        // together with the current business ID.
        SearchSmartActivity.launchForResult(this, searchUrl, queryKey, requestCode, (ArrayList) FormDefaultCache.getInstance()
                .get(searchUrl), childPos, otherSearchVal, otherSearchKey, queryHint, isSearchEditable, mBusinessID, formName);
    }

    @Override
    public void fillRequestedForm(String key, String value, int adapterPosition) {
        if (chatAdapter != null) {
            chatAdapter.setSearchResult(key, value);
            chatAdapter.notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Formats with response_with_title, with a carriage return added after the title.
     */
    @Override
    public String getTitledResponse(String title, String subTitle, String response) {
        return getString(R.string.response_with_title, title + "\r", subTitle, response);
    }


    ///////////
    // Image //
    ///////////

    private void getImageFromCamera() {

        // Creates an empty MediaStore image entry for the camera to write into and stores its URI
        // in preferences for onResume. It then grants read and write on that URI and starts the
        // camera only if some app handles the capture intent.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

        cameraImageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        SharedPreferences.Editor editor = Preferences.getPrefs().edit();
        editor.putString(STATE_CAMERA_URI, cameraImageUri.toString());
        editor.apply();

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);


        if (intentCamera.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intentCamera, REQUEST_CODE_CAPTURE_IMAGE);
        } else {
            Toast.makeText(this, "Seems like you don't have camera app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser for any image type; the result comes back as REQUEST_CODE_PICK_IMAGE.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "Choose Picture"), REQUEST_CODE_PICK_IMAGE);
        } else {
            Toast.makeText(this, "Seems like you don't have app to access image", Toast.LENGTH_SHORT).show();
        }
    }

    ///////////////
    // Templates //
    ///////////////

    @Override
    public void loadCarouselDetail(CarouselPayload payload) {
        RestaurantDetailActivity.launch(this, REQUEST_CODE_RESTAURANT_DETAILS, payload);
    }


    /*
    Used in template carousel
    Calls zomato sdk
     */
    @Override
    public void loadZomatoView(int deliveryId) {
        // Before ordering starts for deliveryId, hands the business ID to the receiver singleton
        // and passes OrderSDK the coordinates (when a location is known), the first name and the
        // phone.
        Location gpsLocation = WelraroSingleton.INSTANCE.getUserLocation();
        ZomatoReceiver.getInstance().setBusinessId(mBusinessID);
        if (gpsLocation != null) {
            OrderSDK.setCoordinates(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        }

        OrderSDK.setUsername(User.getFirstName());
        OrderSDK.setPhone(User.getUserPhone());

        OrderSDK.startOnlineOrderingFromRestaurant(deliveryId, this);
    }

    @Override
    public void loadZomatoOrderStatus(String orderToken) {
        OrderSDK.getInstance().openOrderDetailsPage(this, orderToken);
    }

    /**
     * An empty URL shows trailer_not_available; a null intent from VideoUtils shows
     * video_player_unavailable.
     */
    @Override
    public void loadVideoPlayer(boolean isFullScreen, boolean isSilent, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = VideoUtils.getVideoIntent(this, isFullScreen, isSilent, url);
            if (intent != null)
                startActivity(intent);
            else
                showError(getString(R.string.video_player_unavailable));
        } else {
            showError(getString(R.string.trailer_not_available));
        }
    }

    @Override
    public void loadShowtimeDetails(boolean locationRequired, MovieDetailsPayload showtimePayload) {
        messagingPresenter.loadShowtimeDetails(locationRequired, showtimePayload);
    }

    @Override
    public void launchMovieDetailsActivity(MovieDetailsPayload movieDetailsPayload) {
        MovieDetailsActivity.launch(this, movieDetailsPayload, REQUEST_MOVIE_SLOT);
    }

    @Override
    public void showProgress() {
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is not finishing.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }

            }
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes count rows starting just after toPosition, then announces the move. For example,
     * fromPos 5, toPosition 0 and count 1 remove position 1 and then move 5 to 0. The perpetual
     * button is disabled until a new chat enables it again.
     */
    @Override
    public void notifyTaskBoxMovedToBottom(int fromPos, int toPosition, int count) {
        if (count > 0) {
            chatAdapter.notifyItemRangeRemoved(toPosition + 1, count);
        }
        chatAdapter.notifyItemMoved(fromPos, toPosition);
        smoothScrollToPositionIfRequired(0);
        ib_perpetualButton.setEnabled(false);
    }

    /**
     * Posted so it runs after the pending layout; it scrolls only if the target is not already the
     * first fully visible item.
     */
    private void smoothScrollToPositionIfRequired(final int toScrollTo) {
        if (rv_chatList != null) {
            rv_chatList.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager chatListLayoutManager = (LinearLayoutManager) rv_chatList.getLayoutManager();
                    if (chatListLayoutManager.findFirstCompletelyVisibleItemPosition() != toScrollTo)
                        rv_chatList.smoothScrollToPosition(toScrollTo);
                }
            });
        }
    }

    /**
     * Rows after the inserted task box, taskBoxDuplicateCount of them, are removed before the
     * insert is announced; the button is disabled as in notifyTaskBoxMovedToBottom.
     */
    @Override
    public void notifyTaskBoxAddedInChatList(int positionInAdapter, int taskBoxDuplicateCount) {
        if (taskBoxDuplicateCount > 0) {
            chatAdapter.notifyItemRangeRemoved(positionInAdapter + 1, taskBoxDuplicateCount);
        }
        chatAdapter.notifyItemInserted(positionInAdapter);
        smoothScrollToPositionIfRequired(0);
        ib_perpetualButton.setEnabled(false);
    }

    /**
     * Hides the quick-reply tutorial if it was inflated, tells the presenter how many rows to
     * notify, and hands the tapped view to ChatItemAnimator.
     */
    @Override
    public void onQuickReplySelected(int quickReplyNotifyCount, View quickReply) {
        final View quickReplyTutorial = findViewById(R.id.quick_reply_tutorial);
        if (quickReplyTutorial != null) {
            quickReplyTutorial.setVisibility(View.GONE);
        }
        messagingPresenter.onQuickReplySelected(quickReplyNotifyCount);
        ((ChatItemAnimator) rv_chatList.getItemAnimator()).setSelectedQuickReplyView(quickReply);
    }

    @Override
    public void setBusinessViaName(String viaName) {
    }

    /**
     * Saves the address as the user location, then sends the stored task in a task flow and opens
     * movie details otherwise.
     */
    public void updateLocation(Address address) {

        WelraroSingleton.INSTANCE.setUserLocation(this, address);

        if (isTaskLocationRequired && locationRequiredTask != null)
            messagingPresenter.sendTaskMessage(locationRequiredTask);
        else
            messagingPresenter.launchMovieDetails();
    }

    /**
     * Fires a wiggle animation on the tutorial button
     */
    public void wiggleGotItChat(View view) {
        SDKAnimationUtils.startWiggleGotIt(findViewById(R.id.btn_tut));
    }

    /**
     * Uses mGoogleClientUtils, which onResume sets after the place-picker grant; it must be set
     * before this runs.
     */
    @Override
    public void resolutionRequired() {
        mGoogleClientUtils.startResolution();
    }

    @Override
    public void showGalleryPicker() {
        openImagePicker();
    }

    /**
     * Remembers which form field and row asked, then picks from phone entries so the returned row
     * has a NUMBER column.
     */
    @Override
    public void launchContactPicker(String fieldKey, int adapterPosition) {
        contactPickerKey = fieldKey;
        position = adapterPosition;
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, PICK_CONTACT_REQ_CODE);
    }

    /**
     * Keeps the bitmap, name and message in fields so the share can resume from
     * onRequestPermissionsResult if storage permission has to be asked. With permission already
     * held, it shares now and clears them.
     */
    @Override
    public void shareReceipt(Bitmap bmp, String fileName, String shareMessage) {
        shareReceiptBitmap = bmp;
        this.shareFileName = fileName;
        this.shareMessage = shareMessage;
        if (PermissionUtils.checkAndRequestStoragePermission(this,
                REQUEST_CODE_SHARE_RECEIPT)) {
            convertBitmapAndShare();
            shareReceiptBitmap = null;
            shareFileName = null;
            this.shareMessage = null;
        }
    }

    @Override
    public void giveFeedback(Chat smartActionChat) {
        AgentDetailsActivity.launchFeedback(this, smartActionChat, "Order_Receipt");
    }

    @Override
    public void giveFeedbackFromSettings(int businessId) {
        AgentDetailsActivity.launch(this, getAgentname(), businessId);
    }

    @Override
    public void shareApp(String shareText) {
        bottomSheetDialog = Functions.shareApp(this, shareText);
    }

    @Override
    public void rateAppOnPlayStore() {
        ShareUtils.rateOnPlayStore(this);
        Analytics.log("Rate_Welraro_Tapped")
                .addPair("Source", "Assistant_Profile")
                .send();
    }

    @Override
    public void launchShoppingDetails(String productDetailsUrl, String optionsUrl) {
        if (Functions.isNetworkAvailable(this)) {
            ShoppingDetailActivity.launch(this, productDetailsUrl, optionsUrl);
        } else {
            showError(getString(R.string.no_network_error));
        }
    }

    /**
     * Rebinds the row one past the position the adapter reports for chatId.
     */
    @Override
    public void notifyDataSetChanged(String chatId) {
        int position = chatAdapter.getPositionOfChatById(chatId);
        chatAdapter.notifyItemChanged(position+1);
    }

    /**
     * Uses the singleton's business rather than mCompany; the payment screen's result returns as
     * REQUEST_CODE_PAYMENT_SCREEN.
     */
    @Override
    public void proceedToPayment(String chatId, PaymentSmartAction action) {
        final Business business = WelraroSingleton.INSTANCE.getBusiness();
        PaymentHelper.proceedToPayment(this, business.getName(), business.getId(), chatId, action, REQUEST_CODE_PAYMENT_SCREEN);
    }

    /**
     * Checks whether the file is new before saving, since once saved it would exist; only new
     * files are media scanned. A null file from the save shows an error.
     */
    private void convertBitmapAndShare() {
        boolean shouldMediaScan = Functions.checkIfNewFile(shareFileName);
        File imagePath = Functions.saveBitmapAndGetFile(shareReceiptBitmap, shareFileName);
        if (imagePath != null) {
            startChooserAndNotifyMediaStorage(imagePath, shouldMediaScan, shareMessage);
        } else {
            showError(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Shares through a FileProvider URI for SDKValues.FILE_PROVIDER_AUTHORITY so receiving apps
     * get a content URI, with the share message as the text.
     */
    public void startChooserAndNotifyMediaStorage(final File imagePath, boolean shouldMediaScan,
                                                   String shareMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_SEND);
        Uri imageUri = FileProvider.getUriForFile(this,
                SDKValues.FILE_PROVIDER_AUTHORITY, imagePath);
        localIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        localIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        String imageMimeType = getString(R.string.image_mime_type);
        localIntent.setType(imageMimeType);

        ShareUtils.shareToExternalApps(this, localIntent, getResources().getString(R.string.share_receipt_via));
        if (shouldMediaScan)
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imagePath.getAbsolutePath()}, new String[]{imageMimeType}, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
    }

    /**
     * Without location permission the request goes out with requestingLocationForPlacePicker left
     * true, so the permission result knows this flow asked. With permission it fetches a fix
     * behind a progress dialog, saves it, then opens the place picker. A failed fix opens the
     * picker too, while a resolution or update request only clears the flag.
     */
    @Override
    public void openPickerAndSendLocation() {
        requestingLocationForPlacePicker = true;
        if (PermissionUtils.checkAndRequestLocationPermission(this,
                MessagingActivity.REQUEST_CODE_SEND_LOCATION)) {
            requestingLocationForPlacePicker = false;
            GoogleClientUtils googleClientUtils = GoogleClientUtils.getInstance(this);
            LocationCallbacks locationCallbacks = new LocationCallbacks() {
                @Override
                public void locationUpdated(Location location) {
                    WelraroSingleton.INSTANCE.setUserLocation(MessagingActivity.this, location);
                    hideProgress();
                    fetchingLocationForPlacePicker = false;
                    UIUtils.openPlacePicker(MessagingActivity.this,
                            REQUEST_CODE_SEND_LOCATION);
                }

                @Override
                public void locationFailed() {
                    hideProgress();
                    fetchingLocationForPlacePicker = false;
                    UIUtils.openPlacePicker(MessagingActivity.this,
                            REQUEST_CODE_SEND_LOCATION);
                }

                @Override
                public void resolutionRequired() {
                    hideProgress();
                    fetchingLocationForPlacePicker = false;
                }

                @Override
                public void requestUpdates() {
                    hideProgress();
                    fetchingLocationForPlacePicker = false;
                }
            };
            googleClientUtils.getGoogleLocationClient(locationCallbacks, true, false);
            fetchingLocationForPlacePicker = true;
            googleClientUtils.getRequestUpdates();
            progressDialog = UIUtils.showProgressDialog(this, "Fetching Location");
        }
    }

    /**
     * Reverse geocodes the point in the background. Callbacks skip UI work once the activity is
     * finishing; success hands the address to the presenter to send, and cancellation clears the
     * send-location request.
     */
    @Override
    public void reverseGeoCodeLatLng(LatLng latLng) {
        ReverseGeoCodeLocationCallback reverseGeoCodeLocationCallback = new ReverseGeoCodeLocationCallback() {
            @Override
            public void showProgressDialog() {
                progressDialog = UIUtils.showProgressDialog(MessagingActivity.this,
                        "Getting Location...");
            }

            @Override
            public void hideProgressDialog() {
                if (!isFinishing())
                    hideProgress();
            }

            @Override
            public void onReverseGeoCodeCancelled() {
                if (!isFinishing())
                    messagingPresenter.clearSendLocationRequest();
            }

            @Override
            public void onReverseGeoCodeSuccess(android.location.Address address) {
                if (!isFinishing())
                    messagingPresenter.sendLocationPostReverseGeoCode(address);
            }

            @Override
            public void onReverseGeoCodeFail() {
                if (!isFinishing())
                    showError(getString(R.string.generic_error_retry));
            }
        };
        ReverseGeoCodeLocation reverseGeoCodeLocation = new ReverseGeoCodeLocation(MessagingActivity.this,
                reverseGeoCodeLocationCallback, latLng.latitude, latLng.longitude);
        reverseGeoCodeLocation.execute();
    }

    @Override
    public String getAgentname() {
        return agent != null ? agent.getName() : "";
    }

    /**
     * For a new business, opens the smart action's deep link in lower case with the current via
     * name, adding the origin ID for SELF_SERVE_RECHARGE. Otherwise opens launch_channel with the
     * question, gogo, note and athena extras that sendChannelMessages posts in the target channel.
     */
    @Override
    public void launchChannel(String smartAction, BasePayload basePayload, boolean newBusinessId) {
        Bundle payload = new Bundle();
        if(newBusinessId) {
            if(smartAction.matches("SELF_SERVE_RECHARGE")){
                payload.putInt("origin_business_id", mBusinessID);
            }
            payload.putString("via_name", mCompany.getViaName());
            IntentUtils.launchDeeplinkSmartAction(this,
                    smartAction.toLowerCase(), null, payload);
        } else {
            BusinessBasedPayload businessBasedPayload = (BusinessBasedPayload) basePayload;
            payload.putString("gogo_message", businessBasedPayload.getGogoMessage());
            payload.putString("question", businessBasedPayload.getMessage());
            payload.putString("note_message", businessBasedPayload.getLink());
            payload.putString("athena_message", businessBasedPayload.getAthenaSmartAction());
            IntentUtils.launchDeeplinkSmartAction(this, "launch_channel",
                    smartAction, payload);
        }
    }

    /**
     * Shows a rationale naming the user only when the phone-state permission is missing; agreeing
     * requests it with REQUEST_PHONE_STATE, whose result is only logged.
     */
    private void requestCallPermission() {
        if (!PermissionUtils.hasPhoneStatePermission(this)) {
            UIUtils.showPermissionRationale(this,
                    String.format(getString(R.string.call_permission_text),
                            User.getFirstName()),
                    R.drawable.phone_permissions,
                    ContextCompat.getColor(this, R.color.alert_dialog_perm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            PermissionUtils.requestPhonePermission(MessagingActivity.this,
                                    REQUEST_PHONE_STATE);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
    }

    /**
     * Does the same as proceedToPayment, but reads the action and the chat ID from a bundle.
     */
    @Override
    public void redirectToPayment(Bundle payload) {
        PaymentSmartAction smartAction = payload.getParcelable("intent_extra_payment_smart_action");
        String chatId = payload.getString("intent_extra_chat_id");
        final Business business = WelraroSingleton.INSTANCE.getBusiness();
        PaymentHelper.proceedToPayment(this, business.getName(), business.getId(), chatId, smartAction, REQUEST_CODE_PAYMENT_SCREEN);
    }

    @Override
    public void loadDefaultCarouselDetail(ShoppingDefaultPayload shoppingDefaultPayload, int position) {
        CarouselDetailActivity.launch(this, shoppingDefaultPayload, mBusinessID, position);
    }

    /**
     * Undoes showPaymentInProgress, so ll_paymentInProgress must already have been inflated;
     * restores the title, the agent subtitle and the avatar.
     */
    @Override
    public void hidePaymentInProgress() {
        ll_paymentInProgress.setVisibility(View.GONE);
        findViewById(R.id.messagingLayout).setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(mCompany.getName());
        getSupportActionBar().setSubtitle(getAgentname());
        mToolbar.findViewById(R.id.agentProfile).setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the progress stub on first use only, then hides the chat and retitles the toolbar.
     */
    @Override
    public void showPaymentInProgress() {
        findViewById(R.id.messagingLayout).setVisibility(View.GONE);
        if (ll_paymentInProgress == null) {
            ll_paymentInProgress = (LinearLayout) ((ViewStubCompat) findViewById(R.id.stub)).inflate();
        }
        ll_paymentInProgress.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("Payment");
        getSupportActionBar().setSubtitle("");
        mToolbar.findViewById(R.id.agentProfile).setVisibility(View.GONE);
    }

    @Override
    public void removeChat(String chatId) {
        chatAdapter.deleteRow(chatId);
    }

    private class ReminderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestCallPermission();
        }
    }

    private class CustomChromeTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            customTab.launch(MessagingActivity.this, url);
        }
    }

    /**
     * Logs Channel_Entered off the main thread with the given source, for the business held by
     * WelraroSingleton, which getIntentData sets before starting it. First_Time_For_Channel is
     * true only when the business has no chat besides the task box and the preference reports a
     * first entry; the preference is then updated.
     */
    private class SendChannelEnteredAnalyticsTask extends AsyncTask<Void, Void, Void> {
        private String channelMessagingScreenSource;

        public SendChannelEnteredAnalyticsTask(String source) {
            this.channelMessagingScreenSource = source;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int businessId = WelraroSingleton.INSTANCE.getBusinessId();
            Chat chat = ChatTable.getLastChatWithoutTaskbox(businessId);
            boolean isEnteredFirstTime = Preferences.hasEnteredChannelFirstTime(businessId);
            boolean firstTimeOnChannel = false;

            if (chat == null && isEnteredFirstTime) {
                firstTimeOnChannel = true;
                Preferences.setEnteredChannelFirstTime(businessId);
            }

            Analytics.log("Channel_Entered")
                    .addPair("Channel_Name", WelraroSingleton.INSTANCE.getBusiness().getName())
                    .addPair("Source", channelMessagingScreenSource)
                    .addPair("First_Time_For_Channel", firstTimeOnChannel)
                    .isKpi()
                    .send();
            return null;
        }
    }
}
