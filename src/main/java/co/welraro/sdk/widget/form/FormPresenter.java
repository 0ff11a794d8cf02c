/*
 * Presenter that turns a Form's fields into view rows and keeps the field values in step with user
 * input. attach must run before inflateForm, which sets the header and then adds one row per
 * field, with the row kind chosen from the field type. Views address rows by position, which is
 * the field index plus additionalIndex. updateValue, setDate and setTime convert a position back
 * to its field and store trimmed values, and the filled flag they share decides whether sending is
 * enabled. sendNoteMessage later reads saved address values from the same form.
 */
package co.welraro.sdk.widget.form;

import co.welraro.sdk.R;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.database.Business;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.database.table.ChatTable;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;

import java.util.ArrayList;
import java.util.List;

public class FormPresenter implements FormContract.Presenter {
    private Form form;
    private FormContract.View view;
    /**
     * Offset between a field's index in the form and its row position in the view: field 0 sits at
     * position 2 and field 3 at position 5.
     */
    private final static int additionalIndex = 2;
    /**
     * True when at least one field holds a non-null value.
     */
    protected boolean filled;
    protected boolean isSavedAddressAvailable = false;

    public FormPresenter(Form form) {
        this.form = form;
    }

    @Override
    public void inflateForm() {
        // More than three children means rows from an earlier inflation are present, so only those
        // rows are cleared and the layout is not inflated again.
        if (view != null && view.getChildCount() > 3) {
            view.clearPreviousFields();
        } else if (view != null){
            view.inflateView(R.layout.form);
        }

        // An attached view is needed from here on.
        view.setTitle(form.getTitle());
        view.setSubtitle(form.getSubtitle());
        view.setSubtitleVisibility(true);

        updateFilled();
        view.setSendActive(filled);
        // Stays -1 until a startdate field appears, then holds that field's position so a later
        // enddate can be linked to it; with several startdates, the latest one before the enddate
        // is used.
        int startDatePosition = -1;

        for (int i = 0; i < form.getFields().size(); i++) {
            FormFields field = form.getFields().get(i);
            switch (field.getType()) {
                case "text":
                    view.addTextField(i + additionalIndex, field);
                    break;
                case "search":
                    view.addSearchField(i + additionalIndex, field, false);
                    break;
                case "searcheditable":
                    view.addSearchField(i + additionalIndex, field, true);
                    break;
                case "picker":
                    view.addPickerField(i + additionalIndex, field);
                    break;
                case "startdate":
                    startDatePosition = i + additionalIndex;
                    view.addDateField(i + additionalIndex, field);
                    break;
                case "date":
                case "dob":
                    view.addDateField(i + additionalIndex, field);
                    break;
                case "enddate":
                    view.addEndDateField(i + additionalIndex, field, startDatePosition);
                    //Interconnecting logic of startDate and endDate
                    break;
                case "time":
                    view.addTimeField(i + additionalIndex, field);
                    break;
                case "savedaddress":
                    // Set to true here and never set back to false, so it stays true for later
                    // inflations.
                    isSavedAddressAvailable = true;
                    view.addSavedAddress(i + additionalIndex, field);
                    break;
                case "contactpicker":
                    view.addContactPicker(i + additionalIndex, field);
                    break;
                // Unknown types fall back to a plain text row.
                default:
                    view.addTextField(i + additionalIndex, field);
                    break;
            }
        }
    }

    @Override
    public Form getForm() {
        return form;
    }

    @Override
    public void updateValue(int position, String value) {
        FormFields field = getFormFieldFromViewIndex(position);

        // Blank or whitespace-only input clears the value and rechecks every field, because
        // another field may still hold a value and keep sending enabled.
        if (value == null || value.trim().equals("")) {
            field.setValue(null);
            updateFilled();
            if ( ! filled && view != null) {
                view.setSendActive(false);
            }
        } else {
            // Stores the trimmed text, so "  abc " becomes "abc"; one value is enough to enable
            // sending, so no rescan is needed.
            field.setValue(value.trim());
            if ( ! filled) {
                filled = true;
                if (view != null) {
                    view.setSendActive(true);
                }
            }
        }
    }

