/*
 * A base class for fragments. Subclasses build their root view in initView and may get a standard
 * toolbar. onCreateView saves the inflater, builds the view and, unless needToolBar returns false,
 * sets up the toolbar with setupTitle before the action bar is configured. setupView then runs
 * from onViewCreated, after the toolbar exists.
 */
package com.ixvetix.colorbyletters.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    protected ToolbarSetupListener toolbarSetupListener;
    protected Toolbar toolbar;
    protected LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored before initView so subclasses can inflate through layoutInflater inside initView.
        layoutInflater = inflater;
        View root = initView();
        if (needToolBar()){
            initToolBar(root);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupView();
    }

    /**
     * Returns true by default, which means every root view must contain R.id.tool_bar unless a
     * subclass overrides this.
     */
    protected boolean needToolBar() {
        return true;
    }

    public abstract View initView();

    private void initToolBar(View root) {
        toolbar = root.findViewById(R.id.tool_bar);
        setupTitle();
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        // The listener is called only if it was set before onCreateView.
        if (toolbarSetupListener != null) {
            toolbarSetupListener.onToolbarSetup(toolbar);
        }
    }

    public void setupTitle() {

    }

    public void setupView() {

    }

    /**
     * A hook that lets a subclass claim back presses. By default it returns false.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void setToolbarSetupListener(ToolbarSetupListener toolbarSetupListener) {
        this.toolbarSetupListener = toolbarSetupListener;
    }

    public interface ToolbarSetupListener {
        void onToolbarSetup(Toolbar toolbar);
    }


}
