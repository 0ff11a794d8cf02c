/*
 * Binds a form chat message to a FormLayout and handles its submission. On send, the form title
 * and then one key: value line per filled field become a text message. That message is sent as a
 * user form chat, and the original form message is deleted from the table and from ChatService.
 * Two analytics events record the submission counts and the entered values. A cache map shared
 * through setSearchResult is handed to the layout on each bind and cleared after a send, so
 * setSearchResult should be called before setMessage.
 */
package co.welraro.sdk.messaging.viewholder;

import androidx.collection.ArrayMap;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.database.table.TaskTable;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;
import co.welraro.sdk.smartaction.SmartActionsHelper;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.StringUtils;
import co.welraro.sdk.widget.form.FormLayout;
import co.welraro.sdk.widget.form.OnSendListener;

import java.util.List;

public class FormHolder extends MessageHolder {

    FormLayout formLayout;
    private static final String TAG = "FormHolder";
    MessagingPresenter messagingPresenter;
    /**
     * Map supplied by setSearchResult; it is passed to the form layout as its search result and
     * emptied after a successful send.
     */
    private ArrayMap<String, String> formCacheValue;
    Form formToShow;

    public FormHolder(View itemView, MessagingPresenter messagingPresenter) {
        super(itemView);
        formLayout = (FormLayout) itemView.findViewById(R.id.form);
        this.messagingPresenter = messagingPresenter;
    }

