/*
 * Shows a form inside the chat and, when it is submitted, turns the entered values into a text
 * message from the user. bind hands the chat model and search results to FormLayout, asks it to
 * load the form, and registers a callback. When the callback receives the form, it builds the
 * message, sends it, removes the form chat locally and from BusinessStatus, logs analytics events,
 * and clears the search results. setSearchResult should be called before bind, because bind passes
 * the current map on.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.cache.TaskDao;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.form.FormCallback;
import ai.welraro.android.sdk.form.FormLayout;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.messaging.BusinessStatus;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.MessagingPresenter;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormViewHolder extends MessageBubbleViewHolder {
    /**
     * Given from outside and shared with FormLayout. Cleared after a form is sent.
     */
    androidx.collection.ArrayMap<String, String> searchResult;
    /**
     * Set by the load callback. bind tags the layout with whatever value it holds when bind runs,
     * which may come from an earlier load.
     */
    Form form;
    FormLayout formLayout;
    MessagingPresenter.View presenter;

    public FormViewHolder(View view, MessagingPresenter.View presenter) {
        super(view);
        formLayout = (FormLayout) view.findViewById(IdRes.form);
        this.presenter = presenter;
    }

    @Override
    public void bind(final Chat chat) {
        final ChatModel chatModel = chat.getChatModel();
        updateFeedback(chatModel);
        final List smartActionParams = chat.getNonHslSmartActionParams();
        int formId = chatModel.getFormId();
        formLayout.setChatModel(chatModel);
        formLayout.setSearchResult(searchResult);
        formLayout.getFormById(formId, true);
        formLayout.setParentViewHolder(this);

        formLayout.setOnSendListener(new FormCallback() {
            @Override
            public void onFormLoaded(final Form form) {
                FormViewHolder.this.form = form;
                FormModel model = FormViewHolder.this.form.getModel();
                String formText = "";
                formText = formText.concat(model.getTitle() + "\r\n");
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Channel_Name", chatModel.getBusinessName());
                // The third smart action parameter, when present, is the id of the task the form belongs to
                if (smartActionParams.size() == 3) {
                    String taskId = (String) smartActionParams.get(2);
                    eventProperties.put("Task_Name",
                            TaskDao.getInstance().getTask(Integer.parseInt(taskId)).getQuestion());
                } else {
                    eventProperties.put("Task_Name", model.getTitle());
                }
                StringBuilder fieldHints = new StringBuilder();
                StringBuilder fieldTypes = new StringBuilder();
                // type starts at 1, so the unfilled count reported later is type - 1. For example,
                // three fields with one filled and two unfilled with models give type 3, so the
                // count is 2.
                int type = 1, submittedCount = 0;
                for (int i = 0; i < FormViewHolder.this.form.getFields().size(); i++) {
                    FormField field = FormViewHolder.this.form.getFields().get(i);
                    // A field counts as unfilled when its value is null. Its hint and type are
                    // collected only if it has a model. Both lists keep a trailing ", ".
                    if (field == null || field.getValue() == null) {
                        FormFieldModel formFieldModel = FormViewHolder.this.form.getFields().get(i).getModel();
                        if (formFieldModel != null) {
                            fieldHints.append(formFieldModel.getHint());
                            fieldHints.append(", ");
                            fieldTypes.append(formFieldModel.getType());
                            fieldTypes.append(", ");
                            type++;
                        }
                    } else {
                        submittedCount++;
                    }
                }
                // Analytics keys are 1-based: field_N holds the field key and value_N holds the
                // entered value, or "" if unfilled.
                Map fieldType = new HashMap<>();
                for (int i = 0; i < form.getFields().size(); i++) {
                    String typeKey =  "field_"  +(i+1), valueKey =  "value_" +(i+1);
                    FormField field = form.getFields().get(i);
                    FormFieldModel formFieldModel = field.getModel();
                    if (field == null || field.getValue() == null) {
                        fieldType.put(typeKey, formFieldModel.getKey());
                        fieldType.put(valueKey, "");
                    }
                    else {
                        String formFieldValue = formFieldModel.getKey();
                        String value = field.getValue();
                        // For saved addresses, only the text before the first tab goes into the
                        // message. The analytics map still gets the full value.
                        if(formFieldModel.getType().equals("savedaddress")){
                            value = field.getValue().split("\t")[0];
                        }
                        // Reserved characters are removed from both key and value before they go
                        // into the message text.
                        formText = formText.concat(
                                StringUtils.removeReservedChars(formFieldValue) + ": " +
                                        StringUtils.removeReservedChars(value) + "\n");

                        fieldType.put(typeKey,formFieldModel.getKey());
                        fieldType.put(valueKey,field.getValue());
                    }
                }
                AnalyticUtils.logFormFieldTypes(FormViewHolder.this.form,chatModel.getBusinessName(),true);
                // The title always comes first, so the message is only skipped when the title is
                // blank and no field is filled.
                if (!formText.trim().equals("")) {
                    if (formText.endsWith("\n")) {
                        formText = formText.substring(0, formText.lastIndexOf("\n"));
                    }
                    // The message carries the same business name, via name and id as the form's
                    // chat, and is marked as a form message.
                    ChatModel userMessageModel = ChatModel.createForUserMsg(formText, ChatModel.ChatType.TEXT, chatModel.getBusinessName(), chatModel.getBusinessViaName(), chatModel.getBusinessId());
                    userMessageModel.setGogoMessageType(Constants.FORM_MESSAGE_TYPE);
                    ChatService.sendMessage(new Chat(userMessageModel));
                    // The form chat is removed locally and from BusinessStatus after sending, so
                    // the form is not shown again.
                    ChatManager.getInstance().deleteChatLocally(chat);
                    BusinessStatus.removeChat(chat);

                    eventProperties.put("Fields_Count", form.getFields().size());
                    eventProperties.put("Fields_Filled_Count", submittedCount);
                    eventProperties.put("Fields_Unfilled_Count", type - 1);
                    eventProperties.put("Field_Types_Unfilled", fieldTypes.toString());
                    eventProperties.put("Fields_Unfilled", fieldHints.toString());
                    AnalyticsManager.sendEvent("Form_Submitted", eventProperties);

                    fieldType.put("Channel_Name", chatModel.getBusinessName());
                    fieldType.put("Task_Name", model.getTitle());
                    AnalyticsManager.sendEvent("Form_Data_Entered", fieldType);

                    searchResult.clear();
                }
            }
        });
        formLayout.setMessagingView(presenter);
        formLayout.setTag(form);
    }

    public void setSearchResult(androidx.collection.ArrayMap<String, String> currentSearch) {
        searchResult = currentSearch;
    }
}
