/*
 * Sends analytics events through AnalyticsManager.sendEvent, one function per action category.
 * Each function builds a fresh HashMap of parameters and sends it under a fixed event name, with
 * no shared mutable state. The companion also holds key and event names that these functions
 * reuse. Most members carry @JvmStatic so Java can call them as statics; trackOnboarding lacks it,
 * so Java callers reach it through Companion.
 */
package co.welraro.util

import ai.welraro.android.sdk.AnalyticsManager

class AnalyticsTracker {
    companion object {
        /*========================================================
                             //String constants
    ========================================================*/
        @JvmStatic
        val userDetailsFieldNameKey = "User_Detiails_Field_Name"
        /**
         * This is the parameter key that trackAddress uses for its field name.
         */
        @JvmStatic
        val fieldNameKey = "Field_Name"
        /**
         * trackUserTap uses this as the event name, not as a parameter value.
         */
        @JvmStatic
        val profileActivityScreen = "Profile_Activity"


        //trackPermission
        @JvmStatic
        fun trackPermission(permissionName: String, permissionActionDescription: String) {
            val params = HashMap<String, Any>()
            with(params) {
                put("Permission_Name", permissionName)
                put("Action_Description", permissionActionDescription)
            }
            AnalyticsManager.sendEvent("Permissions_Activity", params)
        }

        //trackOnboarding
        fun trackOnboarding(actionDescription: String, fieldName: String, screenName: String) {
            // "CLJ_Screen_Number" is always -1 here. The fragment's submit call also passes "-1"
            // as fieldName, which is stored under userDetailsFieldNameKey.
            val params = HashMap<String, Any>()
            with(params) {
                put("Action_Description", actionDescription)
                put("Screen_Name", screenName)
                put("CLJ_Screen_Number", -1)
                put(userDetailsFieldNameKey, fieldName)
            }
            AnalyticsManager.sendEvent("Onboarding_Activity", params)
        }

        //trackAddress
        @JvmStatic
        fun trackAddress(actionDescription: String, screenName: String, fieldName: String) {
            // The field name goes under fieldNameKey, unlike onboarding, which uses
            // userDetailsFieldNameKey.
            val params = HashMap<String, Any>()
            with(params) {
                put("Action_Description", actionDescription)
                put("Screen_Name", screenName)
                put(fieldNameKey, fieldName)
            }
            AnalyticsManager.sendEvent("Address_Activity", params)
        }

        //trackLocationUpdate
        @JvmStatic
        fun trackLocationUpdate() {
            val params = HashMap<String, Any>()
            // Only the fixed value "Automatic" is ever sent; there are no caller parameters.
            params["Method"] = "Automatic"
            AnalyticsManager.sendEvent("Location_Updated", params)
        }

        //trackUserTap
        @JvmStatic
        fun trackUserTap(propertyValue: String) {
            val params = HashMap<String, Any>()
            with(params) {
                put("User_Taps", propertyValue)
            }
            // Events are grouped under the profile screen's event name, with the tapped item as
            // the single parameter.
            AnalyticsManager.sendEvent(profileActivityScreen, params)
        }

        //trackShortcut
        @JvmStatic
        fun trackShortcut(
            actionDescription: String,
            shortcutName: String,
            shortcutChannelName: String,
            shortCutMessage: String
        ) {
            // The four arguments map one-to-one onto these keys, whose exact strings, including
            // "Channel Name" with its space, are what the event carries.
            val params = HashMap<String, Any>()
            with(params) {
                put("Action_Description", actionDescription)
                put("Name_of_Shortcut", shortcutName)
                put("Channel Name", shortcutChannelName)
                put("Message", shortCutMessage)
            }
            AnalyticsManager.sendEvent("Shortcuts_Activity", params)
        }
    }
}
