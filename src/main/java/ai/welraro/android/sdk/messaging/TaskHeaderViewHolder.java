/*
 * Holds a RecyclerView header row. The header TextView is looked up once in the constructor, so
 * setHeaderText can update it on each bind.
 */
package ai.welraro.android.sdk.messaging;

import android.view.View;
import android.widget.TextView;

import ai.welraro.android.sdk.IdRes;

import androidx.recyclerview.widget.RecyclerView;

public class TaskHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView headerText;

    public TaskHeaderViewHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(IdRes.tv_taskbox_header);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }
}
