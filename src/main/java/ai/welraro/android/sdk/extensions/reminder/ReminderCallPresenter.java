/*
 * Drives a reminder call screen. It fills the CallView from a Reminder and tracks speaker,
 * microphone, call duration and audio completion. Each outcome (received, dismissed, missed,
 * snoozed, completed) is reported as a reminder_set analytics event carrying that state. Snooze
 * choices come from the reminder's comma-separated minute list, and a chosen index maps back into
 * that list. After destroy the view reference is null, and the methods that check view for null
 * then do nothing.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReminderCallPresenter implements ReminderCallContract {

    private Reminder reminder;
    private CallView view;
    private String cancelLabel;
    private String messageFormat;
    private boolean speakerOn;
    private boolean microphoneOn;
    private String errorState;
    private boolean audioCompleted;
    /**
     * -1 until startTimer sets it to 0; after that tickTimer counts seconds. The value is logged
     * as is, so a call that never started reports -1.
     */
    private int callDuration;
    /**
     * Filled only by showSnoozeOptions, and snoozeAt indexes into it, so the options must be shown
     * before a snooze choice arrives.
     */
    private String[] snoozeOptions;
    private String timerFormat;

    ReminderCallPresenter(CallView view, Reminder reminder, String businessName, String cancelLabel, String messageFormat) {
        this.reminder = reminder;
        this.view = view;
        this.cancelLabel = cancelLabel;
        this.messageFormat = messageFormat;
        if (reminder != null) {
            view.showImage(reminder.getDisplayImageUrl());
            view.setHeader(businessName, reminder.getDisplayTitle(), reminder.getDisplaySubtitle());
        } else {
            // With no reminder the call is dismissed at once. logCallEvent returns early because
            // reminder is null, so only the controls are hidden.
            dismissCall();
        }
        speakerOn = false;
        microphoneOn = false;
        // "-1" is the error value logged when setErrorState was never called.
        errorState = "-1";
        audioCompleted = false;
        callDuration = -1;
    }

    private void hideCallControls() {
        view.showCallStarted();
        view.hideControls();
    }

    @Override
    public void dismissCall() {
        logCallEvent("call_dismissed");
        hideCallControls();
    }

    @Override
    public void startTimer(String format) {
        view.showCallStarted();
        timerFormat = format;
        callDuration = 0;
        view.showCallEnded();
    }

    @Override
    public void onNoAnswer() {
        logCallEvent("call_no-answer");
        if (view != null) {
            view.showError("Call missed");
            hideCallControls();
        }
    }

    @Override
    public void snoozeAt(int selectedPos) {
        if (view != null) {
            // selectedPos indexes the split list directly. This works because the formatted
            // options are added in the same order, and the cancel row, always last, goes to
            // onCancelSelected instead. Example: options "5, 10" with position 1 yields " 10",
            // which trims to 10.
            int snoozeMins = Integer.parseInt(snoozeOptions[selectedPos].trim());
            view.snoozeReminder(snoozeMins, reminder.getId());
        }
    }

    @Override
    public void setErrorState(String s) {
        errorState = s;
    }

    @Override
    public void showSnoozeOptions() {
        String options = reminder.getSnoozeOptions();
        List<String> formattedOptions = new ArrayList<>();
        if (ValidationUtils.notNullNonEmpty(options)) {
            snoozeOptions = options.split(",");
            for (String option : snoozeOptions) {
                formattedOptions.add(String.format("Call me after %s minutes", option));
            }
        }

        // The cancel label is appended last, so OptionsAdapter treats the final row as cancel.
        if (reminder.shouldAllowCancel()) {
            formattedOptions.add(cancelLabel);
        }

        view.showOptions(formattedOptions, reminder.shouldAllowCancel());
    }

    void logCallEvent(String status) {
        if (reminder == null) return;
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("purpose", reminder.getType());
        eventData.put("reminder_status", status);
        eventData.put("call_duration", callDuration);
        eventData.put("audio_completed", audioCompleted);
        eventData.put("is_recurring", reminder.isDailyRecurring());
        eventData.put("is_time_recurring", reminder.isHourlyRecurring());
        String recurrenceRule = reminder.getReadableCronPattern();
        // A missing or empty readable pattern is sent as "-1".
        eventData.put("recurrence_message", !ValidationUtils.notNullNonEmpty(recurrenceRule) ? "-1" : recurrenceRule);
        eventData.put("offline_call", true);
        eventData.put("error_state", errorState);
        AnalyticsManager.sendEvent("reminder_set", eventData);
    }

    @Override
    public void onCallCompleted() {
        logCallEvent("call_completed");
        if (view != null) {
            view.showCallCompleted();
            view.hideControls();
        }
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public void sendReminderMessage() {
        Business business = DataHelper.getBusiness(reminder.getBusinessViaName());
        // messageFormat receives the title, id and type in that order.
        String message = String.format(Locale.ENGLISH, messageFormat, reminder.getDisplayTitle(), reminder.getId(), reminder.getType());
        ChatModel chatModel = ChatModel.createForUserMsg(message, ChatModel.ChatType.TEXT, business);
        ChatService.sendMessage(new Chat(chatModel));
        hideCallControls();
    }

    @Override
    public void showCancelled() {
        if (view != null) {
            view.finishCall();
        }
    }

    @Override
    public void tickTimer() {
        if (view != null) {
            callDuration++;
            // Example: at 75 seconds the format gets 1 and 15.
            String timerText = String.format(timerFormat, callDuration / 60, callDuration % 60);
            view.updateTimer(timerText);
        }
    }

    @Override
    public void toggleSpeaker() {
        speakerOn = !speakerOn;
        view.setSpeakerOn(speakerOn);
    }

    @Override
    public void toggleMicrophone() {
        microphoneOn = !microphoneOn;
        view.setMicrophoneOn(microphoneOn);
    }

    @Override
    public void markAudioCompleted() {
        audioCompleted = true;
    }

    @Override
    public void onSnoozed() {
        logCallEvent("call_snoozed");
        hideCallControls();
    }

    @Override
    public void resume() {
        // Each resume shows the call again and logs call_received again.
        if (reminder != null) {
            view.showReminderCall();
            logCallEvent("call_received");
        }
    }
}
