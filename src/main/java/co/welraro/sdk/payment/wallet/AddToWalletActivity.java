/*
 * Shows the wallet screen as two pager tabs, adding money and transaction history, with toolbar
 * back navigation. A deep link whose host is wallet_history opens straight on the history tab. Any
 * activity result of RESULT_OK closes the screen. notifyWalletAmountChanged makes the pager ask
 * each held fragment for its position, and the adapter uses that call to refresh the add-money
 * balance in place.
 */
package co.welraro.sdk.payment.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.utils.UIUtils;

public class AddToWalletActivity extends WelraroActivity {

  private static final int TAB_POSITION_ADD_TO_WALLET = 0;
  private static final int TAB_POSITION_HISTORY = 1;
  private static final int TABS_COUNT = 2;

  public static void launch(WelraroActivity activity) {
    activity.startActivity(new Intent(activity, AddToWalletActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, this);
    setContentView(R.layout.activity_add_money_wallet);

    ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    viewPager.setAdapter(new AddMoneyPageAdapter(getSupportFragmentManager()));
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(
          int position,
          float positionOffset,
          int positionOffsetPixels
      ) {
      }

      @Override
      public void onPageSelected(int position) {
        if (position == TAB_POSITION_HISTORY) {
          // Hides the keyboard when the history tab is selected, passing the toolbar as the view
          // to hide it from.
          UIUtils.hideKeyBoard(toolbar);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
    tabs.setupWithViewPager(viewPager);

    Uri uri = getIntent().getData();
    // The lowercased host must match wallet_history exactly, since matches tests the whole string;
    // false jumps to the tab without the scroll animation.
    if (uri != null && uri.getHost() != null && uri.getHost().toLowerCase().matches("wallet_history")) {
      viewPager.setCurrentItem(TAB_POSITION_HISTORY, false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed;
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      consumed = true;
    } else {
      consumed = super.onOptionsItemSelected(item);
    }

    return consumed;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result of RESULT_OK closes the screen, whatever the request code.
    if (resultCode == Activity.RESULT_OK) {
      finish();
    }
  }

  /**
   * Makes the adapter call getItemPosition for each fragment it holds.
   */
  public void notifyWalletAmountChanged() {
    ((ViewPager) findViewById(R.id.view_pager)).getAdapter().notifyDataSetChanged();
  }

  private class AddMoneyPageAdapter extends FragmentStatePagerAdapter {

    AddMoneyPageAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case TAB_POSITION_ADD_TO_WALLET:
          return AddMoneyWalletFragment.createInstance();

        case TAB_POSITION_HISTORY:
        // Any position other than 0 yields history; TABS_COUNT keeps positions to 0 and 1, and
        // getPageTitle likewise gives every non-zero position the history title.
        default:
          return WalletHistoryFragment.createInstance();
      }
    }

    @Override
    public int getCount() {
      return TABS_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return position == TAB_POSITION_ADD_TO_WALLET
          ? getString(R.string.add_money_text)
          : getString(R.string.history);
    }

    @Override
    public int getItemPosition(Object object) {
      // Refreshes the add-money balance as a side effect, then returns the default
      // POSITION_UNCHANGED so no fragment is destroyed or recreated.
      if (object instanceof AddMoneyWalletFragment) {
        ((AddMoneyWalletFragment) object).updateWalletAmount();
      }

      return super.getItemPosition(object);
    }
  }
}
