/*
 * Screen contract the form presenter drives: it inflates or clears the layout, sets the header and
 * send control, adds one row per field at a given position, opens the picker dialogs and reports
 * its child count.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.data.local.models.FormField;

public interface FormView {

    void clearPreviousFields();

    void inflateView(int layout);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setSubtitleVisibility(boolean visibility);

    void setSendActive(boolean active);

    void addPickerField(int position, FormField field);

    void addMultiSelectPickerField(int position, FormField field);

    void showMultiSelectPickerDialog(int position, FormField field, boolean[] checked);

    void addMultiSelectDayPickerField(int position, FormField field);

    void showMultiSelectDayPickerDialog(int position, FormField field, boolean[] checked, DayPickerHelper dayPickerHelper);

    void addSearchField(int position, FormField field, boolean editable);

    void addTextField(int position, FormField field);

    void addDateField(int position, FormField field);

    void addDOBField(int position, FormField field);

    /**
     * startDatePosition is the row of the nearest preceding startdate field, or -1 when none came
     * before.
     */
    void addEndDateField(int position, FormField field, int startDatePosition);

    void addTimeField(int position, FormField field);

    void addSavedAddress(int position, FormField field);

    void addContactPicker(int position, FormField field);

    /**
     * showForm treats more than three children as an already built form.
     */
    int getChildCount();
}
