/*
 * Holds the withdrawal quota figures that WithDrawalStatusRequest parses with Gson from the
 * withdraw_status reply data and hands to its callback's OnSuccess. Gson's default naming maps
 * each JSON key to the field with exactly the same name, so renaming a field breaks parsing.
 */
package cn.ixsazo.zc.android.withdrawal.Bean;

/**
 * A key absent from the JSON leaves its int field at 0, so a zero here can mean either a real zero
 * or a value the server did not send.
 */
public class WithdrawStatusBean {

    private int withdraw_count;                     // 已经申请次数

    private int withdraw_money;                    // 已申请的金额

    private int withdraw_max_count;          // 最大申请次数

    private int withdraw_max_money;        // 最大申请总额

    private int withdraw_amount_limit;     // 单笔申请金额最大值


    public int getWithdraw_count() {
        return withdraw_count;
    }

    public void setWithdraw_count(int withdraw_count) {
        this.withdraw_count = withdraw_count;
    }

    public int getWithdraw_money() {
        return withdraw_money;
    }

    public void setWithdraw_money(int withdraw_money) {
        this.withdraw_money = withdraw_money;
    }

    public int getWithdraw_max_count() {
        return withdraw_max_count;
    }

    public void setWithdraw_max_count(int withdraw_max_count) {
        this.withdraw_max_count = withdraw_max_count;
    }

    public int getWithdraw_max_money() {
        return withdraw_max_money;
    }

    public void setWithdraw_max_money(int withdraw_max_money) {
        this.withdraw_max_money = withdraw_max_money;
    }

    public int getWithdraw_amount_limit() {
        return withdraw_amount_limit;
    }

    public void setWithdraw_amount_limit(int withdraw_amount_limit) {
        this.withdraw_amount_limit = withdraw_amount_limit;
    }

}
