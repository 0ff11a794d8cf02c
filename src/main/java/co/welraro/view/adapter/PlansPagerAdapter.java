/*
 * Builds a pager of plan lists from the category lists that BrowsePlanActivity holds as fields.
 * The constructor keeps, in CATEGORIES order, only the names whose list is non-empty, so the tabs
 * are fixed when the adapter is built, and the activity's lists must already be filled by then.
 * Each page is a PlansFragment that carries only its category name and looks its list up again
 * through plansOf once its host activity exists. Tapping a row passes that plan's fields to the
 * activity's returnPlanResult.
 */
package co.welraro.view.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;

import co.welraro.sdk.model.payment.Plans;
import co.welraro.view.activity.BrowsePlanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per plan category that has plans, each listing BrowsePlanActivity's plans of that
 * category; a tap returns the plan to the activity's caller.
 */
public class PlansPagerAdapter extends FragmentPagerAdapter {

    /**
     * Sets the tab order and the names plansOf understands.
     */
    private static final String[] CATEGORIES = {"Topup", "Full Talktime", "3G", "2G", "Roaming", "SMS", "Special"};

    private final List<String> categories = new ArrayList<>();

    public PlansPagerAdapter(FragmentManager fm, BrowsePlanActivity activity) {
        super(fm);
        for (String category : CATEGORIES) {
            if (!plansOf(activity, category).isEmpty()) {
                categories.add(category);
            }
        }
    }

    /**
     * Any name without its own case, "Special" included, returns specialPlans. A null list would
     * throw at the constructor's isEmpty call.
     */
    static List<Plans> plansOf(BrowsePlanActivity activity, String category) {
        switch (category) {
            case "Topup":
                return activity.topupPlans;
            case "Full Talktime":
                return activity.fullTalktimePlans;
            case "3G":
                return activity.threeGPlans;
            case "2G":
                return activity.twoGPlans;
            case "Roaming":
                return activity.roamingPlans;
            case "SMS":
                return activity.smsPlans;
            default:
                return activity.specialPlans;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes the filtered names: with only 3G and SMS non-empty, position 1 gives
        // SMS.
        return PlansFragment.newInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

    public static class PlansFragment extends ListFragment {

        private List<Plans> plans;

        /**
         * Only the name goes into the arguments, so a fragment recreated by the system can find
         * its list again from the activity.
         */
        static PlansFragment newInstance(String category) {
            Bundle args = new Bundle();
            args.putString("category", category);
            PlansFragment fragment = new PlansFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Needs a BrowsePlanActivity host; any other activity makes this cast throw.
            plans = plansOf((BrowsePlanActivity) getActivity(), getArguments().getString("category"));
            List<String> rows = new ArrayList<>(plans.size());
            for (Plans plan : plans) {
                // A plan of amount 199 with validity 28 reads "Rs 199  <name> (28 days)", with two
                // spaces after the amount.
                rows.add("Rs " + plan.getAmount() + "  " + plan.getPlanName() + " (" + plan.getValidity() + " days)");
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The rows were built from plans in the same order, so the row position is the plan's
            // index.
            Plans plan = plans.get(position);
            ((BrowsePlanActivity) getActivity()).returnPlanResult(plan.getPlanId(), plan.getCategory(), plan.getCategoryId(),
                    plan.getCircleId(), plan.getCircle(), plan.getValidity(), plan.getAmount(), plan.getPlanName());
        }
    }
}
