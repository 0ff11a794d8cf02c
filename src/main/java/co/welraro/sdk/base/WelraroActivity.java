/*
 * Serves as a base activity that reports its lifecycle to the optional callback in
 * Constants.LIFECYCLE_CALLBACK, keeps Preferences and Constants pointed at the current activity
 * context, and tracks in static fields whether any instance is started. Subclasses must call
 * onCreate(Bundle, Context), which registers the instance with OrderSDK as its main application
 * callback and sets mContext; later lifecycle calls cast mContext to Activity. Location results
 * requested by logLocation arrive through the LocationCallbacks methods, which store the location
 * and disconnect the client, and ordering events from OrderSDK arrive in zomatoTrackEvent, which
 * turns known ones into analytics events.
 */
package co.welraro.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.DatabaseUpgradeCallback;
import co.welraro.sdk.events.HashComplete;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.AndroidUtils;
import co.welraro.sdk.utils.GoogleClientUtils;
import co.welraro.sdk.utils.LocationCallbacks;
import co.welraro.sdk.utils.StringUtils;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.listeners.MainAppCommunicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Welraro base activity class
 */
public class WelraroActivity extends AppCompatActivity implements DatabaseUpgradeCallback,LocationCallbacks,MainAppCommunicator{
    public boolean isPlanSelected = false;
    protected Context mContext;
    protected Business mCompany;
    protected int mBusinessID;
    /**
     * Set only by logLocation, so the location callbacks check it for null before disconnecting.
     */
    protected GoogleClientUtils mGoogleClientUtils;
    public Toolbar mToolbar;
    /**
     * Static and shared by every instance: onStart and onResume of any instance set it true, and
     * onStop sets it false once no started instance remains.
     */
    public static boolean isInApp = false;
    /**
     * Counts started instances across the whole class: onStart adds one and onStop removes one,
     * and isInApp follows it on stop. Example: A starts (1), B starts (2), A stops (1, isInApp
     * stays true), B stops (0, false).
     */
    private static int startedCount = 0;
    /**
     * These keys are matched against firstParam in zomatoTrackEvent, each picking one analytics
     * event.
     */
    private static final String CART_PAGE_ENTERED = "cartPage";
    /**
     * Per instance, so each activity registers itself with OrderSDK once, on its first call to the
     * two-argument onCreate.
     */
    private boolean isZomatoInstantiated = false;
    private static final int LOCATION_REQ_CODE = 1;
    private static final String ADDRESS_PAGE_ENTERED = "addressSelectionPage";
    private static final String ADD_ADDRESS_PAGE_ENTERED = "addAddressPage";
    private static final String PAYMENTS_PAGE = "paymentsPage";
    private static final String PAY_CLICKED = "payClicked";
    private static final String ORDER_DETAILS = "orderDetailsPage";
    private static final String RESTAURANT_PAGE_ENTERED = "restaurantPage";
    private static final String ADDRESS_SAVED = "addressSaved";
    private static final String[] perms = {
            "android.permission.ACCESS_FINE_LOCATION"};

