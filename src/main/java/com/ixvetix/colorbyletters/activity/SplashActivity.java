/*
 * Shows a splash screen that fades in while a background thread prepares local data, then opens
 * HomeActivity and finishes itself. On the first launch the worker creates image folders and
 * writes a free group, five categories and their groups and works through the service classes,
 * then sets the starting coins and flags. On every launch it makes sure the language file exists
 * and runs version-gated upgrade steps. The fade-out end and the worker's end meet through the
 * readyToProceed flag, and the second of them to arrive posts the launch message. A three-second
 * message queued in onResume also posts a launch, and the handler opens Home only once.
 */
package com.ixvetix.colorbyletters.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.bean.Category;
import com.ixvetix.colorbyletters.bean.Group;
import com.ixvetix.colorbyletters.bean.Work;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.JsonUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.util.XmlUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Splash activity that holds the user for the shortest of three paths: fade end plus worker end
 * (whichever comes second), or a fixed delay after resume. All three paths post the same empty
 * message to one handler, so a maintainer adding a new reason to wait must feed into the
 * readyToProceed rendezvous rather than post a separate launch. Otherwise Home could open before
 * the new work is done.
 */
public class SplashActivity extends Activity {
    /**
     * Two-party rendezvous flag shared by the fade listener, which runs on the main thread, and
     * InitTask, which runs on its own thread. Each party checks it when done: a false value means
     * the other party is still busy, so it sets the flag to true and returns; a true value means
     * the other already finished, so it posts the launch message. Example: the worker ends at 300
     * ms and sets true; the fade ends at 800 ms, sees true and posts. It is a plain field with no
     * locking.
     */
    private boolean readyToProceed;
    /**
     * Created during field initialisation, which runs on the thread that builds the activity, so
     * the no-argument Handler is bound to the main looper. InitTask posts to it from its worker
     * thread, and handleMessage then runs on the main thread, where starting an activity and
     * calling finish belong. Every sender posts what 0, and the handler ignores the message
     * contents.
     */
    private Handler handler = new HomeLaunchHandler();

