/*
 * Gives the view ids used here constant aliases. Each field is initialised from the R.id field of
 * the same name, so callers can use this class instead of R directly.
 */
package co.welraro;

/**
 * Aliases for the view id resource ids, equal to their R fields.
 */
public final class ViewIds {
    /**
     * To add an id, declare it in a layout so R.id has the field, then add a line here with the
     * same name. A name that has no R.id field will not compile.
     */
    public static final int autofill_email = R.id.autofill_email;
    public static final int btn_next = R.id.btn_next;
    public static final int btn_skip = R.id.btn_skip;
    public static final int confirm_btn = R.id.confirm_btn;
    public static final int email = R.id.email;
    public static final int fragment_container = R.id.fragment_container;
    public static final int image_tick = R.id.image_tick;
    public static final int indicator1 = R.id.indicator1;
    public static final int indicator2 = R.id.indicator2;
    public static final int indicator3 = R.id.indicator3;
    public static final int indicator4 = R.id.indicator4;
    public static final int indicator5 = R.id.indicator5;
    public static final int intro_image = R.id.intro_image;
    public static final int loading_container = R.id.loading_container;
    public static final int loading_msg = R.id.loading_msg;
    public static final int name = R.id.name;
    public static final int otpnumber_et = R.id.otpnumber_et;
    public static final int page_description = R.id.page_description;
    public static final int pager = R.id.pager;
    public static final int progress_otp = R.id.progress_otp;
    public static final int resend_btn = R.id.resend_btn;
    public static final int retry_container = R.id.retry_container;
    public static final int scroll_container = R.id.scroll_container;
    public static final int submit_btn = R.id.submit_btn;
    public static final int timer_tv = R.id.timer_tv;
    public static final int tv_title = R.id.tv_title;
}
