/*
 * Describes how the recharge screen should open: the tab to select, the place that launched it, an
 * optional task id or transaction, and the business name shown. A default-constructed object opens
 * the recharge tab with task id -1. One of the createFrom methods then fills the fields for a
 * given entry point. The object travels as a Parcelable, and the constructor that reads a Parcel
 * reads the fields in the same order writeToParcel writes them.
 */
package co.welraro.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.IntDef;

import co.welraro.payment.Transaction;

public class RechargeIntentData implements Parcelable {

    /**
     * IntDef only lets lint check that ints passed as tabs are one of these three values; at
     * runtime they are plain ints.
     */
    @IntDef({
            TabToOpen.OPEN_RECHARGE,
            TabToOpen.OPEN_DTH,
            TabToOpen.OPEN_ELECTRICITY
    })
    public @interface TabToOpen {
        int OPEN_RECHARGE = 0;
        int OPEN_DTH = 1;
        int OPEN_ELECTRICITY = 2;
    }

    private Transaction transaction;
    @TabToOpen
    private int tabToOpen;
    private String where; // Inbox, Transaction_Detail, FAB_Top_Tasks, Task_List
    private int taskId;
    private String businessViaName;
    /**
     * Has no setter in this class, so it holds null unless a parcel supplied a value.
     */
    private String flagRepeat;

    /**
     * Leaves taskId at -1 and transaction null, because only the source and tab are set.
     */
    public void createFromInbox(String businessViaName, @TabToOpen int tabToOpen) {
        this.businessViaName = businessViaName;
        this.tabToOpen = tabToOpen;
        this.where = "Inbox";
    }

    public void createFromFab(String businessViaName, int taskId, @TabToOpen int tabToOpen) {
        this.businessViaName = businessViaName;
        this.taskId = taskId;
        this.where = "FAB_Top_Tasks";
        this.tabToOpen = tabToOpen;
    }

    public void createFromTaskList(String businessViaName, int taskId, @TabToOpen int tabToOpen) {
        this.businessViaName = businessViaName;
        this.taskId = taskId;
        this.where = "Task_List";
        this.tabToOpen = tabToOpen;
    }

    public void createFromTransaction(String businessViaName, Transaction transaction) {
        this.businessViaName = businessViaName;
        this.transaction = transaction;
        this.where = "Transaction_Detail";
        // The tab comes from the transaction's merchant string, so a transaction with a null
        // merchant cannot be used here.
        this.tabToOpen = getTabToOpenBasedOnMerchant(transaction.getMerchant());
    }

    public RechargeIntentData() {
        this.transaction = null;
        tabToOpen = TabToOpen.OPEN_RECHARGE;
        taskId = -1;
    }

    protected RechargeIntentData(Parcel in) {
        // This read order must stay in step with writeToParcel: transaction, tab, source, task id,
        // business name, flag.
        transaction = in.readParcelable(Transaction.class.getClassLoader());
        tabToOpen = in.readInt();
        where = in.readString();
        taskId = in.readInt();
        businessViaName = in.readString();
        flagRepeat = in.readString();
    }

    public static final Creator<RechargeIntentData> CREATOR = new Creator<RechargeIntentData>() {
        @Override
        public RechargeIntentData createFromParcel(Parcel in) {
            return new RechargeIntentData(in);
        }

        @Override
        public RechargeIntentData[] newArray(int size) {
            return new RechargeIntentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transaction, flags);
        dest.writeInt(tabToOpen);
        dest.writeString(where);
        dest.writeInt(taskId);
        dest.writeString(businessViaName);
        dest.writeString(flagRepeat);
    }

    @TabToOpen
    private int getTabToOpenBasedOnMerchant(String merchant) {
        // The match is case-insensitive because the merchant is lowercased first; the DTH
        // substring is tested before the electricity one, and any merchant containing neither
        // opens the recharge tab.
        if (merchant.toLowerCase().contains("oxigen_dth")) {
            return TabToOpen.OPEN_DTH;
        } else if (merchant.toLowerCase().contains("oxigen_electricity")) {
            return TabToOpen.OPEN_ELECTRICITY;
        } else {
            return TabToOpen.OPEN_RECHARGE;
        }
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public int getTabToOpen() {
        return tabToOpen;
    }

    public String getWhere() {
        return where;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getBusinessViaName() {
        return businessViaName;
    }

    public String getFlagRepeat() {
        return flagRepeat;
    }
}