    @Override
    public String getFieldValue(int position) {
        return form.getFields().get(position - additionalIndex).getValue();
    }

    /**
     * Returns the form index, not the view position, of the first field with exactly this type, or
     * -1 when there is none.
     */
    public int getFormFieldIndexByType(String name) {
        List<FormFields> formFields = form.getFields();
        for (int i = 0; i < formFields.size(); i++) {
            if (formFields.get(i).getType().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String setDate(int position, int Year, int Month, int DayOfMonth) throws IllegalStateException {
        FormFields formField = getFormFieldFromViewIndex(position);
        if ( formField.getType().equals("date") ||
                formField.getType().equals("startdate") ||
                formField.getType().equals("enddate") ||
                formField.getType().equals("dob")) {
            // The formatted text goes through updateValue so the stored value and the filled flag
            // follow the same rules as typed input.
            formField.setDate(Year, Month, DayOfMonth);

            String formattedDate = formField.getDateText();
            updateValue(position, formattedDate);
            return formattedDate;
        } else {
            throw new IllegalStateException("Tried to update date to a field of type " + formField.getType());
        }
    }

    @Override
    public String setTime(int position, int Hour, int Minute) throws IllegalStateException {
        FormFields formField = getFormFieldFromViewIndex(position);
        if (formField.getType().equals("time")) {
            formField.setTime(Hour, Minute);

            String formattedTime = formField.getTimeText();
            updateValue(position, formattedTime);
            return formattedTime;
        } else {
            throw new IllegalStateException("Tried to update time to a field of type " + formField.getType());
        }
    }

    private FormFields getFormFieldFromViewIndex(int position) {
        return form.getFields().get(position-additionalIndex);
    }

    @Override
    public ArrayList<FormFields> getSimilarFormFields(String fieldType) {
        // Collects every field of the given type in form order; the list is empty when none match.
        ArrayList<FormFields> similarFormFields = new ArrayList<FormFields>();
        for (FormFields formField : form.getFields()) {
            if (formField.getType().equals(fieldType)) {
                similarFormFields.add(formField);
            }
        }
        similarFormFields.trimToSize();
        return similarFormFields;
    }

    protected void updateFilled() {
        filled = false;
        for (int i = 0; i < form.getFields().size(); i++) {
            FormFields field = form.getFields().get(i);
            if (field != null && field.getValue() != null) {
                filled = true;
                break;
            }
        }
    }

    /*
    Sends each filled saved address as a note message
     */
    void sendNoteMessage(Business business) {
        List<FormFields> addressFields = getSimilarFormFields("savedaddress");
        for (FormFields addressField : addressFields) {
            if (addressField.getValue() != null) {
                // Each saved address value is expected to contain a tab; the text after the first
                // tab, up to any next tab, is what gets sent.
                String address = addressField.getValue().split("\t")[1];
                String noteMessage = "User's Address: " + address + " {note}";
                Chat message = new Chat(noteMessage, business, ChatTable.FROM_USER);
                ChatService.sendMessageWithoutStoring(message, 21);
            }
        }
    }

    @Override
    public FormFields getSecondSearchField(int position, String fieldType) {
        List<FormFields> formFields = form.getFields();
        for (int i = 0; i < formFields.size(); i++) {
            FormFields field = formFields.get(i);
            // Only the exact type "search" counts, not "searcheditable". For example, with search
            // fields at form indices 1 and 3 (positions 3 and 5), position 3 returns the field at
            // index 3; a position that holds no search field returns the first one.
            if (field.getType().equals("search")) {
                // additionalIndex converts the field index to a view index.
                if (i+additionalIndex != position) return field;
            }
        }
        return null;
    }

    @Override
    public void attach(FormContract.View view) {
        this.view = view;
    }

    @Override
    public boolean isSavedAddress() {
        return isSavedAddressAvailable;
    }
}
