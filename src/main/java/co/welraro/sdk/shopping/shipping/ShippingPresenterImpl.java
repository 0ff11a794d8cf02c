/*
 * Holds the state and decisions of the shipping flow: the product and sku given at construction,
 * the delivery address in use and the chosen payment type. getUserInfo fills the view from saved
 * preferences and the first saved address. Address changes and the COD availability check go back
 * through View callbacks, and the screen then reports the payment choice via setPaymentType.
 * processInfo validates the contact fields and sends a chat note with the details. It then either
 * posts shipping details to the sku's COD link or hands the pay-now action to the view, and a
 * failed COD post falls back to chat messages that close the screen.
 */
package co.welraro.sdk.shopping.shipping;

import android.net.Uri;
import android.text.TextUtils;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.database.Address;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.AddressTable;
import co.welraro.sdk.database.table.BusinessTable;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.model.shopping.Sku;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.ChatUtils;
import co.welraro.sdk.utils.RetrofitUtils;
import co.welraro.sdk.utils.StringUtils;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShippingPresenterImpl implements ShippingPresenter {

    private ShippingPresenter.View view;
    /**
     * The address used for the order; processInfo's note reads its fields, so getUserInfo or
     * updateAddress must set it before processInfo runs.
     */
    private Address address;
    /**
     * Defaults to 0, which equals COD, so the COD path is taken if no radio button has reported a
     * choice yet.
     */
    private int paymentOption;
    private Sku sku;
    private String title,price,optionTitle,imageUrl,noteMessage,productId,apiKey;

    public ShippingPresenterImpl(View view, Sku sku, String title, String price, String optionTitle,
                                 String imageUrl, String noteMessage){
        this.view = view;
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.optionTitle = optionTitle;
        this.imageUrl = imageUrl;
        this.noteMessage = noteMessage;
    }

    @Override
    public void getUserInfo() {
        String name = Preferences.getName();
        String emailAddress = Preferences.getEmail();
        String phoneNumber = Preferences.getPhoneNumber();
        List<Address> addressList = AddressTable.getAllSavedAddresses();
        view.setName(name);
        view.setEmailAddress(emailAddress);
        view.setPhoneNumber(phoneNumber);
        // Only the first saved address is used.
        if(addressList != null && addressList.size() > 0) {
            address = addressList.get(0);
            // The parts are joined with ", " and the pincode comes last, which the screen relies
            // on when it splits out the pincode.
            String completeAddress = address.mFlatNo + ", " + address.mLandmark + ", "
                    + address.mFormattedAddress + ", " + address.mPincode;
            view.setUserAddress(address.mNickName, completeAddress);
            // setUserAddress has just disabled continue for its COD check, and this call enables
            // it again straight away.
            view.setContinueButtonEnabled(true);
        } else {
            view.setUserAddress(null,null);
            view.setContinueButtonEnabled(false);
        }

        // The option line joins the option label and the sku title; for example, Size and M give
        // Size: M.
        view.setSkuInfo(title,optionTitle + ": " + sku.getTitle(),price,imageUrl);
    }

    @Override
    public void changeAddress() {
        view.goToAddressesPage();
    }

    @Override
    public void addAddress() {
        view.goToAddressesPage();
    }

    @Override
    public void updateAddress(Address address) {
        // Continue is not enabled here; the view's COD check does that when its answer arrives.
        this.address = address;
        String completeAddress = address.mFlatNo + ", " + address.mLandmark + ", "
                + address.mFormattedAddress + ", " + address.mPincode;
        view.setUserAddress(address.mNickName, completeAddress);
    }

    @Override
    public void setPaymentType(int paymentType) {
        // Any value other than COD or PAY_NOW is rejected with an exception instead of being
        // stored.
        if(paymentType != PAY_NOW && paymentType != COD){
            throw new IllegalArgumentException("Please select correct payment type from ShippingPresenter");
        } else {
            paymentOption = paymentType;
        }
    }

    @Override
    public void processInfo(String name, String emailAddress, String phoneNumber) {
        // Every check runs with no early return, so several fields can show errors in one pass.
        boolean hasError = false;
        if(name.trim().isEmpty()) {
            hasError = true;
            view.setNameError("Please provide name");
        }

        if(emailAddress.trim().isEmpty()) {
            hasError = true;
            view.setEmailError("Please provide email");
        }

        // For an empty email this check runs as well; if it fails, its message replaces the one
        // above.
        if(!Functions.isEmailValid(emailAddress)) {
            hasError = true;
            view.setEmailError("Please provide valid email");
        }

        if(phoneNumber.trim().isEmpty()) {
            hasError = true;
            view.setPhoneNumberError("Please provide phone number");
        }

        if(!Functions.isPhoneNumberValid(phoneNumber)) {
            hasError = true;
            view.setPhoneNumberError("Please provide valid phone number");
        }

        if(!hasError) {
            // The details note is sent before either payment path, so it goes out even when the
            // COD post later fails.
            final Business business = BusinessTable.get(WelraroSingleton.INSTANCE.getBusinessId());
            sendUserDetailsForShoppingAsNote(name,emailAddress,phoneNumber, business);

            if(paymentOption == COD) {
                ShippingDetails shippingDetails = ShippingDetails.createInstance(name, emailAddress, phoneNumber, address);
                view.showProgress();
                // The COD post link is split into its base URL and its query parameters, which are
                // passed separately.
                Uri uri = Uri.parse(sku.getPaymentOptions().getCod().getPostLink());
                RetrofitUtils.postShippingDetails(Functions.getUrlWithoutQuery(uri), Functions.getQueryMap(uri),shippingDetails, new Callback<Map<String,String>>(){
                    @Override
                    public void success(Map<String, String> mainObj, Response response) {
                        // Only a redirectUrl in the response opens the custom tab; a missing one,
                        // a null response or a request failure all fall back to the chat messages,
                        // which close the screen.
                        if(response != null){
                            String successUrl = mainObj.get("redirectUrl");
                            if(successUrl != null){
                                view.launchCustomTabs(successUrl);
                            } else {
                                sendNoteMessagesOnFail(business);
                            }
                        } else {
                            sendNoteMessagesOnFail(business);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        sendNoteMessagesOnFail(business);
                    }
                });
            } else if(paymentOption == PAY_NOW) {
                view.proceedToPayOnline(sku.getPaymentOptions().getPayNow());
            }

            // Any option other than PAY_NOW is logged as COD.
            AnalyticsUtils.logShippingDetailActivity("Proceeded_To_Payment", paymentOption == PAY_NOW ? "Online" : "COD");
        }
    }

    @Override
    public void checkCODAvailable(String pincode) {
        view.showPaymentOptionLoading();
        // The product id and API key must be set before this call, because both go into the
        // request.
        String url = String.format(Locale.ENGLISH, "https://api.shortlyst.com/v1/products/%s/delivery?pincode=%s", productId, pincode);
        RetrofitUtils.checkCODForProduct(url, apiKey, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // Only a response containing "success" updates the view. Otherwise nothing
                // changes on screen; a failure marks COD as unavailable.
                if (jsonObject != null) {
                    if(jsonObject.has("success")) {
                        view.changeCODStatus(jsonObject.get("success").getAsBoolean());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                view.changeCODStatus(false);
            }
        });
    }

    @Override
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    private void sendNoteMessagesOnFail(Business business){
        StringBuilder message = new StringBuilder();
        message.append("I want to buy").append("\n");
        message.append("Product Name: ").append(title).append("\n");
        if (sku != null && !TextUtils.isEmpty(sku.getTitle())) {
            message.append(optionTitle).append(": ").append(sku.getTitle()).append("\n");
        }
        // As in the analytics call, anything but PAY_NOW is reported as COD.
        String paymentMode = paymentOption == PAY_NOW ? "Online" : "COD";
        message.append("Payment Mode: ").append(paymentMode);
        message.append(" {carousel_cta}");
        Chat chatMessage = new Chat(message.toString(), business, ChatTable.FROM_USER);
        chatMessage.setMessageType(33);
        ChatService.sendMessage(chatMessage);
        Chat chat = new Chat(ChatUtils.getNoteMessage(noteMessage), business, ChatTable.FROM_USER);
        ChatService.sendMessageWithoutStoring(chat, 21);
        // The screen is closed after both messages have been sent.
        view.askAssistantForCOD();
    }

    private void sendUserDetailsForShoppingAsNote(String name, String emailAddress, String phoneNumber, Business business) {
        StringBuilder messageForShoppingDetails = new StringBuilder();
        messageForShoppingDetails.append("Name: ").append(name).append("\n");
        messageForShoppingDetails.append("Email: ").append(emailAddress).append("\n");
        messageForShoppingDetails.append("Phone Number: ").append(phoneNumber).append("\n");
        // Only the formatted address and the pincode go into the note; the flat number and
        // landmark shown on screen are left out.
        messageForShoppingDetails.append("Address: ")
                .append(address.mFormattedAddress)
                .append(" ")
                .append(address.mPincode).append("\n");

        // The option line is added only when the sku has a title.
        if(!StringUtils.isEmpty(sku.getTitle())) {
            messageForShoppingDetails.append("Size/Option chosen: ").append(sku.getTitle()).append("\n");
        }

        // Example: with COD the last line reads Payment Method: COD, then a tab, then User is self
        // checking out.
        if (paymentOption == COD) {
            messageForShoppingDetails.append("Payment Method: COD").append("\t");
            messageForShoppingDetails.append("User is self checking out");
        } else if (paymentOption == PAY_NOW) {
            messageForShoppingDetails.append("Payment Method: Pay Now").append("\t");
            messageForShoppingDetails.append("Please wait for user to make payment");
        }
        Chat chatForShoppingDetailsVisibleToAssistant = new Chat(ChatUtils.getNoteMessage(messageForShoppingDetails.toString()), business, ChatTable.FROM_USER);
        ChatService.sendMessageWithoutStoring(chatForShoppingDetailsVisibleToAssistant, 21);
        // The note message from launch follows the details; on the COD failure path
        // sendNoteMessagesOnFail sends it a second time.
        Chat chat = new Chat(ChatUtils.getNoteMessage(noteMessage), business, ChatTable.FROM_USER);
        ChatService.sendMessageWithoutStoring(chat, 21);
    }
}
