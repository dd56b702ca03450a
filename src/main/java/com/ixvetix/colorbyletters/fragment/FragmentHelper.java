package com.ixvetix.colorbyletters.fragment;

/**
 * The sections MainActivity can show. A section's type indexes FRAGMENT_NAMES, whose entry is the
 * tag the section's fragment is added under.
 */
public class FragmentHelper {
    public static final String[] FRAGMENT_NAMES = {"main_fragment"};
    public static final int[] FRAGMENT_TYPES = {0};

    /**
     * Returns a new fragment for the type, or null for an unknown type.
     */
    public static BaseFragment getFragmentByType(int type) {
        switch (type) {
            case 0:
                return new MainFragment();
            default:
                return null;
        }
    }
}
