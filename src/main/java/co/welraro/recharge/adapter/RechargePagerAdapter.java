/*
 * Supplies the recharge screen's three pages, each a ServicePage that gets its type from its
 * position. It keeps each page as it is instantiated so the screen can reach it through
 * getOperatorSelectListener. A page's operator row asks the hosting activity, cast to
 * RechargeView, to show the operators sheet for that type. The chosen operator and its fields come
 * back to the page through onOperatorSelected.
 */
package co.welraro.recharge.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.welraro.R;
import co.welraro.payment.Transaction;
import co.welraro.recharge.RechargeDataSource;
import co.welraro.recharge.ServiceFormFieldView;
import co.welraro.recharge.model.OperatorField;
import co.welraro.recharge.model.Operators;
import co.welraro.view.activity.RechargeActivity;

import java.util.List;

/**
 * The recharge screen's three pages, mobile, DTH and electricity, in the order of its tabs.
 */
public class RechargePagerAdapter extends FragmentPagerAdapter {

    /**
     * Position, tab and service type share one number: 0 mobile, 1 DTH, 2 electricity.
     */
    private static final int[] TITLES = {R.string.recharge, R.string.dth, R.string.electricity};

    private final Context context;
    /**
     * Filled only in instantiateItem, so an entry stays null until the pager has created or
     * restored that page.
     */
    private final ServicePage[] pages = new ServicePage[TITLES.length];
    private Transaction transaction;
    private int taskId = -1;
    private int tab;

    public RechargePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Stored for the repeat of a transaction from its detail or task; the pages written here don't
     * repeat one.
     */
    public void setData(Transaction transaction, int taskId, int tab) {
        this.transaction = transaction;
        this.taskId = taskId;
        this.tab = tab;
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the page's type argument, which its operator row later passes to
        // showOperatorsSheet.
        return ServicePage.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager restored is returned here instead of a new getItem one.
        pages[position] = (ServicePage) super.instantiateItem(container, position);
        return pages[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    /**
     * Returns null for a page not yet instantiated, so the caller must check before calling
     * onOperatorSelected.
     */
    public RechargeActivity.OperatorSelectListener getOperatorSelectListener(int position) {
        return pages[position];
    }

    /**
     * One service: a tap on the operator row opens the screen's operators sheet for this type, and
     * the picked operator's form fields are shown below it.
     */
    public static class ServicePage extends Fragment implements RechargeActivity.OperatorSelectListener {

        private TextView operatorName;
        private LinearLayout fieldsLayout;

        /**
         * Keeping the type in the fragment arguments lets it survive the page being recreated from
         * saved state.
         */
        static ServicePage newInstance(int type) {
            Bundle args = new Bundle();
            args.putInt("type", type);
            ServicePage page = new ServicePage();
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.recharge_service_page, container, false);
            operatorName = (TextView) view.findViewById(R.id.operator_name);
            fieldsLayout = (LinearLayout) view.findViewById(R.id.operator_fields);
            // Passes a null list and this page's type; the cast requires the hosting activity to
            // implement RechargeView.
            operatorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RechargeDataSource.RechargeView) getActivity()).showOperatorsSheet(null, getArguments().getInt("type"));
                }
            });
            return view;
        }

        @Override
        public void onOperatorSelected(Operators operator, List<OperatorField> operatorFields) {
            // Uses the views found in onCreateView, so it must only be called after the view
            // exists.
            operatorName.setText(operator.getName());
            // Clears the fields of any earlier operator first; a null field list leaves only the
            // new name shown.
            fieldsLayout.removeAllViews();
            if (operatorFields != null) {
                for (OperatorField field : operatorFields) {
                    // Inflates each field with the container for its layout params but unattached,
                    // then adds it explicitly.
                    ServiceFormFieldView fieldView = (ServiceFormFieldView) LayoutInflater.from(getContext())
                            .inflate(R.layout.recharge_service_field, fieldsLayout, false);
                    fieldView.setOperatorField(field);
                    fieldsLayout.addView(fieldView);
                }
            }
        }
    }
}
