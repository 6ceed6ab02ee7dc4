/*
 * Receives the list of AccountBean entries to offer in an account choice dialog.
 */
package com.dorratec.unicorn.listener;

import com.dorratec.unicorn.model.AccountBean;

import java.util.List;

/**
 * 弹出选择账号对话框
 */

public interface OnShowAccountDialogListener {
    void onShow(List<AccountBean> accountBeanList);
}
