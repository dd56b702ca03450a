/*
 * Builds the drawer entirely in code, with no layout file. The host wires itself in with
 * setLeftMenuListener and drives the menu through selectMenu and updateCoinsView. Both of those
 * may be called while no view exists. selectedType carries the choice across view rebuilds, and
 * the view fields are null whenever there is no view hierarchy.
 */
package com.ixvetix.colorbyletters.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

/**
 * Drawer menu of MainActivity: the coin balance, then one row per section of FragmentHelper. A
 * tap on a row is reported to the listener with the section type; the current section is
 * highlighted.
 */
public class LeftMenuFragment extends Fragment {
    /**
     * Row titles, indexed by section type.
     */
    private static final int[] MENU_TITLES = {R.string.app_name};
    /**
     * Background of the current row; other rows are transparent so the white root shows through.
     */
    private static final int SELECTED_COLOR = 0xFFDDDDDD;

    /**
     * May stay null, in which case row taps do nothing.
     */
    private LeftMenuListener leftMenuListener;
    private TextView coinsView;
    /**
     * Parallel to FragmentHelper.FRAGMENT_TYPES: menuViews[i] is the row for FRAGMENT_TYPES[i].
     * Null while there is no view.
     */
    private TextView[] menuViews;
    /**
     * Kept so a selection made before the views exist is shown once they are built.
     */
    private int selectedType = 0;

    /**
     * Receives a section type, not a row index.
     */
    public interface LeftMenuListener {
        void onMenuClick(int type);
    }

    public void setLeftMenuListener(LeftMenuListener leftMenuListener) {
        this.leftMenuListener = leftMenuListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Keeps taps on empty menu space from reaching the content under the drawer.
        root.setClickable(true);

        coinsView = new TextView(context);
        coinsView.setMinHeight(rowHeight);
        coinsView.setGravity(Gravity.CENTER_VERTICAL);
        coinsView.setPadding(padding, padding, padding, padding);
        coinsView.setTextColor(Color.BLACK);
        root.addView(coinsView);

        // Row i shows section FRAGMENT_TYPES[i], titled from MENU_TITLES by type, so every type
        // must be a valid index into MENU_TITLES. With the one type 0, the single row shows
        // R.string.app_name.
        menuViews = new TextView[FragmentHelper.FRAGMENT_TYPES.length];
        for (int i = 0; i < FragmentHelper.FRAGMENT_TYPES.length; i++) {
            int type = FragmentHelper.FRAGMENT_TYPES[i];
            TextView menuView = new TextView(context);
            menuView.setText(MENU_TITLES[type]);
            menuView.setMinHeight(rowHeight);
            menuView.setGravity(Gravity.CENTER_VERTICAL);
            menuView.setPadding(padding, 0, padding, 0);
            menuView.setTextColor(Color.BLACK);
            menuView.setOnClickListener(new MenuClickListener(type));
            root.addView(menuView);
            menuViews[i] = menuView;
        }
        // Reapplies a selection made while no view existed, or kept from an earlier view.
        selectMenu(selectedType);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the balance on every resume, since coins can change while the drawer is not in
        // the foreground.
        updateCoinsView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these null, updateCoinsView and selectMenu leave a destroyed view hierarchy alone
        // while the fragment itself lives on.
        coinsView = null;
        menuViews = null;
    }

    public void updateCoinsView() {
        if (coinsView != null) {
            // Shows the formatted coin count followed by the beans text.
            coinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()) + getString(R.string.beans));
        }
    }

    /**
     * Stores the type before the view check, so a later onCreateView shows it. Rows are matched by
     * type, not position. A type with no row leaves every row unselected.
     */
    public void selectMenu(int type) {
        selectedType = type;
        if (menuViews == null) {
            return;
        }
        for (int i = 0; i < menuViews.length; i++) {
            boolean selected = FragmentHelper.FRAGMENT_TYPES[i] == type;
            menuViews[i].setSelected(selected);
            menuViews[i].setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    class MenuClickListener implements View.OnClickListener {
        private final int type;

        MenuClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            if (leftMenuListener != null) {
                leftMenuListener.onMenuClick(type);
            }
        }
    }
}