    @Override
    public void setMessage(final Chat chat) {
        final List<String> params = SmartActionsHelper.getSmartActionParameters(chat);
        int formId = SmartActionsHelper.hasForm(chat);
        formLayout.getFormById(formId, true);
        formLayout.setBusiness(chat.BUSINESS);
        formLayout.setSearchResult(formCacheValue);
        formLayout.setParentViewHolder(FormHolder.this);
        formLayout.setOnSendListener(new OnSendListener() {
            @Override
            public void onSendClick(Form sendForm) {
                formToShow = sendForm;
                String appendingFormDetails = "";
                Analytics.Builder formSubmissionAnalyticsBuilder = Analytics.log("Form_Submitted").isKpi();
                formSubmissionAnalyticsBuilder.addPair("Channel_Name", chat.BUSINESS.getName());
                String taskId = "";
                Task taskToBeCreated = null;
                // Three parameters mean the third is a numeric task id, and the task's question
                // then names the event; otherwise the form title names it. A non-numeric id makes
                // parseInt throw.
                if (params.size() == 3) {
                    taskId = params.get(2);
                    taskToBeCreated = TaskTable.getTaskByTaskId(Integer.parseInt(taskId));
                    formSubmissionAnalyticsBuilder.addPair("Task_Name", taskToBeCreated.getQuestion());

                } else {
                    formSubmissionAnalyticsBuilder.addPair("Task_Name", sendForm.getTitle());
                }
                // appendingFormDetails is still empty at this point, so this leaves just the title
                // followed by a CRLF.
                appendingFormDetails += appendingFormDetails.concat(formToShow.getTitle() + "\r\n");
                int filledFieldCount = 0;
                int unfilledFieldCount = 0;
                String unfilledFields = "";
                String unfilledFieldTypes = "";
                // Fields with a value count as filled, and each unfilled field adds its hint and
                // type to comma lists. For example, hints Name and City with only Name filled give
                // 1 filled, 1 unfilled and "City, ".
                for (int j = 0; j < formToShow.getFields().size(); j++) {
                    FormFields completeFormFields = formToShow.getFields().get(j);
                    FormFields unfilledFormField = formToShow.getFields().get(j);
                    if (completeFormFields != null) {
                        if (completeFormFields.getValue() != null) {
                            filledFieldCount = filledFieldCount + 1;
                        } else {
                            if (formToShow.getFields().get(j) != null) {
                                unfilledFields += unfilledFormField.getHint() + ", ";
                                unfilledFieldTypes += unfilledFormField.getType() + ", ";
                                unfilledFieldCount = unfilledFieldCount + 1;
                            }
                        }
                    }
                }

                Analytics.Builder formDataEnteredAnalyticsBuilder = Analytics.log("Form_Data_Entered").isKpi();
                for (int i = 0; i < sendForm.getFields().size(); i++) {
                    FormFields formField = sendForm.getFields().get(i);
                    if (formField != null && formField.getValue() != null) {
                        String fieldKey = formField.getKey();
                        String fieldValue = formField.getValue();
                        // For saved addresses the message keeps only the text before the first
                        // tab, while analytics still gets the full value.
                        if (formField.getType().equals("savedaddress")) {
                            fieldValue = formField.getValue().split("\t")[0];
                        }
                        appendingFormDetails = appendingFormDetails.concat(StringUtils.removeReservedChars(fieldKey) + ": " + StringUtils.removeReservedChars(fieldValue) + "\n");
                        // Analytics keys are one-based. A field without a value still logs its
                        // key, or an empty key for a null field, with an empty value_n, so the
                        // numbering follows the form.
                        formDataEnteredAnalyticsBuilder.addPair("field_" + (i+1), formField.getKey());
                        formDataEnteredAnalyticsBuilder.addPair("value_" + (i + 1), formField.getValue());
                    } else {
                        formDataEnteredAnalyticsBuilder.addPair("field_" + (i + 1), formField != null ? formField.getKey() : "");
                        formDataEnteredAnalyticsBuilder.addPair("value_" + (i + 1), "");
                    }
                }

                AnalyticsUtils.logFormFieldTypes(formToShow, chat.BUSINESS.getName(), true);
                String formPayload = appendingFormDetails;
                if (taskToBeCreated != null) {
                    Chat ch = new Chat(taskToBeCreated.getMessage(), chat.BUSINESS, ChatTable.FROM_USER);
                    ch.TASK_ID = Integer.valueOf(taskId);
                    ch.MESSAGE = ch.MESSAGE + "{task}";
                }
                // A payload of only whitespace sends nothing, deletes nothing and logs neither
                // event.
                if (!formPayload.trim().equals("")) {
                    if (formPayload.endsWith("\n")) {
                        // Drops the last newline; for example, "Title\r\nName: Ann\n" becomes
                        // "Title\r\nName: Ann".
                        formPayload = formPayload.substring(0, formPayload.lastIndexOf("\n"));
                    }
                    Chat formChat = new Chat(formPayload, chat.BUSINESS, ChatTable.FROM_USER);
                    formChat.setForm(true);
                    // The new form chat is sent before the original form message row is deleted
                    // and ChatService is told of the removal.
                    ChatService.sendMessage(formChat);
                    ChatTable.deleteRow(chat.id);
                    ChatService.onDelete(chat);

                    // Fields_Count counts every entry, including null ones that the filled and
                    // unfilled counts skip.
                    formSubmissionAnalyticsBuilder.addPair("Fields_Count", Integer.valueOf(formToShow.getFields().size()));
                    formSubmissionAnalyticsBuilder.addPair("Fields_Filled_Count", Integer.valueOf(filledFieldCount));
                    formSubmissionAnalyticsBuilder.addPair("Fields_Unfilled_Count", Integer.valueOf(unfilledFieldCount));
                    formSubmissionAnalyticsBuilder.addPair("Field_Types_Unfilled", unfilledFieldTypes);
                    formSubmissionAnalyticsBuilder.addPair("Fields_Unfilled", unfilledFields);
                    formSubmissionAnalyticsBuilder.isKpi().send();

                    formDataEnteredAnalyticsBuilder.addPair("Channel_Name", chat.BUSINESS.getName());
                    formDataEnteredAnalyticsBuilder.addPair("Task_Name", formToShow.getTitle());
                    formDataEnteredAnalyticsBuilder.send();

                    // Empties the shared map in place, so the next bind passes an empty cache to
                    // the layout.
                    formCacheValue.clear();
                }
            }
        });
        formLayout.setMessagingPresenter(messagingPresenter);
        // The tag is the form from the last send, so on a first bind it is null.
        formLayout.setTag(formToShow);
    }

    /**
     * Stores the map by reference; it takes effect on the next setMessage and is cleared in place
     * after a send.
     */
    public void setSearchResult(ArrayMap<String, String> searchCacheValue) {
        this.formCacheValue = searchCacheValue;
    }
}
