/*
 * Runs an onboarding ViewPager whose captions, dot indicators and buttons follow the selected
 * page, and moves on to OTP sign-in at the end. onCreate attaches the shared
 * OnboardingPagerAdapter, loads the title and subtitle arrays, and registers a page listener that
 * swaps captions and dots by position. On the last page, the next arrow, the dots and the
 * get-started button give way to the login container. Both get-started and login open OTPActivity
 * and finish this screen.
 */
package co.welraro.signup.clj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.welraro.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.signup.clj.CLJActivity.OnboardingPagerAdapter;
import co.welraro.signup.otp.OTPActivity;

import in.raveesh.customtype.TextView;
import in.raveesh.proteus.ImageView;

public class UserInterestCLJActivity extends WelraroActivity {

    /**
     * Holds one ImageView child per page, looked up by page index, so it needs at least as many
     * children as the adapter has pages.
     */
    LinearLayout indicators;
    TextView getStartedButton;
    FrameLayout loginContainer;
    ImageView nextButton;
    TextView captionView;
    TextView captionTitleView;
    /**
     * Indexed by page position, so each array needs at least as many entries as the adapter has
     * pages.
     */
    String[] titles;
    String[] subtitles;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInterestCLJActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_user_interest_clj);
        Preferences.setShowInboxExperiment(true);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        indicators = (LinearLayout) findViewById(R.id.indicators);
        getStartedButton = (TextView) findViewById(R.id.getStarted);
        loginContainer = (FrameLayout) findViewById(R.id.login);
        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with animation; the button is hidden on the last page.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTPActivity.start(UserInterestCLJActivity.this);
                // Finishing removes onboarding from the back stack, so pressing Back in OTP does
                // not return here.
                UserInterestCLJActivity.this.finish();
            }
        });
        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTPActivity.start(UserInterestCLJActivity.this);
                UserInterestCLJActivity.this.finish();
            }
        });

        captionView = (TextView) findViewById(R.id.caption);
        captionTitleView = (TextView) findViewById(R.id.captionTitle);
        titles = getResources().getStringArray(R.array.user_interest_clj_title);
        subtitles = getResources().getStringArray(R.array.user_interest_clj_subtitle);
        // The first caption is set by hand because the listener is registered only after the
        // adapter has already shown page 0.
        captionView.setText(subtitles[0]);
        captionTitleView.setText(titles[0]);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected index so its dot can be switched back to inactive; it
            // starts at 0 to match the first page.
            int previousPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                captionView.setText(subtitles[position]);
                captionTitleView.setText(titles[position]);
                if (position == pagerAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.GONE);
                    loginContainer.setVisibility(View.VISIBLE);
                    indicators.setVisibility(View.GONE);
                    getStartedButton.setVisibility(View.GONE);
                } else if (nextButton.getVisibility() == View.GONE) {
                    nextButton.setVisibility(View.VISIBLE);
                    loginContainer.setVisibility(View.GONE);
                    indicators.setVisibility(View.VISIBLE);
                    getStartedButton.setVisibility(View.VISIBLE);
                }
                // getChildAt returns null for an index past the indicator count, and the helper
                // would then fail on setImageResource.
                setIndicatorActive(indicators.getChildAt(position));
                setIndicatorInactive(indicators.getChildAt(previousPage));
                previousPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Casts to the proteus ImageView, so every indicator child must be that type or a
     * ClassCastException is thrown.
     */
    private void setIndicatorActive(View view) {
        ImageView indicator = (ImageView) view;
        indicator.setImageResource(R.drawable.indicator_active);
    }

    private void setIndicatorInactive(View view) {
        ImageView indicator = (ImageView) view;
        indicator.setImageResource(R.drawable.indicator_inactive);
    }
}