    /**
     * Sets up orientation, layout and the fade, clears the rendezvous flag and only then starts
     * the worker. The fade listener cannot fire before onCreate returns, because animation
     * callbacks are delivered later on this same main thread, so the flag is already reset when
     * either party can touch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ViewUtil.isTablet(this)) {
            // Phones are locked to portrait, while tablets keep the system's orientation handling.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);
        // A short fade-in; its end is the animation half of the readyToProceed rendezvous.
        findViewById(android.R.id.content).setAlpha(0f);
        // Fades the whole content frame from fully transparent to opaque over 800 ms. The content
        // frame is the one that setContentView just filled, so the splash layout itself fades in.
        // The listener's onAnimationEnd is the animation side of the rendezvous, so changing the
        // duration changes the earliest time Home can open when the worker finishes first.
        findViewById(android.R.id.content).animate().alpha(1f).setDuration(800).setListener(new SplashAnimationListener());
        handleDynamicLink();
        // Written before the thread is started on the next line, and Thread.start makes this write
        // visible to the new thread. The worker therefore begins with the flag false and cannot
        // mistake a leftover value for a finished fade.
        this.readyToProceed = false;
        // Database writes, XML parsing and file copies run on a separate plain thread so the main
        // thread can keep drawing the fade. The thread is not tied to the activity lifecycle: it
        // runs to the end of run even if the splash has already been finished by the timed launch,
        // and its own late launch message is then ignored by the handler.
        new Thread(new InitTask()).start();
    }

    private void handleDynamicLink() {
    }

    /**
     * Queues a timed launch each time the splash comes to the foreground, independent of the
     * rendezvous. It caps how long the splash stays up after resume whether or not the fade and
     * the worker have finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the splash resumes at t=0, the fade ends at 800 ms and the worker at 1200 ms,
        // so the worker posts and Home opens at 1200 ms; the 3000 ms message is then removed in
        // onDestroy or finds the activity finishing. If first-launch seeding took 5000 ms instead,
        // this message would open Home at 3000 ms while the worker was still writing rows. A
        // second resume queues a second message.
        this.handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Runs after finish on the launch path, or whenever the system destroys the splash. It clears
     * this handler's queue, which covers the delayed resume message as well as any launch message
     * already posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Launch messages still queued would otherwise hold this finished splash.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Overridden without calling super, so the Back key does nothing while the splash is up and
     * the user cannot leave in the middle of first-launch seeding through Back. Leaving still
     * happens through Home or the system.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Animation side of the rendezvous; only the end callback matters, and the other three
     * callbacks are required by the interface and do nothing.
     */
    class SplashAnimationListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Called on the main thread once the 800 ms fade is over. If the worker has already set
         * the flag, this callback is the second arrival and posts the launch; otherwise it marks
         * the fade as done and leaves the launch to the worker.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // Mirror of the check at the end of InitTask.run; both sides must keep the same
            // read-then-post-or-set order, or neither side would post and only the timed resume
            // message would open Home.
            if (SplashActivity.this.readyToProceed) {
                SplashActivity.this.handler.sendEmptyMessage(0);
            } else {
                SplashActivity.this.readyToProceed = true;
            }
        }

        /**
         * Does nothing on cancel, so the rendezvous depends only on onAnimationEnd; no code here
         * cancels the fade.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Worker that readies local storage and data on its own thread, then reports to the
     * rendezvous. The first-launch block runs only when the coin count reads -1; the language-file
     * check, the version upgrade and the rendezvous run on every start.
     */
    class InitTask implements Runnable {

        /**
         * Order matters: seed the catalogue first, then ensure the language file, then upgrade
         * using the version as it stood, then record the current version, then report. Upgrade
         * lookups by unique id depend on the seeded rows, and reporting last means a launch from
         * this side only happens after all the data work.
         */
        @Override
        public void run() {
            // One File variable reused for each of the four folders created on first launch.
            File folder;
            // Reset to false on every run so that only a run that takes the first-launch branch
            // leaves it true; the flag is a static shared with the rest of the app and is written
            // from this worker thread.
            AppStaticField.show_login_tip = false;
            // App-private internal files directory; the image folders and the config folder below
            // all live directly under it.
            File appPath = SplashActivity.this.getFilesDir();
            // Everything in this block is the one-time seed: folders, catalogue rows, starting
            // coins and flags. The coin count is written at the very end of the block, so if any
            // earlier step throws, the coin write is skipped.
            if(UserDataUtil.getCoins() == -1) { // first launch this app
                AppStaticField.show_login_tip = true;
                // Creates the four image and position-data folders one level under the files
                // directory. Each is created only if absent, and the boolean result of mkdir is
                // not checked, so a failed mkdir is silent here.
                folder = new File(appPath, "pixels_bitmap");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(appPath, "fill_bitmap");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(appPath, "source_bitmap");
                if(!folder.exists()) {
                    folder.mkdir();
                }
                folder = new File(appPath, "position_data");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // One instance of each service is shared by the free-group and category seeding
                // below.
                CategoryService categoryService = new CategoryService();
                GroupService groupService = new GroupService();
                WorkService workService = new WorkService();
                // init free group
                Group group = (Group) XmlUtil.loadObject(SplashActivity.this, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                        "<group>" +
                        "    <id>0</id>" +
                        "    <size>15</size>" +
                        "    <enable>1</enable>" +
                        "    <res>" +
                        "        <work>" +
                        "            <path>pics/free01.png</path>" +
                        "            <srcPath>pics/free01.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free02.png</path>" +
                        "            <srcPath>pics/free02.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free19.png</path>" +
                        "            <srcPath>pics/free19.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free101.png</path>" +
                        "            <srcPath>pics/free101.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free102.png</path>" +
                        "            <srcPath>pics/free102.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free03.png</path>" +
                        "            <srcPath>pics/free03.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free04.png</path>" +
                        "            <srcPath>pics/free04.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free110.png</path>" +
                        "            <srcPath>pics/free110.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free112.png</path>" +
                        "            <srcPath>pics/free112.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free05.png</path>" +
                        "            <srcPath>pics/free05.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free06.png</path>" +
                        "            <srcPath>pics/free06.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free07.png</path>" +
                        "            <srcPath>pics/free07.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free08.png</path>" +
                        "            <srcPath>pics/free08.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free120.png</path>" +
                        "            <srcPath>pics/free120.jpg</srcPath>" +
                        "        </work>" +
                        "        <work>" +
                        "            <path>pics/free121.png</path>" +
                        "            <srcPath>pics/free121.jpg</srcPath>" +
                        "        </work>" +
                        "    </res>" +
                        "</group>", Group.class);
                // Saves the single group parsed from the XML above (id 0, enable 1, size 15,
                // fifteen works, with no price or cover elements) and keeps the returned row id.
                // That id, not the XML id, is what the works are linked to. This group is saved on
                // its own, without a category, unlike the groups seeded next.
                long groupId = groupService.saveOrUpdate(group.getModel(SplashActivity.this));
                // The works come back in the order they appear in the XML, and that order becomes
                // their display position.
                List<Work> works = group.getRes();
                // Example: free01 gets position 0, free02 gets 1 and free121, the fifteenth entry,
                // gets 14. Reordering the XML entries changes these positions.
                for (int j = 0; j < works.size(); j++) {
                    Work work = works.get(j);
                    com.ixvetix.colorbyletters.model.Work model = work.getModel(SplashActivity.this);
                    // The position is set on the model built from the bean before it is stored, so
                    // each stored work carries its index within the group.
                    model.setPos(j);
                    // Links the work to the group row saved just above; passing the stored row id
                    // keeps the works under the free group even if its row id differs from the XML
                    // id 0.
                    workService.addWork2Group(model, groupId);
                }
                // Parses the paid catalogue: five categories (ids 1 to 5), each holding four
                // groups, giving group ids 1 to 20. Every group here has price 2000, size 8,
                // enable 0, a cover image, and eight works with a png path and a jpg source path,
                // so 160 works in all. These rows are later matched by unique id in upgradeData,
                // which adds groups to several of these categories.
                List<Category> categoryList = XmlUtil.loadList(SplashActivity.this, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                        "<resources>" +
                        "    <category>" +
                        "        <id>1</id>" +
                        "        <groups>" +
                        "            <group>" +
                        "                <id>1</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/beast01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/beast01.png</path>" +
                        "                        <srcPath>pics/beast01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast02.png</path>" +
                        "                        <srcPath>pics/beast02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast03.png</path>" +
                        "                        <srcPath>pics/beast03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast04.png</path>" +
                        "                        <srcPath>pics/beast04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast05.png</path>" +
                        "                        <srcPath>pics/beast05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast06.png</path>" +
                        "                        <srcPath>pics/beast06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast07.png</path>" +
                        "                        <srcPath>pics/beast07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/beast08.png</path>" +
                        "                        <srcPath>pics/beast08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>2</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/cat01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/cat01.png</path>" +
                        "                        <srcPath>pics/cat01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat02.png</path>" +
                        "                        <srcPath>pics/cat02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat03.png</path>" +
                        "                        <srcPath>pics/cat03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat04.png</path>" +
                        "                        <srcPath>pics/cat04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat05.png</path>" +
                        "                        <srcPath>pics/cat05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat06.png</path>" +
                        "                        <srcPath>pics/cat06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat07.png</path>" +
                        "                        <srcPath>pics/cat07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/cat08.png</path>" +
                        "                        <srcPath>pics/cat08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>3</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/dog01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/dog01.png</path>" +
                        "                        <srcPath>pics/dog01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog02.png</path>" +
                        "                        <srcPath>pics/dog02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog03.png</path>" +
                        "                        <srcPath>pics/dog03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog04.png</path>" +
                        "                        <srcPath>pics/dog04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog05.png</path>" +
                        "                        <srcPath>pics/dog05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog06.png</path>" +
                        "                        <srcPath>pics/dog06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog07.png</path>" +
                        "                        <srcPath>pics/dog07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dog08.png</path>" +
                        "                        <srcPath>pics/dog08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>4</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/bird01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/bird01.png</path>" +
                        "                        <srcPath>pics/bird01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird02.png</path>" +
                        "                        <srcPath>pics/bird02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird03.png</path>" +
                        "                        <srcPath>pics/bird03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird04.png</path>" +
                        "                        <srcPath>pics/bird04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird05.png</path>" +
                        "                        <srcPath>pics/bird05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird06.png</path>" +
                        "                        <srcPath>pics/bird06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird07.png</path>" +
                        "                        <srcPath>pics/bird07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bird08.png</path>" +
                        "                        <srcPath>pics/bird08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "        </groups>" +
                        "    </category>" +
                        "    <category>" +
                        "        <id>2</id>" +
                        "        <groups>" +
                        "            <group>" +
                        "                <id>5</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/dolphin01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin01.png</path>" +
                        "                        <srcPath>pics/dolphin01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin02.png</path>" +
                        "                        <srcPath>pics/dolphin02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin03.png</path>" +
                        "                        <srcPath>pics/dolphin03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin04.png</path>" +
                        "                        <srcPath>pics/dolphin04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin05.png</path>" +
                        "                        <srcPath>pics/dolphin05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin06.png</path>" +
                        "                        <srcPath>pics/dolphin06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin07.png</path>" +
                        "                        <srcPath>pics/dolphin07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dolphin08.png</path>" +
                        "                        <srcPath>pics/dolphin08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>6</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/fish01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/fish01.png</path>" +
                        "                        <srcPath>pics/fish01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish02.png</path>" +
                        "                        <srcPath>pics/fish02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish03.png</path>" +
                        "                        <srcPath>pics/fish03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish04.png</path>" +
                        "                        <srcPath>pics/fish04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish05.png</path>" +
                        "                        <srcPath>pics/fish05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish06.png</path>" +
                        "                        <srcPath>pics/fish06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish07.png</path>" +
                        "                        <srcPath>pics/fish07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/fish08.png</path>" +
                        "                        <srcPath>pics/fish08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>7</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/jellyfish01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish01.png</path>" +
                        "                        <srcPath>pics/jellyfish01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish02.png</path>" +
                        "                        <srcPath>pics/jellyfish02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish03.png</path>" +
                        "                        <srcPath>pics/jellyfish03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish04.png</path>" +
                        "                        <srcPath>pics/jellyfish04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish05.png</path>" +
                        "                        <srcPath>pics/jellyfish05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish06.png</path>" +
                        "                        <srcPath>pics/jellyfish06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish07.png</path>" +
                        "                        <srcPath>pics/jellyfish07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/jellyfish08.png</path>" +
                        "                        <srcPath>pics/jellyfish08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>8</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/sealife01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/sealife01.png</path>" +
                        "                        <srcPath>pics/sealife01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife02.png</path>" +
                        "                        <srcPath>pics/sealife02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife03.png</path>" +
                        "                        <srcPath>pics/sealife03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife04.png</path>" +
                        "                        <srcPath>pics/sealife04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife05.png</path>" +
                        "                        <srcPath>pics/sealife05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife06.png</path>" +
                        "                        <srcPath>pics/sealife06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife07.png</path>" +
                        "                        <srcPath>pics/sealife07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sealife08.png</path>" +
                        "                        <srcPath>pics/sealife08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "        </groups>" +
                        "    </category>" +
                        "    <category>" +
                        "        <id>3</id>" +
                        "        <groups>" +
                        "            <group>" +
                        "                <id>9</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/flower01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/flower01.png</path>" +
                        "                        <srcPath>pics/flower01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower02.png</path>" +
                        "                        <srcPath>pics/flower02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower03.png</path>" +
                        "                        <srcPath>pics/flower03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower04.png</path>" +
                        "                        <srcPath>pics/flower04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower05.png</path>" +
                        "                        <srcPath>pics/flower05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower06.png</path>" +
                        "                        <srcPath>pics/flower06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower07.png</path>" +
                        "                        <srcPath>pics/flower07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/flower08.png</path>" +
                        "                        <srcPath>pics/flower08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>10</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/rose01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/rose01.png</path>" +
                        "                        <srcPath>pics/rose01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose02.png</path>" +
                        "                        <srcPath>pics/rose02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose03.png</path>" +
                        "                        <srcPath>pics/rose03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose04.png</path>" +
                        "                        <srcPath>pics/rose04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose05.png</path>" +
                        "                        <srcPath>pics/rose05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose06.png</path>" +
                        "                        <srcPath>pics/rose06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose07.png</path>" +
                        "                        <srcPath>pics/rose07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/rose08.png</path>" +
                        "                        <srcPath>pics/rose08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>11</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/sakura01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/sakura01.png</path>" +
                        "                        <srcPath>pics/sakura01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura02.png</path>" +
                        "                        <srcPath>pics/sakura02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura03.png</path>" +
                        "                        <srcPath>pics/sakura03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura04.png</path>" +
                        "                        <srcPath>pics/sakura04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura05.png</path>" +
                        "                        <srcPath>pics/sakura05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura06.png</path>" +
                        "                        <srcPath>pics/sakura06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura07.png</path>" +
                        "                        <srcPath>pics/sakura07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/sakura08.png</path>" +
                        "                        <srcPath>pics/sakura08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>12</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/tulips01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/tulips01.png</path>" +
                        "                        <srcPath>pics/tulips01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips02.png</path>" +
                        "                        <srcPath>pics/tulips02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips03.png</path>" +
                        "                        <srcPath>pics/tulips03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips04.png</path>" +
                        "                        <srcPath>pics/tulips04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips05.png</path>" +
                        "                        <srcPath>pics/tulips05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips06.png</path>" +
                        "                        <srcPath>pics/tulips06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips07.png</path>" +
                        "                        <srcPath>pics/tulips07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/tulips08.png</path>" +
                        "                        <srcPath>pics/tulips08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "        </groups>" +
                        "    </category>" +
                        "    <category>" +
                        "        <id>4</id>" +
                        "        <groups>" +
                        "            <group>" +
                        "                <id>13</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/bee01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/bee01.png</path>" +
                        "                        <srcPath>pics/bee01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee02.png</path>" +
                        "                        <srcPath>pics/bee02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee03.png</path>" +
                        "                        <srcPath>pics/bee03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee04.png</path>" +
                        "                        <srcPath>pics/bee04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee05.png</path>" +
                        "                        <srcPath>pics/bee05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee06.png</path>" +
                        "                        <srcPath>pics/bee06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee07.png</path>" +
                        "                        <srcPath>pics/bee07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/bee08.png</path>" +
                        "                        <srcPath>pics/bee08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>14</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/butterfly01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly01.png</path>" +
                        "                        <srcPath>pics/butterfly01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly02.png</path>" +
                        "                        <srcPath>pics/butterfly02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly03.png</path>" +
                        "                        <srcPath>pics/butterfly03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly04.png</path>" +
                        "                        <srcPath>pics/butterfly04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly05.png</path>" +
                        "                        <srcPath>pics/butterfly05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly06.png</path>" +
                        "                        <srcPath>pics/butterfly06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly07.png</path>" +
                        "                        <srcPath>pics/butterfly07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/butterfly08.png</path>" +
                        "                        <srcPath>pics/butterfly08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>15</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/dragonfly01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly01.png</path>" +
                        "                        <srcPath>pics/dragonfly01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly02.png</path>" +
                        "                        <srcPath>pics/dragonfly02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly03.png</path>" +
                        "                        <srcPath>pics/dragonfly03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly04.png</path>" +
                        "                        <srcPath>pics/dragonfly04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly05.png</path>" +
                        "                        <srcPath>pics/dragonfly05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly06.png</path>" +
                        "                        <srcPath>pics/dragonfly06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly07.png</path>" +
                        "                        <srcPath>pics/dragonfly07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/dragonfly08.png</path>" +
                        "                        <srcPath>pics/dragonfly08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>16</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/insect01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/insect01.png</path>" +
                        "                        <srcPath>pics/insect01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect02.png</path>" +
                        "                        <srcPath>pics/insect02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect03.png</path>" +
                        "                        <srcPath>pics/insect03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect04.png</path>" +
                        "                        <srcPath>pics/insect04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect05.png</path>" +
                        "                        <srcPath>pics/insect05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect06.png</path>" +
                        "                        <srcPath>pics/insect06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect07.png</path>" +
                        "                        <srcPath>pics/insect07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/insect08.png</path>" +
                        "                        <srcPath>pics/insect08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "        </groups>" +
                        "    </category>" +
                        "    <category>" +
                        "        <id>5</id>" +
                        "        <groups>" +
                        "            <group>" +
                        "                <id>17</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/chinese_painting01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting01.png</path>" +
                        "                        <srcPath>pics/chinese_painting01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting02.png</path>" +
                        "                        <srcPath>pics/chinese_painting02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting03.png</path>" +
                        "                        <srcPath>pics/chinese_painting03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting04.png</path>" +
                        "                        <srcPath>pics/chinese_painting04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting05.png</path>" +
                        "                        <srcPath>pics/chinese_painting05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting06.png</path>" +
                        "                        <srcPath>pics/chinese_painting06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting07.png</path>" +
                        "                        <srcPath>pics/chinese_painting07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/chinese_painting08.png</path>" +
                        "                        <srcPath>pics/chinese_painting08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>18</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/music01.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/music01.png</path>" +
                        "                        <srcPath>pics/music01.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music02.png</path>" +
                        "                        <srcPath>pics/music02.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music03.png</path>" +
                        "                        <srcPath>pics/music03.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music04.png</path>" +
                        "                        <srcPath>pics/music04.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music05.png</path>" +
                        "                        <srcPath>pics/music05.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music06.png</path>" +
                        "                        <srcPath>pics/music06.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music07.png</path>" +
                        "                        <srcPath>pics/music07.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/music08.png</path>" +
                        "                        <srcPath>pics/music08.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>19</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/oil_painting101.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting101.png</path>" +
                        "                        <srcPath>pics/oil_painting101.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting102.png</path>" +
                        "                        <srcPath>pics/oil_painting102.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting103.png</path>" +
                        "                        <srcPath>pics/oil_painting103.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting104.png</path>" +
                        "                        <srcPath>pics/oil_painting104.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting105.png</path>" +
                        "                        <srcPath>pics/oil_painting105.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting106.png</path>" +
                        "                        <srcPath>pics/oil_painting106.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting107.png</path>" +
                        "                        <srcPath>pics/oil_painting107.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting108.png</path>" +
                        "                        <srcPath>pics/oil_painting108.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "            <group>" +
                        "                <id>20</id>" +
                        "                <price>2000</price>" +
                        "                <size>8</size>" +
                        "                <enable>0</enable>" +
                        "                <cover>pics/oil_painting201.jpg</cover>" +
                        "                <res>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting201.png</path>" +
                        "                        <srcPath>pics/oil_painting201.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting202.png</path>" +
                        "                        <srcPath>pics/oil_painting202.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting203.png</path>" +
                        "                        <srcPath>pics/oil_painting203.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting204.png</path>" +
                        "                        <srcPath>pics/oil_painting204.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting205.png</path>" +
                        "                        <srcPath>pics/oil_painting205.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting206.png</path>" +
                        "                        <srcPath>pics/oil_painting206.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting207.png</path>" +
                        "                        <srcPath>pics/oil_painting207.jpg</srcPath>" +
                        "                    </work>" +
                        "                    <work>" +
                        "                        <path>pics/oil_painting208.png</path>" +
                        "                        <srcPath>pics/oil_painting208.jpg</srcPath>" +
                        "                    </work>" +
                        "                </res>" +
                        "            </group>" +
                        "        </groups>" +
                        "    </category>" +
                        "</resources>", Category.class);
                // Three nested loops write categories, then each category's groups, then each
                // group's works, so every child is written only after the parent id it needs is
                // known.
                for (int i = 0; i < categoryList.size(); i++) {
                    // Category models are built without a Context, unlike groups and works; the
                    // returned row id is what the groups below are attached to.
                    long categoryId = categoryService.saveOrUpdate(categoryList.get(i).getModel());
                    List<Group> list = categoryList.get(i).getGroups();
                    // Groups keep the order they have in the XML, so in category 1 the groups go
                    // in as 1, 2, 3, 4.
                    for (int k = 0; k < list.size(); k++) {
                        Group temp = list.get(k);
                        // Reuses the groupId variable left over from the free group; from here on
                        // it holds the row id of the group just attached to categoryId, and the
                        // works in the innermost loop are linked to that row.
                        groupId = groupService.addGroup2Cate(temp.getModel(SplashActivity.this), categoryId);
                        List<Work> groupWorks = temp.getRes();
                        // Positions restart at 0 for each group, so every group's eight works get
                        // positions 0 to 7.
                        for (int p = 0; p < groupWorks.size(); p++) {
                            Work tempWork = groupWorks.get(p);
                            com.ixvetix.colorbyletters.model.Work model = tempWork.getModel(SplashActivity.this);
                            // Example: beast01 is stored with position 0 and beast08 with position
                            // 7; cat01 in the next group again starts at 0.
                            model.setPos(p);
                            workService.addWork2Group(model, groupId);
                        }
                    }
                }
                // Writes the starting balance of 1000 coins. On the first exception the same write
                // is attempted once more; an exception from the retry is not caught here and
                // leaves run, so the version update and the rendezvous report below do not happen
                // on that run.
                try {
                    UserDataUtil.saveCoins(1000);
                } catch (Exception e) {
                    UserDataUtil.saveCoins(1000);
                }
                // Sets the in-memory test_user value to 2 and saves it under the preference key
                // "test_user", so it is stored beyond this process. The value is only set inside
                // this first-launch block.
                AppStaticField.test_user = 2;
                SharedPreferencesUtil.putInt(SplashActivity.this, "test_user", AppStaticField.test_user);
                // Set in memory only; unlike test_user it is not written to preferences here, so
                // in the code shown it is set to 50 only in the process that ran the first-launch
                // seed.
                AppStaticField.protect_coins = 50;
            }
            // Runs on every launch, not only the first: the config folder and language file are
            // restored if either is missing.
            File configDir = new File(appPath, "config");
            // Copies when the folder is absent or when the folder exists but lacks language.json;
            // if both exist nothing is copied. The copy is given the asset name and the target
            // folder name and is expected to create the folder as needed.
            if(!configDir.exists() || !(new File(configDir, "language.json")).exists()) {
                FileUtil.copy(SplashActivity.this, "language.json", "config");
            }
            // Called with the version stored before this process started (0 on a fresh install), so
            // the blocks whose threshold is above it run once; after that the in-memory version is
            // the app's, and a later splash start in this process runs none. It always runs after
            // the first-launch seed, so the lookups there can find the rows just written.
            upgradeData(AppConfig.currentVersion);
            AppConfig.currentVersion = AppConfig.appCurrentVersion;
            // Worker side of the rendezvous, reached only after all data work above has finished.
            // If the fade already ended, this posts the launch from the worker thread to the
            // main-thread handler; otherwise it sets the flag and the fade end posts it. Example:
            // seeding takes 2000 ms and the fade ends at 800 ms, so the flag is already true and
            // the launch is posted here at 2000 ms.
            if (SplashActivity.this.readyToProceed) {
                SplashActivity.this.handler.sendEmptyMessage(0);
            } else {
                SplashActivity.this.readyToProceed = true;
            }
        }
    }

    /**
     * Applies data upgrades for every threshold above the given version. The three checks are
     * separate if statements, not else-if, so several can run in one call. Example: version 5 runs
     * the below-10, below-19 and below-25 steps in that order; version 20 runs only the below-25
     * step; version 25 or more runs none. It uses this activity as the Context and is called from
     * the worker thread.
     */
    public void upgradeData(int version) {
        // Clears the groupService's own data, then adds groups 21 to 32 under categories 1, 2, 3,
        // 5 and 6, creating any category that is not found. Groups already present by unique id
        // are skipped with their works, so running this block twice adds no duplicate groups.
        if (version < 10) {
            GroupService groupService = new GroupService();
            // Runs before the new groups are added.
            groupService.clearMyWorks();
            CategoryService categoryService = new CategoryService();
            WorkService workService = new WorkService();
            // Declared once and used for two things below: first for the category id, then for
            // each new group's row id.
            long groupId;
            // Twelve new groups, each size 8, enable 0, with eight works: 21 under category 1 at
            // price 2000; 26 under category 2 at 3000 with coralreef07 as cover; 24 and 25 under
            // category 3 at 2500; 22 at 3000 with famous06 as cover and 23 at 2500 under category
            // 5; and 27 to 32 under category 6 at 2500. Category 6 is not among the five seeded on
            // first launch, and category 4 gets nothing here.
            List<Category> list = XmlUtil.loadList(SplashActivity.this, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                    "<resources>" +
                    "<category>" +
                    "<id>1</id>" +
                    "<groups>" +
                    "<group>" +
                    "<id>21</id>" +
                    "<price>2000</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/deer01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/deer01.png</path>" +
                    "<srcPath>pics/deer01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer02.png</path>" +
                    "<srcPath>pics/deer02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer03.png</path>" +
                    "<srcPath>pics/deer03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer04.png</path>" +
                    "<srcPath>pics/deer04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer05.png</path>" +
                    "<srcPath>pics/deer05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer06.png</path>" +
                    "<srcPath>pics/deer06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer07.png</path>" +
                    "<srcPath>pics/deer07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/deer08.png</path>" +
                    "<srcPath>pics/deer08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "</groups>" +
                    "</category>" +
                    "<category>" +
                    "<id>2</id>" +
                    "<groups>" +
                    "<group>" +
                    "<id>26</id>" +
                    "<price>3000</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/coralreef07.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/coralreef01.png</path>" +
                    "<srcPath>pics/coralreef01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef02.png</path>" +
                    "<srcPath>pics/coralreef02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef03.png</path>" +
                    "<srcPath>pics/coralreef03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef04.png</path>" +
                    "<srcPath>pics/coralreef04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef05.png</path>" +
                    "<srcPath>pics/coralreef05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef06.png</path>" +
                    "<srcPath>pics/coralreef06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef07.png</path>" +
                    "<srcPath>pics/coralreef07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/coralreef08.png</path>" +
                    "<srcPath>pics/coralreef08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "</groups>" +
                    "</category>" +
                    "<category>" +
                    "<id>3</id>" +
                    "<groups>" +
                    "<group>" +
                    "<id>24</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/waterlily01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/waterlily01.png</path>" +
                    "<srcPath>pics/waterlily01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily02.png</path>" +
                    "<srcPath>pics/waterlily02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily03.png</path>" +
                    "<srcPath>pics/waterlily03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily04.png</path>" +
                    "<srcPath>pics/waterlily04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily05.png</path>" +
                    "<srcPath>pics/waterlily05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily06.png</path>" +
                    "<srcPath>pics/waterlily06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily07.png</path>" +
                    "<srcPath>pics/waterlily07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/waterlily08.png</path>" +
                    "<srcPath>pics/waterlily08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>25</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/carnation01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/carnation01.png</path>" +
                    "<srcPath>pics/carnation01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation02.png</path>" +
                    "<srcPath>pics/carnation02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation03.png</path>" +
                    "<srcPath>pics/carnation03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation04.png</path>" +
                    "<srcPath>pics/carnation04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation05.png</path>" +
                    "<srcPath>pics/carnation05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation06.png</path>" +
                    "<srcPath>pics/carnation06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation07.png</path>" +
                    "<srcPath>pics/carnation07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/carnation08.png</path>" +
                    "<srcPath>pics/carnation08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "</groups>" +
                    "</category>" +
                    "<category>" +
                    "<id>5</id>" +
                    "<groups>" +
                    "<group>" +
                    "<id>22</id>" +
                    "<price>3000</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/famous06.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/famous01.png</path>" +
                    "<srcPath>pics/famous01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous02.png</path>" +
                    "<srcPath>pics/famous02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous03.png</path>" +
                    "<srcPath>pics/famous03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous04.png</path>" +
                    "<srcPath>pics/famous04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous05.png</path>" +
                    "<srcPath>pics/famous05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous06.png</path>" +
                    "<srcPath>pics/famous06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous07.png</path>" +
                    "<srcPath>pics/famous07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/famous08.png</path>" +
                    "<srcPath>pics/famous08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>23</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/abstract01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/abstract01.png</path>" +
                    "<srcPath>pics/abstract01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract02.png</path>" +
                    "<srcPath>pics/abstract02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract03.png</path>" +
                    "<srcPath>pics/abstract03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract04.png</path>" +
                    "<srcPath>pics/abstract04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract05.png</path>" +
                    "<srcPath>pics/abstract05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract06.png</path>" +
                    "<srcPath>pics/abstract06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract07.png</path>" +
                    "<srcPath>pics/abstract07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/abstract08.png</path>" +
                    "<srcPath>pics/abstract08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "</groups>" +
                    "</category>" +
                    "<category>" +
                    "<id>6</id>" +
                    "<groups>" +
                    "<group>" +
                    "<id>27</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/grassland01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/grassland01.png</path>" +
                    "<srcPath>pics/grassland01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland02.png</path>" +
                    "<srcPath>pics/grassland02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland03.png</path>" +
                    "<srcPath>pics/grassland03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland04.png</path>" +
                    "<srcPath>pics/grassland04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland05.png</path>" +
                    "<srcPath>pics/grassland05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland06.png</path>" +
                    "<srcPath>pics/grassland06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland07.png</path>" +
                    "<srcPath>pics/grassland07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/grassland08.png</path>" +
                    "<srcPath>pics/grassland08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>28</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/beach01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/beach01.png</path>" +
                    "<srcPath>pics/beach01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach02.png</path>" +
                    "<srcPath>pics/beach02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach03.png</path>" +
                    "<srcPath>pics/beach03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach04.png</path>" +
                    "<srcPath>pics/beach04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach05.png</path>" +
                    "<srcPath>pics/beach05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach06.png</path>" +
                    "<srcPath>pics/beach06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach07.png</path>" +
                    "<srcPath>pics/beach07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/beach08.png</path>" +
                    "<srcPath>pics/beach08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>29</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/autumn01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/autumn01.png</path>" +
                    "<srcPath>pics/autumn01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn02.png</path>" +
                    "<srcPath>pics/autumn02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn03.png</path>" +
                    "<srcPath>pics/autumn03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn04.png</path>" +
                    "<srcPath>pics/autumn04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn05.png</path>" +
                    "<srcPath>pics/autumn05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn06.png</path>" +
                    "<srcPath>pics/autumn06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn07.png</path>" +
                    "<srcPath>pics/autumn07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/autumn08.png</path>" +
                    "<srcPath>pics/autumn08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>30</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/sunrise01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/sunrise01.png</path>" +
                    "<srcPath>pics/sunrise01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise02.png</path>" +
                    "<srcPath>pics/sunrise02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise03.png</path>" +
                    "<srcPath>pics/sunrise03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise04.png</path>" +
                    "<srcPath>pics/sunrise04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise05.png</path>" +
                    "<srcPath>pics/sunrise05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise06.png</path>" +
                    "<srcPath>pics/sunrise06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise07.png</path>" +
                    "<srcPath>pics/sunrise07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/sunrise08.png</path>" +
                    "<srcPath>pics/sunrise08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>31</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/landscape01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/landscape01.png</path>" +
                    "<srcPath>pics/landscape01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape02.png</path>" +
                    "<srcPath>pics/landscape02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape03.png</path>" +
                    "<srcPath>pics/landscape03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape04.png</path>" +
                    "<srcPath>pics/landscape04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape05.png</path>" +
                    "<srcPath>pics/landscape05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape06.png</path>" +
                    "<srcPath>pics/landscape06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape07.png</path>" +
                    "<srcPath>pics/landscape07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/landscape08.png</path>" +
                    "<srcPath>pics/landscape08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "<group>" +
                    "<id>32</id>" +
                    "<price>2500</price>" +
                    "<size>8</size>" +
                    "<enable>0</enable>" +
                    "<cover>pics/snow01.jpg</cover>" +
                    "<res>" +
                    "<work>" +
                    "<path>pics/snow01.png</path>" +
                    "<srcPath>pics/snow01.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow02.png</path>" +
                    "<srcPath>pics/snow02.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow03.png</path>" +
                    "<srcPath>pics/snow03.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow04.png</path>" +
                    "<srcPath>pics/snow04.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow05.png</path>" +
                    "<srcPath>pics/snow05.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow06.png</path>" +
                    "<srcPath>pics/snow06.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow07.png</path>" +
                    "<srcPath>pics/snow07.jpg</srcPath>" +
                    "</work>" +
                    "<work>" +
                    "<path>pics/snow08.png</path>" +
                    "<srcPath>pics/snow08.jpg</srcPath>" +
                    "</work>" +
                    "</res>" +
                    "</group>" +
                    "</groups>" +
                    "</category>" +
                    "</resources>", Category.class);
            // For each parsed category, finds or creates its row, then adds each of its groups
            // that is not already stored.
            for (int i = 0; i < list.size(); i++) {
                com.ixvetix.colorbyletters.model.Category temp = list.get(i).getModel();
                long categoryId;
                // Looks up the category by the unique id of the model built from the XML. If a row
                // exists, its row id is reused so no duplicate category is made; otherwise the
                // model is saved as a new category.
                com.ixvetix.colorbyletters.model.Category model = categoryService.loadByUuid(temp.getUniqueid());
                // Holds the category row id in groupId for one line; categoryId takes it on the
                // next line and groupId is overwritten by the first group added.
                groupId = model != null ? model.getId() : categoryService.saveOrUpdate(temp);
                categoryId = groupId;
                List<Group> groups = list.get(i).getGroups();
                // Groups are visited in XML order, so under category 6 they go in as 27, 28, 29,
                // 30, 31, 32.
                for (int k = 0; k < groups.size(); k++) {
                    com.ixvetix.colorbyletters.model.Group groupModel = groups.get(k).getModel(this);
                    // A group already stored under the same unique id is skipped entirely,
                    // including its works; only unknown groups are added. This is what keeps a
                    // repeated upgrade from doubling groups.
                    if (groupService.loadGroupByUniqueid(groupModel.getUniqueid()) == null) {
                        // Reads the preference key "version" with 0 as the default when it has
                        // never been written, and stores that value on the new group through
                        // setFirebaseVersion before the group is saved. It is read again for each
                        // new group, giving the same value each time within one call.
                        int storedVersion = SharedPreferencesUtil.getInt(this, "version", 0);
                        groupModel.setFirebaseVersion(storedVersion);
                        // Attaches the group to the category row found or created above; the
                        // returned row id is then used to link its works.
                        groupId = groupService.addGroup2Cate(groupModel, categoryId);
                        List<Work> groupWorks = groups.get(k).getRes();
                        // Positions run 0 to 7 within each new group, matching the scheme used for
                        // the first-launch groups.
                        for (int p = 0; p < groupWorks.size(); p++) {
                            com.ixvetix.colorbyletters.model.Work tempWork = groupWorks.get(p).getModel(this);
                            tempWork.setPos(p);
                            workService.addWork2Group(tempWork, groupId);
                        }
                    }
                }
            }
        }
        // Applies the width and height update held in WorkService to the stored works. For a fresh
        // install this runs after all 175 first-launch works and any works just added above are in
        // place.
        if (version < 19) {
            new WorkService().updateWorkWidthAndHeight();
        }
        // Refreshes the language file and feeds its contents to Init.initCateData, choosing the
        // source by whether the file on disk parses.
        if(version < 25) {
            // Copies language.json into the config folder even if it is already present, unlike
            // the existence-checked copy in InitTask.run, so installs below version 25 get the
            // file bundled with the app.
            FileUtil.copy(this, "language.json", "config");
            File configDir = new File(getFilesDir(), "config");
            File languageFile = new File(configDir, "language.json");
            // Tries the copy again only if the unconditional copy above left no file behind.
            if (!languageFile.exists()) {
                FileUtil.copy(this, "language.json", "config");
            }
            // Reads the JSON from the copied file; a missing or unparsable file gives null, which
            // is handled by the else branch.
            JSONObject jsonObject = JsonUtil.load(languageFile);
            // A parsed file passes false to initCateData; the fallback path below passes true. The
            // flag value is the only difference in how the two sources are handed over.
            if (null != jsonObject) {
                Init.initCateData(jsonObject, false, this);
            } else {
                // Fallback when the file could not be read: the JSON is loaded through
                // JsonUtil.loadLanguageJson using this Context and passed on with true.
                jsonObject = JsonUtil.loadLanguageJson(this);
                Init.initCateData(jsonObject, true, this);
            }
        }
    }

    /**
     * Single target of all launch messages: the delayed resume message, the fade-end rendezvous
     * and the worker rendezvous. Each one lands in handleMessage on the main thread, and the
     * message's what value is never read.
     */
    class HomeLaunchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the first launch message opens Home; a later one finds the splash finishing.
            if (SplashActivity.this.isFinishing()) {
                // Dropping late messages here is what lets three independent sources post a launch
                // without opening Home more than once.
                return;
            }
            // Opens Home from the splash before finishing, so Home is started while this activity
            // is still valid as its Context.
            SplashActivity.this.startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            // Finishing removes the splash from the back stack, so Back in Home does not return
            // here; onDestroy then clears any launch messages still queued.
            SplashActivity.this.finish();
        }
    }
}
