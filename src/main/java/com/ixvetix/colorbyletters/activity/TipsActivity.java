/*
 * Shows a four-page tutorial pager in which each page plays a bundled video above a title and
 * message, with a row of dots tracking the current page. Each page's resources, and its live dot
 * and VideoView, are held on TipEnum constants: initView and instantiateItem fill them in, and
 * onDestroy clears them. On setup the screen broadcasts a pause command to the music service and
 * requests audio focus; leaving by back or through goToIxveTix broadcasts play. onPageSelected
 * starts the selected page's video and pauses the others. After any video error, later page
 * changes reload and stop videos instead.
 */
package com.ixvetix.colorbyletters.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;

public class TipsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Enum constants are shared singletons, so the views stored in them are cleared when this
     * screen is destroyed.
     */
    private TipEnum[] pages;
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View nextButton, skipButton;
    /**
     * Set by VideoErrorListener after a playback error; from then on page changes reload and stop
     * videos instead of resuming and pausing them.
     */
    private boolean useFallbackVideo = false;
    private VideoErrorListener errorListener;
    /**
     * True when the screen is opened with the "first" extra; otherwise next and skip are hidden
     * and the user leaves with back.
     */
    private boolean firstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean needToolBar() {
        return true;
    }

    @Override
    public void setupTitle() {
        toolbar.setTitle("");
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_tips;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.view_pager);
        // Each page's dot is looked up by its id and stored on the constant, and the first dot
        // starts selected.
        pages = TipEnum.values();
        for (int i = 0; i < pages.length; i++) {
            pages[i].setPoint(findViewById(pages[i].getPointId()));
        }
        pages[0].getPoint().setSelected(true);
        nextButton = findViewById(R.id.next);
        skipButton = findViewById(R.id.skip);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void setupView() {
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "pause");
        // Asks the music service to pause; both back and goToIxveTix send the matching play
        // command.
        sendBroadcast(service);
        errorListener = new VideoErrorListener(this);
        AppStaticField.first_tip = false;
        firstLaunch = getIntent().getBooleanExtra("first", false);
        if (!firstLaunch) {
            skipButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        // A limit of 5 is more than the four pages, so the pager builds every page when the
        // adapter is set, and each VideoView exists before any page change.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new TipsPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(this);
        // Starts page 0 if its VideoView is already bound; instantiateItem also starts page 0.
        if (pages[0].getVideoView() != null)
            pages[0].getVideoView().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Next on the last page leaves the same way as skip; otherwise it scrolls one page
                // forward with animation.
                if (viewPager.getCurrentItem() == pages.length - 1) {
                    goToIxveTix();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.skip:
                goToIxveTix();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "play");
        sendBroadcast(service);
    }

    /**
     * Finishes this screen and opens IxveTixActivity with the same extras this screen received,
     * then sends the music play command.
     */
    private void goToIxveTix() {
        finish();
        Intent intent = new Intent(this, IxveTixActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        Intent service = new Intent();
        service.setAction("com.android.music.musicservicecommand");
        service.putExtra("command", "play");
        sendBroadcast(service);
    }

    /**
     * Per-page resources: the title and message strings, the raw video and the dot's view id.
     * point and videoView are runtime slots that this activity sets and clears.
     */
    private enum TipEnum {
        PAGER_1(R.string.tip_title_1, R.string.tip_message_1, R.raw.click, R.id.point1, null, null),
        PAGER_2(R.string.tip_title_2, R.string.tip_message_2, R.raw.move, R.id.point2, null, null),
        PAGER_3(R.string.tip_title_3, R.string.tip_message_3, R.raw.fill, R.id.point3, null, null),
        PAGER_4(R.string.tip_title_4, R.string.tip_message_4, R.raw.unpick, R.id.point4, null, null);

        private int title, message, raw, pointId;
        private View point;
        private VideoView videoView;

        TipEnum(int title, int message, int raw, int pointId, View point, VideoView videoView) {
            this.title = title;
            this.message = message;
            this.raw = raw;
            this.pointId = pointId;
            this.point = point;
            this.videoView = videoView;
        }

        public View getPoint() {
            return point;
        }

        public void setPoint(View point) {
            this.point = point;
        }

        public VideoView getVideoView() {
            return videoView;
        }

        public void setVideoView(VideoView videoView) {
            this.videoView = videoView;
        }

        public int getTitle() {
            return title;
        }

        public int getMessage() {
            return message;
        }

        public int getRaw() {
            return raw;
        }

        public int getPointId() {
            return pointId;
        }
    }

    /**
     * Pager适配器
     *
     */
    private class TipsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = inflater.inflate(R.layout.tips_item, container, false);
            VideoView videoView = item.findViewById(R.id.video_view);
            // Plays the page's raw resource through an android.resource URI built from the package
            // name and the raw resource id.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + pages[position].getRaw()));
            videoView.setOnCompletionListener(TipsActivity.this);
            videoView.setOnErrorListener(errorListener);
            // Only the visible page plays; the offscreen limit builds every page at once.
            if (position == viewPager.getCurrentItem())
                videoView.start();
            // Stores the view on the constant so that page selection, the lifecycle methods and
            // the error listener can reach each page's video.
            pages[position].setVideoView(videoView);
            ((TextView) item.findViewById(R.id.title)).setText(pages[position].getTitle());
            ((TextView)item.findViewById(R.id.message)).setText(pages[position].getMessage());
            // Page 0 is started here as well, whatever the current item is.
            if(position == 0){
                videoView.start();
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested, with no listener, each time a page is built, and it is abandoned
            // once in onDestroy.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; its VideoView stays stored on the constant until onDestroy
            // clears it.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only the current page's video; the other pages stay paused.
        if (pages[viewPager.getCurrentItem()].getVideoView() != null)
            pages[viewPager.getCurrentItem()].getVideoView().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pages[viewPager.getCurrentItem()].getVideoView() != null)
            pages[viewPager.getCurrentItem()].getVideoView().pause();
    }

    @Override
    public void finish() {
        super.finish();
        //定义退出页面过渡动画
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback on every page before dropping the view references from the constants.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].getVideoView() != null)
                pages[i].getVideoView().stopPlayback();
            pages[i].setVideoView(null);
            pages[i].setPoint(null);
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < pages.length; ++i) {
            TipEnum page = pages[i];
            if (i == position) {
                page.getPoint().setSelected(true);
                if (page.getVideoView() != null) {
                    // In fallback mode the selected page's player was stopped rather than paused,
                    // so its URI is set again before it starts.
                    if (useFallbackVideo) {
                        pages[i].getVideoView().setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + pages[i].getRaw()));
                        pages[i].getVideoView().start();
                    } else {
                        page.getVideoView().start();
                    }
                }
            } else {
                page.getPoint().setSelected(false);
                if (page.getVideoView() != null) {
                    if (useFallbackVideo) {
                        // In fallback mode the pages not shown are stopped instead of paused.
                        page.getVideoView().stopPlayback();
                    } else {
                        page.getVideoView().pause();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarts the finished video and turns looping on, so it keeps repeating after the first
        // completion.
        mp.start();
        mp.setLooping(true);
    }

    private class VideoErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Switches to fallback mode, then stops every video except the current one and reloads
            // and restarts the current one. Returning true reports the error as handled, so
            // MediaPlayer does not go on to call the completion listener for it.
            useFallbackVideo = true;
            for (int i = 0; i < pages.length; i++) {
                if (i != viewPager.getCurrentItem()) {
                    pages[i].getVideoView().stopPlayback();
                } else {
                    pages[i].getVideoView().setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + pages[i].getRaw()));
                    pages[i].getVideoView().start();
                }
            }
            return true;
        }

        /**
         * The activity argument is not stored; as an inner class, the listener reaches the outer
         * activity's fields directly.
         */
        private VideoErrorListener(TipsActivity activity) {
        }
    }
}
