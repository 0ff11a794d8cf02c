/*
 * Drives a FormView from a Form. showForm builds the screen and adds one view per field, and the
 * view later reports edits back by position. Each field sits at its list index plus 2, and every
 * method that takes a position maps back through that offset. Values are stored on the FormField
 * as trimmed text or null, and hasValue tracks whether any field holds one so the send control can
 * be enabled. The picker helpers convert between stored comma-separated text and the boolean
 * arrays the dialogs use. attachView has to run before showForm or any click handler, because
 * these call the view.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.cache.FormDao;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.data.local.models.ChatModel;
import ai.welraro.android.sdk.data.local.models.Form;
import ai.welraro.android.sdk.data.local.models.FormField;
import ai.welraro.android.sdk.data.local.models.FormFieldModel;
import ai.welraro.android.sdk.data.local.models.FormModel;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class FormPresenterImpl implements FormPresenter {

    private FormView view;
    private Form form;

    /**
     * True while at least one field has a non-null value; showForm and setFieldValue keep the send
     * control in step with it.
     */
    protected boolean hasValue;
    /**
     * Set once showForm adds a savedaddress row; nothing in this class resets it.
     */
    protected boolean hasSavedAddress = false;

    public FormPresenterImpl(Form form) {
        this.form = form;
    }

    // Form positions are offset by 2 from the field index
    private FormField getFormField(int position) {
        // Position 2 maps to field 0; a position below 2 or past the last field makes List.get
        // throw.
        return form.getFields().get(position - 2);
    }

    public void showForm() {
        if (view != null) {
            // A layout with more than three children is kept and only its old field rows are
            // cleared; otherwise the form layout is inflated fresh.
            if (view.getChildCount() > 3) {
                view.clearPreviousFields();
            } else {
                view.inflateView(R.layout.form);
            }
        }
        FormModel formModel = form.getModel();
        view.setTitle(formModel.getTitle());
        view.setSubtitle(formModel.getSubtitle());
        view.setSubtitleVisibility(true);

        // Recomputing first lets a form whose fields already carry values open with send enabled.
        updateHasValue();
        view.setSendActive(hasValue);

        List<FormField> formFields = form.getFields();

        // Stays -1 until a startdate field is met, so an enddate listed before any startdate is
        // linked to -1; with several startdates, each enddate gets the latest one above it.
        int startDatePosition = -1;
        for (int i = 0; i < formFields.size(); i++) {
            FormField field = formFields.get(i);
            String fieldType = field.getModel().getType();

            // Unknown types fall back to a text row, and search and searcheditable differ only in
            // the editable flag; a null type would make the String switch throw.
            switch (fieldType) {
                case "text":
                    view.addTextField(i + 2, field);
                    break;

                case "search":
                    view.addSearchField(i + 2, field, false);
                    break;

                case "searcheditable":
                    view.addSearchField(i + 2, field, true);
                    break;

                case "picker":
                    view.addPickerField(i + 2, field);
                    break;

                case "multidaypicker":
                    view.addMultiSelectDayPickerField(i + 2, field);
                    break;

                case "multiselectpicker":
                    view.addMultiSelectPickerField(i + 2, field);
                    break;

                case "startdate":
                    startDatePosition = i + 2;
                    view.addDateField(startDatePosition, field);
                    break;

                case "date":
                    view.addDateField(i + 2, field);
                    break;

                case "dob":
                    view.addDOBField(i + 2, field);
                    break;

                case "enddate":
                    view.addEndDateField(i + 2, field, startDatePosition);
                    break;

                case "time":
                    view.addTimeField(i + 2, field);
                    break;

                case "savedaddress":
                    hasSavedAddress = true;
                    view.addSavedAddress(i + 2, field);
                    break;

                case "contactpicker":
                    view.addContactPicker(i + 2, field);
                    break;

                default:
                     view.addTextField(i + 2, field);
            }

        }
    }

    public Form getForm() {
        return this.form;
    }

    public boolean isSavedAddressSet() {
        return this.hasSavedAddress;
    }

    /**
     * Returns a new list in form order, empty when no field matches.
     */
    public ArrayList<FormField> getFieldsByType(String fieldType) {
        ArrayList<FormField> fields = new ArrayList<>();
        for (FormField f : form.getFields()) {
            if (f.getModel().getType().equals(fieldType)) {
                fields.add(f);
            }
        }
        fields.trimToSize();
        return fields;
    }

    /**
     * Null entries in the field list are skipped, and the scan stops at the first non-null value.
     */
    protected void updateHasValue() {
        hasValue = false;
        for (int i = 0; i < form.getFields().size(); i++) {
            FormField field = form.getFields().get(i);
            if (field != null && field.getValue() != null) {
                hasValue = true;
                return;
            }
        }
    }

    /**
     * The dialog opens with its boxes checked from the field's stored text.
     */
    public void onMultiSelectPickerClick(int position) {
        FormField field = getFormField(position);
        boolean[] selectedItems = getSelectedOptions(field);
        view.showMultiSelectPickerDialog(position, field, selectedItems);
    }

    /**
     * Only fields typed exactly "search" count, so searcheditable fields are never returned; the
     * result is the first such field at another position, or null.
     */
    public FormField findOtherSearchField(int formItemPosition, String key) {
        List<FormField> formFields = form.getFields();
        for (int i = 0; i < formFields.size(); i++) {
            FormField field = formFields.get(i);
            String fieldType = field.getModel().getType();
            if (fieldType.equals("search")
                    && i + 2 != formItemPosition) {
                return field;
            }
        }
        return null;
    }

    /**
     * A missing, null or empty autofill entry comes back as an empty string.
     */
    private String getUserInfoValue(FormDao formDao, String key) {
        String value = formDao.getAutoFillData().get(key);
        if (!ValidationUtils.notNullNonEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Blank or whitespace-only input clears the field to null and rescans all fields, and send
     * turns off only if none still holds a value. Other input is stored trimmed, so "  42 "
     * becomes "42", and the view is called only on the change from false to true.
     */
    public void setFieldValue(int position, String value) {
        FormField field = getFormField(position);
        if (value == null || value.trim().equals("")) {
            field.setValue(null);
            updateHasValue();
            if (!hasValue && view != null) {
                view.setSendActive(false);
            }
        } else {
            field.setValue(value.trim());
            if (!hasValue) {
                hasValue = true;
                if (view != null) {
                    view.setSendActive(true);
                }
            }
        }
    }

    /**
     * With no box checked the built text is empty, which setFieldValue turns into null.
     */
    public void setMultiSelectValue(int position, boolean[] selectedItems) {
        String value = buildValueText(getFormField(position), selectedItems);
        setFieldValue(position, value);
    }

    public String getFieldValue(int position) {
        return this.form.getFields().get(position - 2).getValue();
    }

    /**
     * Returns the plain list index without the +2 offset, or -1 when no field has that type.
     */
    public int indexOfFieldType(String fieldType) {
        List<FormField> formFields = form.getFields();
        for(int i = 0; i < formFields.size(); i++) {
            FormField field = formFields.get(i);
            if(field.getModel().getType().equals(fieldType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only date, startdate, enddate and dob fields are accepted, and the exception comes before
     * anything changes; the field's own formatted date text becomes its value and is returned.
     */
    public String updateDate(int position, int year, int month, int day) throws IllegalStateException {
        FormField field = getFormField(position);
        FormFieldModel formFieldModel = field.getModel();
        if (formFieldModel.getType().equals("date") ||
                formFieldModel.getType().equals("startdate") ||
                formFieldModel.getType().equals("enddate") ||
                formFieldModel.getType().equals("dob")) {
            field.setDate(year, month, day);
        } else {
            throw new IllegalStateException("Tried to update date to a formFieldModel of type "
                    + formFieldModel.getType());
        }

        String date = field.getDateText();
        setFieldValue(position, date);
        return date;
    }

    /**
     * Same as updateDate but limited to time fields, using the field's formatted time text.
     */
    public String updateTime(int position, int hourOfDay, int minute) throws IllegalStateException {
        FormField field = getFormField(position);
        FormFieldModel formFieldModel = field.getModel();
        if (formFieldModel.getType().equals("time")) {
            field.setTime(hourOfDay, minute);
        } else {
            throw new IllegalStateException("Tried to update time to a field of type "
                    + formFieldModel.getType());
        }

        String time = field.getTimeText();
        setFieldValue(position, time);
        return time;
    }

    public void onDayPickerClick(int position, DayPickerHelper dayPickerHelper) {
        FormField field = getFormField(position);
        // The stored text is expanded through the helper's map and matched against its day values
        // to pre-check the dialog.
        boolean[] days = getDaySelections(field.getValue(), dayPickerHelper);
        view.showMultiSelectDayPickerDialog(position, field, days, dayPickerHelper);
    }

    /**
     * The returned text may be a map key instead of a day list when the selection equals one of
     * the helper's mapped values.
     */
    public String updateDayPicker(int position, boolean[] selectedItems, DayPickerHelper dayPickerHelper) {
        String value = buildDayText(dayPickerHelper, selectedItems);
        setFieldValue(position, value);
        return value;
    }

    /**
     * Each savedaddress field that has a value yields one note message through
     * ChatService.sendMessageWithoutStoring. When the value holds a tab, only its second
     * tab-separated segment is sent, so "Home\tMain St 1" sends "Main St 1".
     */
    void sendSavedAddressMessages(int pos, String userId, String chatId) {
        List<FormField> savedAddressFields =
                this.getFieldsByType("savedaddress");
        for (int i = 0; i < savedAddressFields.size(); i++) {
            FormField field = savedAddressFields.get(i);
            if (field.getValue() != null) {
                String fieldValue = field.getValue().split("\t").length > 1
                        ? field.getValue().split("\t")[1] : field.getValue();
                ChatModel model = ChatModel.createForUserMsg(
                        "User's Address: " + fieldValue + " {note}",
                        ChatModel.ChatType.TEXT,
                        userId, chatId, pos);
                model.setGogoMessageType(Constants.NOTE_MESSAGE_TYPE);
                ChatService.sendMessageWithoutStoring(
                        new Chat(model));
            }

        }
    }

    @Override
    public void attachView(FormView view) {
        this.view = view;
    }

    /**
     * @param formDao the autoFillDao holding autoFill data
     * @param fieldKey the key in the autoFill data to query from
     * @return the String value from queryKey
     */
    public String resolveUserValue(FormDao formDao, String fieldKey) {
        String value;
        // A null or empty key returns "" at once. Address, phone, email and name keys read the
        // cached user data, and any other key is looked up in the autofill data.
        if (!ValidationUtils.notNullNonEmpty(fieldKey)) {
            return "";
        }
        switch (fieldKey) {
            case "full_address":
            case "current_address":
            case "current_location":
                value = WelraroCache.INSTANCE.getCurrentUserAddress();
                break;
            case "phone":
                value = WelraroCache.INSTANCE.getUser().getPhone();
                break;
            case "email":
            case "user_email":
                value = WelraroCache.INSTANCE.getUser().getEmail();
                break;
            case "user_name":
                value = WelraroCache.INSTANCE.getUser().getFirstName();
                break;
            default:
                value = getUserInfoValue(formDao, fieldKey);
        }
        return value;
    }

    /**
     * The check array is sized by the full option list. A value equal to the model's all-selected
     * value checks every box. Otherwise the value is split on ", " and each part is matched
     * against the shorthands when available, else the full options, so options Red, Green, Blue
     * with value "Red, Blue" give true, false, true. Parts that match nothing are ignored.
     */
    private boolean[] getSelectedOptions(FormField formField) {
        String value = formField.getValue();
        FormFieldModel model = formField.getModel();
        boolean[] checks = new boolean[formField.getOptions().length];
        if (ValidationUtils.notNullNonEmpty(value)) {
            if (value.equals(model.getAllOptionsSelectedValue())) {
                Arrays.fill(checks, true);
            } else {
                String[] selectedOptions = value.split(", ");

                List<String> optionsList;
                if (formField.isShorthandsAvailable()) {
                    optionsList = Arrays.asList(formField.getOptionsShorthand());
                } else {
                    optionsList = Arrays.asList(formField.getOptions());
                }

                for (String option : selectedOptions) {
                    if (optionsList.contains(option)) {
                        checks[optionsList.indexOf(option)] = true;
                    }
                }
            }
        }
        return checks;
    }

    /**
     * If the whole value is a key of the helper's map, its mapped text is split in place of the
     * value. Each day value found among the parts sets its box, so "Mon, Wed" over day values Mon
     * to Sun checks boxes 0 and 2.
     */
    private boolean[] getDaySelections(String value, DayPickerHelper dayPickerHelper) {
        boolean[] checks = new boolean[dayPickerHelper.getDayCount()];

        if (ValidationUtils.notNullNonEmpty(value)) {
            List<String> selectedOptions;
            if (dayPickerHelper.getValueMap().containsKey(value)) {
                String values = dayPickerHelper.getValueMap().get(value);
                selectedOptions = Arrays.asList(values.split(", "));
            } else {
                selectedOptions = Arrays.asList(value.split(", "));
            }

            String[] days = dayPickerHelper.getDayValues();
            for (int i = 0 ; i < days.length; i++) {
                if (selectedOptions.contains(days[i])) {
                    checks[i] = true;
                }
            }
        }
        return checks;
    }

    /**
     * Reverses getSelectedOptions. When every box is checked and the model has an all-selected
     * value, that value alone is returned. Otherwise the checked labels, shorthands if available,
     * are joined with ", ": true, false, true over Red, Green, Blue gives "Red, Blue", and no
     * checks give "".
     */
    public String buildValueText(FormField formField, boolean[] checks) {
        StringBuilder joiner = new StringBuilder();

        String allOptionsSelectedValue = formField.getModel().getAllOptionsSelectedValue();
        if(WelraroUtils.areAllTrue(checks) && ValidationUtils.notNullNonEmpty(allOptionsSelectedValue)) {
            joiner = new StringBuilder(allOptionsSelectedValue);
        } else {
            String[] options;
            if (formField.isShorthandsAvailable()) {
                options = formField.getOptionsShorthand();
            } else {
                options = formField.getOptions();
            }
            for(int i = 0; i < checks.length; i++) {
                if (checks[i]) {
                    joiner.append(options[i]);
                    joiner.append(", ");
                }
            }
            // Every label is followed by a separator, so the last ", " is the trailing one and is
            // cut off.
            if (joiner.lastIndexOf(", ") != -1) {
                joiner = new StringBuilder(joiner.substring(0, joiner.lastIndexOf(", ")));
            }
        }
        return joiner.toString();
    }

    /**
     * Joins the checked day values with ", ", then replaces a result equal to a mapped value with
     * its key. With an entry W mapped to "Mon, Tue", checking Mon and Tue yields "W", which
     * getDaySelections expands back.
     */
    private String buildDayText(DayPickerHelper dayPickerHelper, boolean[] checks) {
        StringBuilder builder = new StringBuilder();
        String[] days = dayPickerHelper.getDayValues();
        for(int i = 0; i < checks.length; i++) {
            if (checks[i]) {
                builder.append(days[i]);
                builder.append(", ");
            }
        }

        if (builder.lastIndexOf(", ") != -1) {
            builder = new StringBuilder(builder.substring(0, builder.lastIndexOf(", ")));
        }

        if (dayPickerHelper.getValueMap().containsValue(builder.toString())) {
            Map<String, String> map = dayPickerHelper.getValueMap();
            // If several keys share the value, the one the HashMap iterates first is returned.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (builder.toString().equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }

        return builder.toString();
    }
}
