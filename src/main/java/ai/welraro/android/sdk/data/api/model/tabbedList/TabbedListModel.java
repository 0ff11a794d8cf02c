/*
 * Binds BaseSmartActionModel to TabbedListData, so tabbed-list actions carry tabs and actionables.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import androidx.annotation.Keep;

@Keep
public class TabbedListModel extends BaseSmartActionModel<TabbedListData> {
}
