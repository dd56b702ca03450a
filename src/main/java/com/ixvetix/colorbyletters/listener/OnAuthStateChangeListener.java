/*
 * Callback pair reporting either a changed signed-in User or a sign-out.
 */
package com.ixvetix.colorbyletters.listener;

import com.ixvetix.colorbyletters.bean.User;

/**
 * 用户登录-注册-创建账户
 * */
public interface OnAuthStateChangeListener {
    void onUserChanged(User user);
    void onSignedOut();
}
