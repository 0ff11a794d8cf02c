/*
 * Republishes the two R.menu resource ids under identical field names.
 */
package ai.welraro.android.sdk;

public final class MenuRes {
    public static final int menu_carousel = R.menu.menu_carousel;
    public static final int menu_messaging = R.menu.menu_messaging;
}
