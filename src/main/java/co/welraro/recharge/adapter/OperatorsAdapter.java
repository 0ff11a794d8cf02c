/*
 * Shows operator names as plain one-line rows. A tap passes that row's operator, together with the
 * level last given to setSelected, to the data source's selectOperator. setOperators replaces the
 * whole list, and the level is read only when a row is tapped, so setSelected may come before or
 * after the list is set.
 */
package co.welraro.recharge.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welraro.recharge.RechargeDataSource;
import co.welraro.recharge.model.Operators;

import java.util.ArrayList;
import java.util.List;

/**
 * The operators sheet's list; a tap hands the operator and the sheet's level to the data source.
 */
public class OperatorsAdapter extends RecyclerView.Adapter<OperatorsAdapter.OperatorHolder> {

    private final RechargeDataSource dataSource;
    private List<Operators> operators = new ArrayList<>();
    /**
     * Stays 0, the mobile level, until setSelected is called.
     */
    private int level;

    public OperatorsAdapter(RechargeDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Keeps the list it is given, not a copy; it must not be null, because getItemCount reads its
     * size.
     */
    public void setOperators(List<Operators> operators) {
        this.operators = operators;
        notifyDataSetChanged();
    }

    public void setSelected(int level) {
        this.level = level;
    }

    @Override
    public OperatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OperatorHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(OperatorHolder holder, int position) {
        final Operators operator = operators.get(position);
        holder.name.setText(operator.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the level at tap time, not at bind time, so a later setSelected also
                // changes rows already shown.
                dataSource.selectOperator(operator, level);
            }
        });
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    static class OperatorHolder extends RecyclerView.ViewHolder {
        final TextView name;

        OperatorHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
