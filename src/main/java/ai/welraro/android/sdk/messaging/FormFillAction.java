/*
 * Message action that forwards the user's text, with the stored form id and business id, to the
 * view's fillRequestedForm, ignoring the postback text and the activity.
 */
package ai.welraro.android.sdk.messaging;

class FormFillAction implements MessagingCallback {
    private final MessagingPresenter.View view;
    private final String formId;
    private final int businessId;

    FormFillAction(String formId, int businessId, MessagingPresenter.View view) {
        this.formId = formId;
        this.businessId = businessId;
        this.view = view;
    }

    @Override
    public void handleMessageAction(String userText, String postbackText, MessagingActivity activity) {
        view.fillRequestedForm(formId, userText, businessId);
    }
}
