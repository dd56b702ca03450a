/*
 * Outlives activity recreation through setRetainInstance, so the helpers stored here survive it.
 * Each getter returns null until its setter has been called.
 */
package com.ixvetix.colorbyletters.fragment.retained;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvetix.colorbyletters.helper.FirebaseHelper;
import com.ixvetix.colorbyletters.helper.IconAdHelper;

/**
 * Headless fragment kept over configuration changes, so a recreated MainActivity reuses its
 * helpers instead of building them again.
 */
public class TaskFragment extends Fragment {
    private IconAdHelper iconAdHelper;
    private FirebaseHelper firebaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its helper fields, when the activity is recreated.
        setRetainInstance(true);
    }

    public IconAdHelper getIconAdHelper() {
        return iconAdHelper;
    }

    public void setIconAdHelper(IconAdHelper iconAdHelper) {
        this.iconAdHelper = iconAdHelper;
    }

    public FirebaseHelper getFirebaseHelper() {
        return firebaseHelper;
    }

    public void setFirebaseHelper(FirebaseHelper firebaseHelper) {
        this.firebaseHelper = firebaseHelper;
    }
}
