/*
 * Contract between the shipping screen and its presenter: the screen forwards user actions to the
 * presenter methods, and the presenter updates the screen only through the nested View callbacks.
 */
package co.welraro.sdk.shopping.shipping;

import co.welraro.sdk.database.Address;
import co.welraro.sdk.model.payment.PaymentSmartAction;

public interface ShippingPresenter {

    /**
     * The only two values setPaymentType accepts; any other value throws.
     */
    int COD = 0;
    int PAY_NOW = 1;

    interface View  {

        void setName(String name);
        void setEmailAddress(String emailAddress);

        void setPhoneNumber(String phoneNumber);
        void setUserAddress(String title,String completeAddress);

        void goToAddressesPage();
        void setSkuInfo(String title, String option,String price, String imageUrl);
        void setNameError(String errorMessage);
        void setEmailError(String errorMessage);
        void setPhoneNumberError(String errorMessage);
        void proceedToPayOnline(PaymentSmartAction payNow);
        void showProgress();
        void showError();
        void launchCustomTabs(String redirectUrl);
        void setContinueButtonEnabled(boolean enabled);
        void askAssistantForCOD();
        void changeCODStatus(boolean success);
        void showPaymentOptionLoading();
    }

    void getUserInfo();
    void changeAddress();
    void addAddress();
    void updateAddress(Address address);

    void setPaymentType(int paymentType);

    /**
     * Validates the three inputs and reports failures through the View error callbacks; only when
     * all of them pass does it start the chosen payment path.
     */
    void processInfo(final String name, final String emailAddress, final String phoneNumber);

    void checkCODAvailable(String pincode);

    void setProductId(String productId);
    void setApiKey(String apiKey);
}
