/*
 * Builds, once when the class loads, a table indexed by Actionable.Uri ordinal that turns each
 * constant into a small fixed case number for switch code.
 */
package co.welraro.messaging;

import ai.welraro.android.sdk.data.api.hsl.Actionable;

// Maps Actionable.Uri constants to the case indices used by switch statements.
public final class ActionableUriSwitchMap {
    /**
     * Sized to the whole enum so any constant's ordinal is a valid index; constants not assigned
     * below keep the default 0, which matches no case.
     */
    public static final int[] $SwitchMap$ai$welraro$android$sdk$data$api$hsl$Actionable$Uri = new int[Actionable.Uri.values().length];

    static {
        $SwitchMap$ai$welraro$android$sdk$data$api$hsl$Actionable$Uri[Actionable.Uri.PROFILE.ordinal()] = 1;
        $SwitchMap$ai$welraro$android$sdk$data$api$hsl$Actionable$Uri[Actionable.Uri.TRANSACTION_HISTORY.ordinal()] = 2;
        $SwitchMap$ai$welraro$android$sdk$data$api$hsl$Actionable$Uri[Actionable.Uri.SAVED_ADDRESSES.ordinal()] = 3;
    }
}
