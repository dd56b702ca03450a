/*
 * Covers Home's gallery and the share screen with Robolectric. Pictures are completed by the
 * finish helper, which writes the fill and gallery files, updates the work, inserts a gallery row
 * and broadcasts the gallery update. The pager and the share screen therefore read only stored
 * data. Share clicks are checked through sharedIntent, which takes the next started activity and
 * expects a chooser wrapping a readable content URI. Each check consumes that activity, so clicks
 * and checks must alternate. The coin balance shows that the first share of each work pays 200
 * once.
 */
package com.ixvetix.colorbyletters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.ShareActivity;
import com.ixvetix.colorbyletters.model.Gallery;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.GalleryService;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ShareUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery of finished pictures and the share screen, from Home. A picture is finished through
 * the app's services, the way the colouring screen does it when the last cell is filled.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

    @Test
    public void galleryListsFinishedPicturesAsTheyAreFinishedAndOpensTheShareScreen() {
        HomeActivity home = home();
        home.findViewById(R.id.galleryView).performClick();
        ContainActivity gallery = TestApp.openStarted(ContainActivity.class);
        assertEquals(home.getString(R.string.menu_gallery), gallery.getSupportActionBar().getTitle().toString());
        ViewPager pager = pager(gallery);
        // A new user has no finished pictures, so the pager starts empty.
        assertEquals(0, pager.getAdapter().getCount());

        Work first = freeWork(0);
        Work second = freeWork(1);
        finish(first);
        finish(second);
        // The open pager picks up both pictures after the broadcasts sent by finish.
        TestApp.idle(500);
        assertEquals(2, pager.getAdapter().getCount());
        // Newest first.
        ImageView picture = picture(pager, 0);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // Position 0 is the work finished last: the shown bitmap has that work's width and height.
        assertEquals(second.getWidth(), shown.getWidth());
        assertEquals(second.getHeight(), shown.getHeight());

        picture.performClick();
        // The share screen is started with the work's uniqueid as its "id" extra.
        Intent share = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(second.getUniqueid(), share.getLongExtra("id", -1));

        // The drawer item opens the same gallery.
        home.findViewById(R.id.menu_gallery).performClick();
        gallery = TestApp.openStarted(ContainActivity.class);
        pager = pager(gallery);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void shareScreenOffersTheDeviceTargetsAndMoreAndPaysTheFirstShareOnce() {
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        // A chat activity taking image sends, labelled "Chat", is registered with the shadow
        // package manager so the share screen lists it as a device target.
        ActivityInfo chatInfo = shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(chat);
        chatInfo.nonLocalizedLabel = "Chat";
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(chat, send);

        HomeActivity home = home();
        Work work = freeWork(0);
        finish(work);
        home.findViewById(R.id.galleryView).performClick();
        ViewPager pager = pager(TestApp.openStarted(ContainActivity.class));
        picture(pager, 0).performClick();
        ShareActivity share = TestApp.openStarted(ShareActivity.class);
        ImageView preview = share.findViewById(R.id.preview);
        // The preview appears only after a delay, so the loop polls for up to ten seconds of wall
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (preview.getDrawable() == null && System.currentTimeMillis() < end) {
            TestApp.sleep(50);
            TestApp.idle(50);
        }
        assertNotNull("the picture is not shown", preview.getDrawable());
        // The single device target fills the first slot with its label; the second slot stays gone
        // and "more" is shown.
        assertEquals(View.VISIBLE, share.findViewById(R.id.shareFirstView).getVisibility());
        assertEquals("Chat", ((TextView) share.findViewById(R.id.shareFirstTextView)).getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.shareSecondView).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.shareMoreView).getVisibility());

        int coins = UserDataUtil.getCoins();
        // The first share goes to the chat component, streams the work's fill file and pays 200
        // coins.
        share.findViewById(R.id.shareFirstView).performClick();
        Intent target = sharedIntent();
        assertEquals(chat, target.getComponent());
        assertEquals(new File(work.getFillBitmap()).getName(),
                ((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals(coins + 200, UserDataUtil.getCoins());

        // "More" opens a chooser with no fixed component and pays nothing, since this work is
        // already shared.
        share.findViewById(R.id.shareMoreView).performClick();
        target = sharedIntent();
        assertNull(target.getComponent());
        assertEquals(coins + 200, UserDataUtil.getCoins());

        // Shared for good: a later visit pays nothing more.
        share.finish();
        // A new share screen for the same picture; sharing from it still pays nothing.
        picture(pager, 0).performClick();
        TestApp.openStarted(ShareActivity.class).findViewById(R.id.shareMoreView).performClick();
        sharedIntent();
        assertEquals(coins + 200, UserDataUtil.getCoins());

        // Opened by the work's id alone, the share is recorded for that work too.
        Work other = freeWork(1);
        finish(other);
        // Opened with only the work's wid extra: two shares of the other work add 200 once, for a
        // total gain of 400.
        Intent byWid = new Intent(TestApp.app(), ShareActivity.class).putExtra("wid", other.getWid());
        TestApp.open(ShareActivity.class, byWid).findViewById(R.id.shareMoreView).performClick();
        sharedIntent();
        TestApp.open(ShareActivity.class, byWid).findViewById(R.id.shareMoreView).performClick();
        sharedIntent();
        assertEquals(coins + 400, UserDataUtil.getCoins());
    }

    @Test
    public void aDeletedPictureStaysInTheGalleryButOpensNoShareScreenWithoutItsFile() {
        HomeActivity home = home();
        finish(freeWork(0));
        // Deletes the finished work from My creations through its "more" popup and the confirm
        // dialog's positive button.
        home.findViewById(R.id.myCreationView).performClick();
        RecyclerView mine = TestApp.openStarted(ContainActivity.class).findViewById(R.id.recycle_view);
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        shadowOf(TestApp.app()).getLatestPopupWindow().getContentView().findViewById(R.id.more_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertEquals(0, mine.getAdapter().getItemCount());

        home.findViewById(R.id.galleryView).performClick();
        ViewPager pager = pager(TestApp.openStarted(ContainActivity.class));
        // The gallery keeps its entry, but clicking it starts no activity.
        assertEquals(1, pager.getAdapter().getCount());
        picture(pager, 0).performClick();
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    @Test
    public void aNamedShareGoesToThatAppWhenOtherAppsAlsoTakeIt() {
        ComponentName ins = new ComponentName("com.instagram.android", "com.instagram.android.ShareActivity");
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // Both components accept plain-text sends, so the share must pick one by package.
        for (ComponentName app : new ComponentName[]{ins, chat}) {
            shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(app, send);
        }

        // share returns true once it has started the chooser, whose inner intent is pinned to the
        // first component's package.
        assertTrue("the share was refused", ShareUtil.share(R.id.share_ins,
                Robolectric.setupActivity(Activity.class), null, "my picture"));
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("com.instagram.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    /** A new user's Home, with the daily bonus it shows by itself put aside. */
    private static HomeActivity home() {
        HomeActivity home = TestApp.startToHome();
        // Idles a second so the daily bonus dialog is showing, then dismisses it with its negative
        // button.
        TestApp.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return home;
    }

    private static ViewPager pager(ContainActivity gallery) {
        // The gallery pager is the first child of the content container.
        return (ViewPager) ((ViewGroup) gallery.findViewById(R.id.content)).getChildAt(0);
    }

    private static Work freeWork(int position) {
        // The Free group's works, in list order.
        return new WorkService().getWorkListByGid(new GroupService().getFreeGroup().getId()).get(position);
    }

    /**
     * What the colouring screen does when the last cell is filled: it saves the fill picture and
     * marks the work finished, keeps a copy in the gallery and tells the gallery.
     */
    private static void finish(Work work) {
        // The decoded picture is saved unchanged as both the fill file and the gallery copy.
        Bitmap filled = FileUtil.decryptBitmap(work.getPixelsBitmap());
        File files = TestApp.app().getFilesDir();
        long now = System.currentTimeMillis();
        // File names join the current milliseconds and the work's wid, as fill_bitmap/<time><wid>;
        // the gallery copy adds ".png".
        work.setFillBitmap(new File(files, "fill_bitmap/" + now + work.getWid()).getPath());
        FileUtil.save(filled, new File(work.getFillBitmap()));
        work.setEnable(1);
        work.setFinished(1);
        work.setTime(now);
        new WorkService().update(work);
        Gallery gallery = new Gallery();
        gallery.setUniqueid(work.getUniqueid());
        gallery.setPath(new File(files, "gallery/" + now + work.getWid() + ".png").getPath());
        // The gallery row copies the work's shared flag as it stands.
        gallery.setShared(work.isShared());
        FileUtil.save(filled, new File(gallery.getPath()));
        new GalleryService().insert(gallery);
        // The broadcast lets an open gallery reload, as the first test checks.
        TestApp.app().sendBroadcast(new Intent("com.colorfeel.ixvetix.gallery_update_action"));
    }

    private static ImageView picture(ViewPager pager, int position) {
        // Jumps without smooth scrolling and idles so the page is laid out. The loop then takes
        // the child whose left edge, less the pager's scroll offset, sits at the left padding,
        // which is the page on screen.
        pager.setCurrentItem(position, false);
        TestApp.idle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == pager.getPaddingLeft()) {
                return (ImageView) ((ViewGroup) page).getChildAt(0);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    /**
     * The share went to a chooser whose picture is the work's file behind a content URI that the
     * chosen app is allowed to read.
     */
    private static Intent sharedIntent() {
        // Takes the next started activity, so each share click must be followed by exactly one
        // call here.
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        // The target must carry the read grant and a content URI rather than a file path.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = target.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading one byte through the content resolver shows that the URI opens a non-empty file,
        // since read returns -1 only at the end.
        try (InputStream in = TestApp.app().getContentResolver().openInputStream(uri)) {
            assertTrue(in.read() >= 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return target;
    }
}