    static {
        // Runs once when the class loads; below Lollipop it turns on AppCompat's support for
        // vector drawables from resources.
        if(!AndroidUtils.isLollipopOrHigher())
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * An overload, not the framework onCreate(Bundle): a subclass has to call it itself, or
     * mContext stays null and the lifecycle callbacks receive null.
     */
    protected void onCreate(Bundle savedInstanceState,Context context) {
        super.onCreate(savedInstanceState);
        if(!isZomatoInstantiated){
            isZomatoInstantiated = true;
            OrderSDK.getInstance().setMainApplicationCallback(this);
        }
        setContext(context);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityNewIntent(intent);
    }

    /**
     * Points Preferences and Constants at this context. This also fires onActivityCreated, so the
     * lifecycle callback gets it on every call.
     */
    public void setContext(Context context) {
        mContext = context;
        Preferences.init(context);
        // This cast, and the ones in onStart, onResume, onPause and onStop, need the context to be
        // an Activity, otherwise a ClassCastException is thrown.
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityCreated((Activity) context);
        Constants.setContext(context);
    }

    public void setActionBarTitle(String title){
        // The toolbar is looked up lazily from R.id.toolbar on the first title change; the layout
        // must contain it or setTitle fails on null.
        if(mToolbar == null)
            mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setTitle(title);
    }
    public void setActionBarSubtitle(String subtitle){
        // Does not look the toolbar up, so mToolbar must already be set, by setActionBarTitle or a
        // subclass.
        mToolbar.setSubtitle(subtitle);
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityStarted((Activity) mContext);
        startedCount++;
        // Set true on every start, so it is true as soon as any instance starts.
        isInApp = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-pointed on every resume because another instance may have moved Preferences and
        // Constants to its own context.
        Preferences.init(mContext);
        Constants.setContext(mContext);
        isInApp = true;
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityResumed((Activity) mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        Functions.logD(this, "Paused");
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityPaused((Activity) mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Functions.logD(this, "Stopped");
        startedCount--;
        // Stays true while another instance is still started, so switching between activities does
        // not flip it to false.
        isInApp = startedCount > 0;
        if(Constants.LIFECYCLE_CALLBACK != null)
            Constants.LIFECYCLE_CALLBACK.onActivityStopped((Activity) mContext);
    }

    /**
     * Empty, so a finished database upgrade has no effect here unless a subclass overrides it.
     */
    @Override
    public void onUpgradeComplete() {
    }

    public void logLocation(){
        // The result arrives in locationUpdated or locationFailed, both of which disconnect the
        // client again.
        mGoogleClientUtils = GoogleClientUtils.getInstance(this);
        mGoogleClientUtils.getGoogleLocationClient(this, false, false);
        mGoogleClientUtils.connect();
    }

    public void onEvent(HashComplete event){
        // A failed hash logs Hash_Error and closes this activity; a successful one does nothing
        // here.
        if(!event.hashed){
            Analytics.log("Hash_Error").send();
            finish();
        }
    }


    @Override
    public void locationUpdated(Location location) {
        // Stores the fix, logs it as an automatic KPI event, then disconnects the client.
        WelraroSingleton.INSTANCE.setUserLocation(this, location);
        Analytics.log("Location_Updated").addPair("Method","Automatic").isKpi().send();
        if (mGoogleClientUtils != null)
            mGoogleClientUtils.disconnect();
    }

    @Override
    public void locationFailed() {
        if (mGoogleClientUtils != null)
            mGoogleClientUtils.disconnect();
    }

    /**
     * Empty: a location resolution request is ignored here.
     */
    @Override
    public void resolutionRequired() {

    }

    @Override
    public void requestUpdates() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void zomatoTrackEvent(String firstParam,
                                 String secondParam, HashMap<String, Object> info) {
        // secondParam must be non-null; info must be non-null whenever the event is matched below
        // or debug logging is on.
        if(secondParam.equals("pageView")){
            switch(firstParam){
                case CART_PAGE_ENTERED:
                    // The itemCount value must be an Integer or null; any other type throws
                    // ClassCastException.
                    AnalyticsUtils.logPageViews("Cart_Page_Entered").addPair("Cart_Item_Count",(Integer)info.get("itemCount"))
                        .isKpi()
                        .send();
                    break;
                case ADDRESS_PAGE_ENTERED:
                    AnalyticsUtils.logPageViews("Address_Page_Entered").addPair("Valid_Address_Count",(Integer)info.get("validCount"))
                        .addPair("Invalid_Address_Count", (Integer) info.get("invalidCount"))
                        .isKpi()
                        .send();
                    break;
                case ADD_ADDRESS_PAGE_ENTERED:
                    AnalyticsUtils.logPageViews("Add_Address_Page_Entered")
                        .isKpi()
                        .send();
                    break;
                case PAYMENTS_PAGE:
                    AnalyticsUtils.logPageViews("Checkout_Page_Entered")
                        .isKpi()
                        .send();
                    break;
                case ORDER_DETAILS:
                    AnalyticsUtils.logPageViews("Payment_Completed")
                        .isKpi()
                        .send();
                    break;
                case RESTAURANT_PAGE_ENTERED:
                    AnalyticsUtils.logPageViews("Restaurant_Page_Entered")
                        .addPair("Restaurant_Location", info.get("location"))
                        .addPair("Restaurant_Name", info.get("name"))
                        .isKpi()
                        .send();
                    break;
                default:

            }
        }
        // A separate check, not else-if; one secondParam value can still match at most one of the
        // two blocks.
        if(secondParam.equals("clickStream")){
            switch (firstParam){
                case PAY_CLICKED:
                    // paymentMode must be a String; it is passed through capitalizeFirstLetter
                    // before logging.
                    AnalyticsUtils.logPageViews("Payment_Attempted")
                        .addPair("Payment_Mode", StringUtils.capitalizeFirstLetter((String)info.get("paymentMode")))
                        .addPair("Order_Amount", info.get("amount"))
                        .isKpi()
                        .send();
                    break;
                case ADDRESS_SAVED:
                    AnalyticsUtils.logPageViews("Address_Saved")
                        .addPair("Address_Location",info.get("addressLocation"))
                        .isKpi()
                        .send();
                    break;
                default:

            }
        }
        // When debug logging is enabled for the tag, every event, whether tracked above or not, is
        // written to the log along with every info entry.
        if(Log.isLoggable("TrackEvent", Log.DEBUG)) {
            Log.e("TrackEvent", "First Param: " + firstParam + " SecondParam: " + secondParam);
            for(String key : info.keySet()){
                Log.e("TrackValue","Key: "+key+" Value: "+info.get(key));
            }
        }
    }

    /**
     * These ordering SDK callbacks are left empty, so they have no effect unless a subclass
     * overrides them.
     */
    @Override
    public void zomatoPayByCardScreen() {

    }

    @Override
    public void zomatoUserToken(String userToken) {

    }

    @Override
    public void zomatoActionButtonClicked(String actionText) {

    }

    @Override
    public void zomatoUserAddressAdded(UserAddress userAddress) {

    }

    @Override
    public void zomatoGetTab(ZTab tab) {

    }

    @Override
    public void zomatoGetAllActiveTabs(ArrayList<ZTab> tabs) {

    }

    @Override
    public void zomatoOrderingFlowDismissed(boolean b) {

    }
}
