/*
 * MVP contract for a dynamic form: the Presenter owns the Form and its field values, and the View
 * draws field rows at the positions the presenter gives it. Positions passed in both directions
 * are view child indices, and FormPresenter maps them to field indices by subtracting two.
 */
package co.welraro.sdk.widget.form;

import co.welraro.sdk.base.BasePresenter;
import co.welraro.sdk.base.BaseView;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Form;
import co.welraro.sdk.model.FormFields;

import java.util.ArrayList;

public interface FormContract {

    interface Presenter extends BasePresenter<FormContract.View> {

        void inflateForm();

        void updateValue(int position, String value);

        Form getForm();

        /**
         * FormPresenter passes the values straight to FormFields.setDate, and it throws
         * IllegalStateException when the position holds a field that is not a date type.
         */
        String setDate(int position, int Year, int Month, int DayOfMonth) throws IllegalStateException;

        String setTime(int position, int Hour, int Minute) throws IllegalStateException;

        FormFields getSecondSearchField(int position, String searchFieldType);

        String getFieldValue(int position);

        ArrayList<FormFields> getSimilarFormFields(String fieldType);

        boolean isSavedAddress();

    }

    interface View extends BaseView<FormContract.Presenter>{
        /**
         * FormPresenter compares this with 3 to choose between clearing old field rows and
         * inflating the layout.
         */
        int getChildCount();

        void inflateView(int formResID);

        void setTitle(String title);

        void setSubtitle(String subtitle);

        void setSubtitleVisibility(boolean subtitleVisibility);

        void setSendActive(boolean isFilled);

        void clearPreviousFields();

        void setOnSendListener(OnSendListener sendListener);

        void setMessagingPresenter(MessagingPresenter presenter);

        void addDateField(int pos, FormFields field);

        /**
         * startPos is the view position of the last startdate field before this one, or -1 when no
         * startdate comes before it.
         */
        void addEndDateField(int pos, FormFields field, int startPos);

        void addTextField(int pos, FormFields field);

        void addPickerField(int pos, FormFields field);

        void addSearchField(int pos, final FormFields field, boolean isEditable);

        void addTimeField(int pos, FormFields field);

        void addSavedAddress(int pos, FormFields field);

        void addContactPicker(int pos, FormFields field);

    }
}
