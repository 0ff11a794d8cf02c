/*
 * Single-method callback for a profile click, taking no arguments.
 */
package co.welraro.sdk.extensible;

public interface UserProfileClickListener {

    void onProfileClick();

}
