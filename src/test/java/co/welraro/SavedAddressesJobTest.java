/*
 * Exercises the saved-address screens against a backend started, with a user signed up, before
 * each test. The first test goes from the profile to an empty list and is refused when it saves
 * without a flat number. It then adds an address, edits it and deletes it, checking the list, the
 * local AddressHelper store and the server's count after each step. Place picking is stubbed by
 * pickPlace, which answers the pick screen's request with a prepared Address. The second test
 * instead runs the real pick screen with a location and a shadowed Geocoder. Each activity is
 * built from the intent that the previous click recorded on an application or activity shadow.
 */
package co.welraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ai.welraro.android.sdk.extensions.address.AddressHelper;
import ai.welraro.android.sdk.extensions.address.SaveAddressActivity;
import ai.welraro.android.sdk.extensions.address.SelectAddressActivity;
import ai.welraro.android.sdk.extensions.api.SavedAddressApi;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.android.sdk.util.ServiceFactory;
import co.welraro.savedaddresses.SavedAddressesActivity;
import co.welraro.view.activity.ProfileActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Saved addresses listed, added from a picked place, edited in place and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedAddressesJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        SignedUpUser.signUp(app, "9876500151");
    }

    @After
    public void tearDown() {
        // Disconnects the SDK's MQTT client for this context before the backend stops.
        ai.welraro.android.sdk.mqtt.MqttConnection.getInstance(app).disconnectClient(true);
        TestBackend.stop();
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.profileLocationStreet).performClick();
        ActivityController<SavedAddressesActivity> listController =
                Robolectric.buildActivity(SavedAddressesActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SavedAddressesActivity list = listController.get();
        assertTrue(list.findViewById(R.id.no_address_container).isShown());
        ((android.view.ViewGroup) list.findViewById(R.id.no_address_container)).getChildAt(1).performClick();

        SaveAddressActivity add = Robolectric.buildActivity(SaveAddressActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.save_address_btn).performClick();
        // Saving without a flat number must set an error on the flat field.
        assertTrue("a missing flat is refused", ((EditText) add.findViewById(R.id.flat_et)).getError() != null);
        ((EditText) add.findViewById(R.id.flat_et)).setText("12B");
        // Inside pickPlace, the last six characters, 560001, become the pincode.
        pickPlace(add, "MG Road, Bengaluru 560001");
        add.findViewById(R.id.address_home_button).performClick();
        add.findViewById(R.id.save_address_btn).performClick();
        // Saving calls the server; the add screen finishing marks success, polled for up to 10000.
        assertTrue("saved", TestBackend.idleUntil(add::isFinishing, 10000));

        // Cycles pause and resume, then idles, so the list picks up the new address; the count is
        // checked both in the adapter and on the server.
        listController.pause().resume();
        RecyclerView rows = list.findViewById(R.id.addresses);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, serverAddresses());

        // rowMenu picks Edit from the first row's options, which starts the add screen again.
        rowMenu(rows, R.id.action_edit);
        SaveAddressActivity edit = Robolectric.buildActivity(SaveAddressActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.flat_et)).setText("14C");
        pickPlace(edit, "Brigade Road, Bengaluru 560025");
        edit.findViewById(R.id.save_address_btn).performClick();
        assertTrue("updated", TestBackend.idleUntil(edit::isFinishing, 10000));
        listController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One address carrying the new flat number shows the edit replaced the stored address
        // instead of adding a second one.
        assertEquals("the same address is updated", 1, AddressHelper.getAddresses().size());
        assertEquals("14C", AddressHelper.getAddresses().get(0).getFlatNo());
        assertEquals(1, serverAddresses());

        rowMenu(rows, R.id.action_delete);
        // Deletion asks for confirmation; the latest dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-list container reappears once the delete has gone through.
        assertTrue("deleted", TestBackend.idleUntil(() -> list.findViewById(R.id.no_address_container).isShown(), 10000));
        assertEquals(0, AddressHelper.getAddresses().size());
        assertEquals(0, serverAddresses());
    }

    /** The platform geocoder, answering with one address on MG Road for any point. */
    @Implements(Geocoder.class)
    public static class MgRoadGeocoder {
        /**
         * Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(Locale.ENGLISH);
            address.setAddressLine(0, "MG Road, Bengaluru 560001");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = MgRoadGeocoder.class)
    public void theMapScreenReturnsThePlaceAtTheUsersLocation() throws Exception {
        // This test opens the list directly from an intent, without going through the profile.
        SavedAddressesActivity list = Robolectric.buildActivity(SavedAddressesActivity.class, new Intent(app, SavedAddressesActivity.class)).setup().get();
        ((android.view.ViewGroup) list.findViewById(R.id.no_address_container)).getChildAt(1).performClick();
        SaveAddressActivity add = Robolectric.buildActivity(SaveAddressActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The map preview starts the pick screen for a result, whose intent is read from the add
        // screen's shadow.
        add.findViewById(R.id.linearLayout_map_preview_Holder).performClick();
        ActivityController<SelectAddressActivity> select =
                Robolectric.buildActivity(SelectAddressActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup();

        // The map screen asks the location screen once; a fix arrives there (no Play services here, so no map).
        Intent locate = shadowOf(select.get()).getNextStartedActivityForResult().intent;
        // The location screen is only created, not resumed; the location is handed straight to
        // onLocationChanged instead of coming from a provider.
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, locate).create().get();
        Location fix = new Location("fused");
        fix.setLatitude(12.9756);
        fix.setLongitude(77.6066);
        location.onLocationChanged(fix);
        assertTrue(TestBackend.idleUntil(location::isFinishing, 5000));
        // The pick screen is paused before the location result is delivered and resumed after, the
        // order a screen sees when another returns to it.
        select.pause();
        shadowOf(select.get()).receiveResult(locate, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        select.resume();
        TextView shown = select.get().findViewById(R.id.address_text);
        // The address text fills in from the Geocoder shadow for that location, polled for up to
        // 5000.
        assertTrue(TestBackend.idleUntil(() -> "MG Road, Bengaluru 560001".equals(shown.getText().toString()), 5000));

        select.get().findViewById(R.id.select_address_btn).performClick();
        Address picked = shadowOf(select.get()).getResultIntent().getParcelableExtra("intent_extra_query_result");
        // The geocoded line comes back split: the trailing 560001 becomes the pincode and the
        // rest, keeping its trailing space, the formatted address; the latitude comes back as the
        // string 12.9756.
        assertEquals("MG Road, Bengaluru ", picked.getFormattedAddress());
        assertEquals("560001", picked.getPincode());
        assertEquals("12.9756", picked.getLatitude());
    }

    /** The pick-location screen returns the place the user picked (its map needs Play services, absent here). */
    private void pickPlace(SaveAddressActivity screen, String place) {
        screen.findViewById(R.id.linearLayout_map_preview_Holder).performClick();
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectAddressActivity.class.getName(), select.getComponent().getClassName());
        Address picked = new Address();
        picked.setFormattedAddress(place);
        // place must end in its six-character pincode, as substring(length - 6) takes it; a
        // shorter string throws StringIndexOutOfBoundsException.
        picked.setPincode(place.substring(place.length() - 6));
        // No coordinates: with them the screen would load a static map preview from an outside host.
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("intent_extra_query_result", picked));
        // The returned place filling the address field shows the result was received.
        assertEquals(place, ((TextView) screen.findViewById(R.id.address_et)).getText().toString());
    }

    private static void rowMenu(RecyclerView rows, int item) {
        // Only the first row is used; its option button opens the popup menu.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageButton_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item, as the popup would on a tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static int serverAddresses() throws Exception {
        // Asks the server for the user's saved addresses and counts the entries of the objects
        // array in the response body.
        return ServiceFactory.createService(SavedAddressApi.class).getSavedAddresses().execute().body().getAsJsonArray("objects").size();
    }
}
