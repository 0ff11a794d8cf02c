// Stand-in for the Citrus payment SDK's net-banking choice (com.citrus.sdk.payment.NetbankingOption).
package com.citrus.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class NetbankingOption extends PaymentOption implements Parcelable {

    private final String bankName;
    private final String bankCID;

    public NetbankingOption(String bankName, String bankCID) {
        this.bankName = bankName;
        this.bankCID = bankCID;
    }

    public String getBankName() {
        return bankName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCID);
    }

    public static final Creator<NetbankingOption> CREATOR = new Creator<NetbankingOption>() {
        @Override
        public NetbankingOption createFromParcel(Parcel in) {
            return new NetbankingOption(in.readString(), in.readString());
        }

        @Override
        public NetbankingOption[] newArray(int size) {
            return new NetbankingOption[size];
        }
    };
}
