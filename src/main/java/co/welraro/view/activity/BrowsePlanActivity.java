/*
 * Shows the recharge plans for one operator and circle, grouped into tabs. onCreate reads the
 * operator and circle ids from the "data" bundle and fetches plans through PlansService when a
 * network is available. Each unexpired plan goes to addPlan, which files it into one of seven
 * public category lists and keeps them sorted. The ViewPager adapter is built with this activity
 * only after every plan is filed, so the lists are complete before setAdapter runs. When a plan is
 * picked, returnPlanResult sends its details back to the caller as the activity result and closes
 * the screen.
 */
package co.welraro.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.welraro.R;
import co.welraro.controller.PlansService;
import co.welraro.util.PlanAmountComparator;
import co.welraro.sdk.base.WelraroActivity;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.model.payment.Plans;
import co.welraro.sdk.utils.UIUtils;
import co.welraro.view.adapter.PlansPagerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BrowsePlanActivity extends WelraroActivity {

    private static final String TAG = BrowsePlanActivity.class.getSimpleName();

    /**
     * Category lists filled by addPlan. They are public so code holding this activity, such as the
     * pager adapter it is passed to, can read them. They start empty and are never cleared here.
     */
    public List<Plans> topupPlans = new ArrayList<>();
    public List<Plans> fullTalktimePlans = new ArrayList<>();
    public List<Plans> roamingPlans = new ArrayList<>();
    public List<Plans> threeGPlans = new ArrayList<>();
    public List<Plans> twoGPlans = new ArrayList<>();
    public List<Plans> smsPlans = new ArrayList<>();
    public List<Plans> specialPlans = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int operatorId;
    private int circleId;
    private String operatorTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_browse_plan);

        Bundle data = getIntent().getBundleExtra("data");
        // If the key is absent, either id defaults to -1.
        operatorId = data.getInt("operator_id", -1);
        circleId = data.getInt("circle_id", -1);
        operatorTitle = data.getString("operator_title");

        // This must follow setContentView, because the toolbar is looked up in the inflated
        // layout.
        setupToolbar(operatorTitle + " Plans");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        final TextView noPlansMsg = (TextView) findViewById(R.id.no_plans_msg);

        if (Functions.isNetworkAvailable(this)) {
            final ProgressDialog progressDialog = UIUtils.showProgressDialog(this, "Getting plans...");
            new PlansService().fetchPlans(operatorId, circleId, 0, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    JsonObject result = (JsonObject) o;
                    JsonElement header = result.get("header");
                    // A header status of 1 is the only value treated as success; any other status
                    // goes to the no-plans message, even when a body is present.
                    if (header.getAsJsonObject().get("status").getAsInt() == 1) {
                        JsonElement body = result.get("body");
                        JsonArray planList = body.getAsJsonObject().get("planList").getAsJsonArray();
                        for (int i = 0; i < planList.size(); i++) {
                            JsonObject plan = planList.get(i).getAsJsonObject();
                            Plans planObj = new Plans(plan);
                            // Expired plans are dropped before filing, so a response whose plans
                            // have all expired still shows the tabs, with every list empty.
                            if (!planObj.isExpired()) {
                                addPlan(planObj);
                            }
                        }
                        // Set up the ViewPager with the sections adapter.
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        noPlansMsg.setVisibility(View.GONE);
                        viewPager.setAdapter(new PlansPagerAdapter(getSupportFragmentManager(), BrowsePlanActivity.this));
                        tabLayout.setupWithViewPager(viewPager);
                    } else {
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        noPlansMsg.setVisibility(View.VISIBLE);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.no_plans_found_msg_part1));
                        // The span covers only the first message part because it is set before the
                        // append, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text at normal
                        // size.
                        stringBuilder.setSpan(new RelativeSizeSpan(2), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.append("\n\n").append(getString(R.string.no_plans_found_msg_part2));
                        noPlansMsg.setText(stringBuilder);
                    }

                    // Dismissed on both success paths and on failure. A failure shows the network
                    // error message.
                    progressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    progressDialog.dismiss();
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    // This is the same error view shown when no network is available at start.
                    findViewById(R.id.network_error_msg).setVisibility(View.VISIBLE);
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.network_error_msg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's up arrow acts as back; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Files a plan by its category string; a category matching none of the seven cases is ignored.
     * Every call re-sorts all seven lists and removes duplicate roaming amounts, so filing n plans
     * runs the sorts n times.
     */
    public void addPlan(Plans plan) {
        switch (plan.getCategory()) {
            case "2G":
                twoGPlans.add(plan);
                break;
            case "3G":
                threeGPlans.add(plan);
                break;
            case "Topup":
                topupPlans.add(plan);
                break;
            case "Full Talktime":
                fullTalktimePlans.add(plan);
                break;
            case "Roaming":
                roamingPlans.add(plan);
                break;
            case "SMS":
                smsPlans.add(plan);
                break;
            case "Special":
                specialPlans.add(plan);
                break;
        }

        Collections.sort(threeGPlans, new PlanAmountComparator());
        Collections.sort(twoGPlans, new PlanAmountComparator());
        Collections.sort(fullTalktimePlans, new PlanAmountComparator());
        Collections.sort(roamingPlans, new PlanAmountComparator());
        Collections.sort(topupPlans, new PlanAmountComparator());
        Collections.sort(smsPlans, new PlanAmountComparator());
        Collections.sort(specialPlans, new PlanAmountComparator());

        // This depends on the sort above: only neighbouring roaming plans are compared, so equal
        // amounts are removed only when the comparator places them next to each other.
        removeDuplicateRoamingAmounts();
    }

    /**
     * Packs the chosen plan into the result intent with RESULT_OK and finishes. The operator title
     * and id come from this activity's fields, while circleId here is the parameter, not the field
     * read in onCreate.
     */
    public void returnPlanResult(int planId, String planCategory, int categoryId, int circleId, String circle, int validity, int amount, String planName) {
        Intent i = new Intent();
        i.putExtra("amount", amount);
        i.putExtra("plan_category", planCategory);
        i.putExtra("plan_name", planName);
        i.putExtra("validity", validity);
        i.putExtra("circle", circle);
        i.putExtra("circleId", circleId);
        i.putExtra("planId", planId);
        i.putExtra("categoryId", categoryId);
        i.putExtra("operator_title", operatorTitle);
        i.putExtra("operatorId", operatorId);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Keeps the first plan of each run of equal amounts. Example: for amounts 10, 10, 20, at i=1
     * the second 10 is removed and i steps back to 0; the loop raises it to 1, and 10 against 20
     * differs, leaving 10, 20. Stepping i back is needed because a removal shifts the next plan
     * into index i.
     */
    private void removeDuplicateRoamingAmounts() {
        for (int i = 1; i < roamingPlans.size(); i++) {
            if (roamingPlans.get(i - 1).getAmount() == roamingPlans.get(i).getAmount()) {
                roamingPlans.remove(i);
                i--;
            }
        }
    }
}
