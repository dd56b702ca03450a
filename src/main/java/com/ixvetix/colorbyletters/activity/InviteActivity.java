/*
 * Declares an empty activity that inherits all its behaviour from BaseActivity.
 */
package com.ixvetix.colorbyletters.activity;

public class InviteActivity extends BaseActivity {
}
