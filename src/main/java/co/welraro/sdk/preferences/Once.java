package co.welraro.sdk.preferences;

/**
 * Use this class to save key-value pairs that are to be called
 * only once during app's lifetime.
 *
 * Note: Do not use this class for keys whose values can be
 * refreshed again. In such cases use {@link Cache} class
 */
public class Once {
    private static final String HAS_SHOWN_ASSISTANT_TOOLTIP     = "has_shown_assistant_tooltip";
    private static final String SHOWN_AUTO_MESSAGE_3_0          = "Shown_Auto_Message_3_0";
    private static final String SHOWN_BANNER_3_0 = "Shown_Banner_3_0";

    public static boolean hasShownAssistantTooltip() {
        // Defaults to true, so before any value is stored the tooltip counts as already shown.
        return Preferences.getPrefs().getBoolean(HAS_SHOWN_ASSISTANT_TOOLTIP, true);
    }

    public static void setHasShownAssistantTooltip(boolean hasShownTooltip) {
        Preferences.getPrefsEditor().putBoolean(HAS_SHOWN_ASSISTANT_TOOLTIP, hasShownTooltip).apply();
    }

    public static boolean hasShownAutoMessage3_0() {
        // Defaults to false, so the auto message counts as unshown until true is stored.
        return Preferences.getPrefs().getBoolean(SHOWN_AUTO_MESSAGE_3_0, false);
    }

    public static void setShownAutoMessage3_0(boolean hasShownAutoMessage) {
        Preferences.getPrefsEditor().putBoolean(SHOWN_AUTO_MESSAGE_3_0, hasShownAutoMessage).apply();
    }
}
