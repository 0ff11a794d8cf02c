/*
 * Pairs a form's model with its list of fields and carries both across Parcels, leaving each
 * part's encoding to its own Parcelable.
 */
package ai.welraro.android.sdk.data.local.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Form implements Parcelable {

    final FormModel formModel;
    final List<FormField> fields;

    /**
     * Keeps the given model and list references, so later changes to the caller's list show
     * through getFields.
     */
    public Form(FormModel formModel, List<FormField> formFields) {
        this.formModel = formModel;
        this.fields = formFields;
    }

    public List<FormField> getFields() {
        return fields;
    }

    public FormModel getModel() {
        return formModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model goes first and the field list second; the Parcel constructor reads them in
        // that order.
        dest.writeParcelable(this.formModel, flags);
        dest.writeTypedList(this.fields);
    }

    /**
     * Reads the model with FormModel's class loader, then rebuilds the fields as a new ArrayList
     * through FormField.CREATOR.
     */
    protected Form(Parcel in) {
        this.formModel = in.readParcelable(FormModel.class.getClassLoader());
        this.fields = in.createTypedArrayList(FormField.CREATOR);
    }

    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel source) {
            return new Form(source);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };
}
