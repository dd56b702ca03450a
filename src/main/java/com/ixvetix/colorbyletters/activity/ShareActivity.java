/*
 * Shows a finished work's image and lets the user send it to another app, paying a one-time coin
 * reward. initView loads the work by the "wid" extra, or by the "id" extra when wid is absent. It
 * turns the work's fill bitmap file into a content URI through FileProvider. It then binds up to
 * three app slots from ShareUtil.getShareApps, plus a "more" slot that is always shown. Every
 * share click goes through rewardShare, which checks the isShared flag read from the work, so the
 * coins and the shared mark are granted only once per work.
 */
package com.ixvetix.colorbyletters.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.model.ShareItemInfo;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.ShareUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity {
    private ImageView preview;
    private View shareFirstView, shareSecondView, shareThirdView, shareMoreView;
    private ImageView shareFirstImageView, shareSecondImageView, shareThirdImageView, shareMoreImageView;
    private TextView shareFirstTextView, shareSecondTextView, shareThirdTextView, shareMoreTextView;
    /**
     * Starts from the work's stored shared flag in initView; once it is true, rewardShare does
     * nothing.
     */
    private boolean isShared = false;
    private Toolbar toolbar;
    /**
     * Content URI for the fill bitmap, built once in initView and passed to Picasso and to every
     * share target.
     */
    private Uri imgPath;
    /**
     * The unique id of the work shown, which the reward marks as shared.
     */
    private long uuid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //定义页面切换过渡动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean needToolBar() {
        return true;
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_share1;
    }

    @Override
    public void initView() {
        //取数据
        long wid = getIntent().getLongExtra("wid", -1);
        uuid = getIntent().getLongExtra("id", -1);
        WorkService workService = new WorkService();
        Work work;
        if (wid > -1) {
            work = workService.getWorkById(wid);
        } else {
            work = workService.getWorkByUuid(uuid);

        }
        // Overwrites the uuid from the extra with the work's own unique id, so rewardShare marks
        // the right record even when the work was found by wid.
        uuid = work.getUniqueid();
        // isShared() can return null, so only a stored value of 1 counts as shared.
        isShared = work.isShared() != null && work.isShared() == 1;
        imgPath = FileProvider.getUriForFile(this,
                getResources().getString(R.string.authorities), new File(work.getFillBitmap()));
        preview = findViewById(R.id.preview);
        // Both memory policies are off, so Picasso neither reads this image from its memory cache
        // nor stores it there, and the current file contents are what is shown.
        Picasso.with(this).load(imgPath).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(preview);
        shareFirstView = findViewById(R.id.shareFirstView);
        shareSecondView = findViewById(R.id.shareSecondView);
        shareThirdView = findViewById(R.id.shareThirdView);
        shareMoreView = findViewById(R.id.shareMoreView);
        shareFirstImageView = findViewById(R.id.shareFirstImageView);
        shareSecondImageView = findViewById(R.id.shareSecondImageView);
        shareThirdImageView = findViewById(R.id.shareThirdImageView);
        shareMoreImageView = findViewById(R.id.shareMoreImageView);
        shareFirstTextView = findViewById(R.id.shareFirstTextView);
        shareSecondTextView = findViewById(R.id.shareSecondTextView);
        shareThirdTextView = findViewById(R.id.shareThirdTextView);
        shareMoreTextView = findViewById(R.id.shareMoreTextView);
        // Slots are filled in list order; with fewer than three apps the unused slots keep the
        // visibility set in the layout.
        final List<ShareItemInfo> shareItemInfos = ShareUtil.getShareApps(this);
        if (shareItemInfos.size() >= 1) {
            final ShareItemInfo shareItemInfo = shareItemInfos.get(0);
            shareFirstImageView.setImageDrawable(shareItemInfo.getIcon());
            shareFirstTextView.setText(shareItemInfo.getLabel());
            shareFirstView.setVisibility(View.VISIBLE);
            shareFirstView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reward is granted as soon as the share is launched, without waiting to
                    // learn whether the other app completed it.
                    ShareUtil.shareImageByApp(ShareActivity.this, imgPath, shareItemInfo.getPackageName(), shareItemInfo.getTargetActivity());
                    rewardShare();
                }
            });
        }
        if (shareItemInfos.size() >= 2) {
            final ShareItemInfo shareItemInfo = shareItemInfos.get(1);
            shareSecondImageView.setImageDrawable(shareItemInfo.getIcon());
            shareSecondTextView.setText(shareItemInfo.getLabel());
            shareSecondView.setVisibility(View.VISIBLE);
            shareSecondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareImageByApp(ShareActivity.this, imgPath, shareItemInfo.getPackageName(), shareItemInfo.getTargetActivity());
                    rewardShare();
                }
            });
        }
        if (shareItemInfos.size() >= 3) {
            final ShareItemInfo shareItemInfo = shareItemInfos.get(2);
            shareThirdImageView.setImageDrawable(shareItemInfo.getIcon());
            shareThirdTextView.setText(shareItemInfo.getLabel());
            shareThirdView.setVisibility(View.VISIBLE);
            shareThirdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareImageByApp(ShareActivity.this, imgPath, shareItemInfo.getPackageName(), shareItemInfo.getTargetActivity());
                    rewardShare();
                }
            });
        }
        shareMoreView.setVisibility(View.VISIBLE);
        shareMoreView.setOnClickListener(new ShareImageClickListener());
    }


    /**
     * On the first share from this screen for a work not yet shared, marks the work shared in
     * storage and adds 200 coins; later calls do nothing because isShared is then true.
     */
    private void rewardShare() {
        if (!isShared) {
            new WorkService().setWorkShared(uuid);
            UserDataUtil.addCoins(200);
            isShared = true;
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish() so it replaces the default closing
        // transition.
        super.finish();
        //定义退出页面过渡动画
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the "more" slot: it sends the image through ShareUtil.shareImage with no target app,
     * then rewards the same way as the named slots.
     */
    class ShareImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareUtil.shareImage(ShareActivity.this, imgPath);
            rewardShare();
        }
    }
}
