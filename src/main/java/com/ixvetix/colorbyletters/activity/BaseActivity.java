/*
 * Base activity that runs a fixed setup sequence in onCreate, which subclasses customise by
 * overriding hook methods. The order is: lock the orientation, run preContentSetup, set the
 * content view, run initData, set up the toolbar, then run initView and setupView. Every instance
 * also registers a receiver for the coin-dialog and invite broadcasts. That receiver only shows a
 * dialog while the activity is resumed, so the one in the foreground handles a broadcast and the
 * others ignore it. isResumed is tracked through onResume and onPause, and the receiver is
 * unregistered in onDestroy.
 */
package com.ixvetix.colorbyletters.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.InviterDialog;
import com.ixvetix.colorbyletters.util.ViewUtil;

public class BaseActivity extends AppCompatActivity
{
    protected LayoutInflater inflater;
    /**
     * Taken from the current configuration during onCreate. Subclasses use it to choose between
     * the one-column and two-column layouts.
     */
    protected boolean isPortrait;
    protected Toolbar toolbar;
    /**
     * True only between onResume and onPause; isLive reads it.
     */
    protected boolean isResumed=false;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isPortrait=true;
        // Phones are locked to portrait; tablets keep whatever orientation the device has.
        if (!ViewUtil.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isPortrait=getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;

        preContentSetup();
        // A subclass that leaves getContentViewRes at 0 gets no content view, so it must set one
        // itself, for example in preContentSetup.
        if (getContentViewRes() > 0)
        {
            setContentView(getContentViewRes());
        }
        inflater = getLayoutInflater();
        // initData runs after the content view is set and before the toolbar lookup, so it may
        // touch views but not toolbar.
        initData(savedInstanceState);
        // Only when this is true and the layout has a tool_bar view is toolbar assigned; otherwise
        // it stays null.
        if (needToolBar())
        {
            setupActionBar();
        }
        initView();
        setupView();

        broadcastReceiver = new Receiver(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.ixvetix.colorbyletters.show_get_coins_dialog_action");
        intentFilter.addAction("com.ixvetix.colorbyletters.invite_action");
        // Registered with the activity's context, so it must be unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    protected boolean needToolBar()
    {
        return true;
    }

    public boolean isPortrait()
    {
        return isPortrait;
    }

    /**
     * setupTitle runs before setSupportActionBar, so a title set on the toolbar there is in place
     * when the action bar adopts it.
     */
    protected void setupActionBar()
    {
        toolbar = findViewById(R.id.tool_bar);
        if (toolbar!=null)
        {
            setupTitle();
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * The home/up arrow behaves like the back button, and the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns super's result even for the home item that was already handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook called only when a toolbar was found; toolbar is non-null inside it.
     */
    public void setupTitle()
    {
    }

    public void preContentSetup()
    {
    }

    /**
     * Subclasses return a layout resource id; any value of 0 or less skips setContentView.
     */
    public int getContentViewRes(){
        return 0;
    }

    protected void initData(Bundle savedInstanceState)
    {
    }

    public void initView(){
    }

    public void setupView(){
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver!=null)
        {
            try
            {
                // Exceptions are swallowed so that unregistering a receiver that is not registered
                // cannot crash the teardown.
                unregisterReceiver(broadcastReceiver);
            }catch (Exception e){}
            broadcastReceiver=null;
        }
    }

    /**
     * Holds its activity explicitly so dialogs are built on the activity, not on the Context
     * passed to onReceive.
     */
    private class Receiver extends BroadcastReceiver
    {
        final BaseActivity activity;

        private Receiver(BaseActivity activity)
        {
            this.activity=activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts that arrive while the activity is paused or destroyed are dropped, not
            // queued.
            if (activity.isLive())
            {
                // Any action other than the invite action is treated as the coin dialog, since
                // only these two actions are registered.
                if ("com.ixvetix.colorbyletters.invite_action".equals(intent.getAction()))
                {
                    // The invite reward shares the "video_coins" extra key with the coin
                    // broadcast; a missing extra yields 0.
                    int coins = intent.getIntExtra("video_coins", 0);
                    String name=intent.getStringExtra("name");
                    InviterDialog dialog = new InviterDialog(activity);
                    dialog.setContent(name,coins);
                    dialog.show();
                    // Only MainActivity has a coin count in its side menu to refresh.
                    if (activity instanceof MainActivity){
                        ((MainActivity) activity).updateLeftMenuCoins();
                    }
                }
                else
                {
                    new BuyCoinsAnimatorDialog.Builder(activity).setCoins(intent.getIntExtra("video_coins", 0)).show();
                }
            }
        }
    }

    @TargetApi(17)
    protected boolean isLive()
    {
        // Before API 17 isDestroyed does not exist, so only the resumed flag is checked.
        return Build.VERSION.SDK_INT>=17?isResumed&&!isDestroyed():isResumed;
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }
}
