/*
 * Reply of the withdrawal-account request: a status code, a message and the account list, all
 * read-only with no setters.
 */
package cn.ixsazo.zc.android.withdrawal.Bean;

import java.util.ArrayList;

/**
 * 提现账户接口的回复：status 1 为成功，否则看 msg；账户列表在 data
 */
public class WithDrawAcount {
    private int status;
    private String msg;
    private ArrayList<AccountInfo> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<AccountInfo> getData() {
        return data;
    }
}
