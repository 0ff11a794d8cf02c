// Stand-in for the Citrus payment SDK's merchant payment choices (com.citrus.sdk.payment.MerchantPaymentOption).
package com.citrus.sdk.payment;

import java.util.ArrayList;

public class MerchantPaymentOption {

    private final ArrayList<NetbankingOption> netbankingOptionList;

    public MerchantPaymentOption(ArrayList<NetbankingOption> netbankingOptionList) {
        this.netbankingOptionList = netbankingOptionList;
    }

    public ArrayList<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
