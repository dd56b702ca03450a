/*
 * Declares an empty BaseActivity subclass that adds no code of its own.
 */
package com.ixvetix.colorbyletters.activity;

public class LoginActivity extends BaseActivity {
}
