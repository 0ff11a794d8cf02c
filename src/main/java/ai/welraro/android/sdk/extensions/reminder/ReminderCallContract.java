/*
 * Declares the presenter side of a reminder call screen together with the CallView it drives. The
 * presenter receives user and timer events and pushes display state back through CallView. It also
 * gets resume and destroy calls through LifecycleAware.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.util.LifecycleAware;
import ai.welraro.android.sdk.util.ProgressView;

import java.util.List;

public interface ReminderCallContract extends LifecycleAware {

    void dismissCall();

    void startTimer(String format);

    void onNoAnswer();

    void setErrorState(String errorState);

    void snoozeAt(int selectedPos);

    void showSnoozeOptions();

    void onCallCompleted();

    void sendReminderMessage();

    void showCancelled();

    void tickTimer();

    void toggleSpeaker();

    void toggleMicrophone();

    void markAudioCompleted();

    void onSnoozed();

    interface CallView extends ProgressView {

        void showReminderCall();

        void showImage(String displayImageUrl);

        void setHeader(String businessName, String title, String subtitle);

        void showCallStarted();

        void hideControls();

        void updateTimer(String timerText);

        void setSpeakerOn(boolean on);

        void setMicrophoneOn(boolean on);

        void showCallCompleted();

        /**
         * Receives the snooze length in minutes, parsed from the reminder's options, and the
         * reminder id.
         */
        void snoozeReminder(int snoozeMin, long reminderId);

        void finishCall();

        /**
         * showCancelOption is true only when the list's last entry is the cancel label.
         */
        void showOptions(List<String> options, boolean showCancelOption);

        void showCallEnded();
    }
}
