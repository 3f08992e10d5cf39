/*
 * Withdrawal account record that travels between screens as a Parcelable. The parcel constructor
 * reads back the same seven fields that writeToParcel writes, in the same order and with the same
 * int and string kinds. CREATOR hooks that constructor into Android's parcel machinery, and
 * newArray supplies typed arrays.
 */
package cn.ixsazo.zc.android.withdrawal.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提现账户：account_type 1 支付宝、3 银联（银行卡，另有银行、开户城市、开户支行）
 */
public class AccountInfo implements Parcelable {
    private int account_id;
    /**
     * Read-only in this class: there is no setter, so here it only gets a value from a parcel.
     */
    private int account_type;
    private String account_name;
    private String account_number;
    private String bank;
    private String opening_city;
    private String opening_bank;

    public AccountInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: account_id, account_type, then the five
     * strings. Swapping two reads of the same kind would silently put one field's value into
     * another.
     */
    protected AccountInfo(Parcel in) {
        account_id = in.readInt();
        account_type = in.readInt();
        account_name = in.readString();
        account_number = in.readString();
        bank = in.readString();
        opening_city = in.readString();
        opening_bank = in.readString();
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(account_id);
        dest.writeInt(account_type);
        dest.writeString(account_name);
        dest.writeString(account_number);
        dest.writeString(bank);
        dest.writeString(opening_city);
        dest.writeString(opening_bank);
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getAccount_type() {
        return account_type;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getOpening_city() {
        return opening_city;
    }

    public void setOpening_city(String opening_city) {
        this.opening_city = opening_city;
    }

    public String getOpening_bank() {
        return opening_bank;
    }

    public void setOpening_bank(String opening_bank) {
        this.opening_bank = opening_bank;
    }
}
