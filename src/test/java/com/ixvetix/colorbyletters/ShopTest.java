/*
 * Drives the shop flows end to end under Robolectric: each test starts from Home with
 * TestApp.startToHome and then clicks real views instead of calling services. The helpers open the
 * coin store or a locked group, bring RecyclerView rows into view, and read the dialog shown last.
 * texts flattens a view tree into its visible, non-empty strings, so a whole row or dialog can be
 * compared as one list. BillingClient.paidForTests decides whether purchases succeed. TestApp.idle
 * runs between clicks because dialogs, animations and billing answers arrive as posted messages.
 */
package com.ixvetix.colorbyletters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.ixvetix.colorbyletters.activity.CoinsStoreActivity;
import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.GroupActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.SubscribeActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coins, the coin store, the purchase dialog, subscription and the coins animation, run from Home
 * as a new user does. Billing answers unpaid and no ad loads, except where a test sets the billing
 * stand-in to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Matched by equality inside a dialog's text list, so it must be exactly the text the app
     * shows.
     */
    private static final String UNPAID = "Purchases are not available right now.";

    @After
    public void unpaid() throws Exception {
        // The flag is static, so a paid test that ends or fails would otherwise leave every later
        // test paid.
        BillingClient.paidForTests = false;
        // The billing helper is a singleton that outlives each test's app, with what its store
        // client owns (a subscription bought here would come back at the next start): drop it.
        Field instance = BillingClientHelper.class.getDeclaredField("instance");
        // The field is private; for a static field, set ignores its first argument, so null is
        // passed there.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void coinStoreShowsItsOffersAndAnswersUnpaid() {
        // A new user starts with 1,000 coins, one import and no clears, as the asserts below show.
        CoinsStoreActivity store = openStore(TestApp.startToHome());
        RecyclerView list = store.findViewById(R.id.recycler_view);

        assertEquals("1,000", text(store.findViewById(R.id.remain_coins)));
        // Six rows: the subscription row, the gift row, then four packs.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("[Subscribe: VIP]", texts(row(list, 0)).toString());
        // texts keeps layout order, so this list checks the order of the views as well as their
        // values.
        assertEquals("[Gift, 8,000, x5, x5, Buy]", texts(row(list, 1)).toString());
        String[] packs = {"3,600 gems", "8,000 gems", "20,000 gems", "50,000 gems"};
        for (int i = 0; i < packs.length; i++) {
            // The two fixed rows come first, so pack i sits at position i + 2.
            assertEquals(Arrays.asList(packs[i], "Buy"), texts(row(list, i + 2)));
        }

        // Unpaid, launchBillingFlow answers BILLING_UNAVAILABLE and the app shows the message in a
        // dialog.
        row(list, 2).findViewById(R.id.mask).performClick();
        assertTrue(texts(shownDialog()).contains(UNPAID));
        row(list, 1).findViewById(R.id.gift_store).performClick();
        assertTrue(texts(shownDialog()).contains(UNPAID));
        // A failed purchase changes no counter and keeps all six rows.
        assertEquals(1000, UserDataUtil.getCoins());
        assertEquals(1, UserDataUtil.getImportNum());
        assertEquals(0, UserDataUtil.getClearNum());
        assertEquals("1,000", text(store.findViewById(R.id.remain_coins)));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void purchaseDialogForAnUnlockShowsThePacksAndAnswersUnpaid() {
        GroupActivity group = openLockedGroup(TestApp.startToHome());
        // buy opens a dialog whose price button leads on to the purchase dialog; idle lets that
        // dialog show.
        group.findViewById(R.id.buy).performClick();
        shownDialog().findViewById(R.id.price_button).performClick();
        TestApp.idle(300);

        View purchase = shownDialog();
        // The packs keep their own "BUY" until the store has priced them "Buy".
        assertEquals("[gift, 8,000, x5, x5, buy, 3,600, buy, 8,000, buy, 20,000, buy, 50,000, buy, no, thanks]",
                texts(purchase).toString().toLowerCase());
        // beans_store_4 is the fourth and largest pack in the list above.
        purchase.findViewById(R.id.beans_store_4).performClick();
        TestApp.idle(300);
        assertTrue(texts(shownDialog()).contains(UNPAID));
        assertEquals(1000, UserDataUtil.getCoins());
        // isEnable stays 0; the paid test expects 1 once the unlock completes.
        assertEquals(0, new GroupService().getGroupById(groupId(group)).isEnable());
    }

    @Test
    public void subscribingAnswersUnpaidAndUnlocksNothing() {
        CoinsStoreActivity store = openStore(TestApp.startToHome());
        // The sub_store button of row 0 starts SubscribeActivity, which openStarted checks and
        // builds.
        row((RecyclerView) store.findViewById(R.id.recycler_view), 0).findViewById(R.id.sub_store).performClick();
        SubscribeActivity subscribe = TestApp.openStarted(SubscribeActivity.class);

        // Nothing was priced, so both price views keep "Buy".
        assertEquals("Buy", text(subscribe.findViewById(R.id.monthly_price_sale)));
        assertEquals("Buy", text(subscribe.findViewById(R.id.yearly_price_sale)));
        subscribe.findViewById(R.id.monthly).performClick();
        assertTrue(texts(shownDialog()).contains(UNPAID));
        subscribe.findViewById(R.id.yearly).performClick();
        assertTrue(texts(shownDialog()).contains(UNPAID));
        assertFalse(AppConfig.subscribe_user);
        assertFalse(AppConfig.vip_user);
        // Only a successful subscription finishes the activity, as the paid test checks.
        assertFalse(subscribe.isFinishing());
    }

    @Test
    public void paidPurchasesCreditCoinsGiftAndSubscription() {
        // startConnection copies this flag into ready, so it must be true before the app connects.
        BillingClient.paidForTests = true;
        HomeActivity home = TestApp.startToHome();

        // A pack from the purchase dialog of a locked group: +3,600, then onBought completes the unlock.
        GroupActivity group = openLockedGroup(home);
        group.findViewById(R.id.buy).performClick();
        shownDialog().findViewById(R.id.price_button).performClick();
        TestApp.idle(300);
        shownDialog().findViewById(R.id.beans_store_1).performClick();
        // launchBillingFlow calls the listener at once, so 1,000 + 3,600 = 4,600 right after the
        // click.
        assertEquals(4600, UserDataUtil.getCoins());
        TestApp.idle(3000);
        // After the delay the unlock has been paid: 4,600 − 2,000 = 2,600.
        assertEquals(2600, UserDataUtil.getCoins());
        assertEquals(1, new GroupService().getGroupById(groupId(group)).isEnable());

        // The gift from the store: coins, imports and clears, and its row goes.
        CoinsStoreActivity store = openStore(home);
        RecyclerView list = store.findViewById(R.id.recycler_view);
        row(list, 1).findViewById(R.id.gift_store).performClick();
        TestApp.idle(300);
        // 2,600 + 8,000 = 10,600; imports go from 1 to 6 and clears from 0 to 5.
        assertEquals(10600, UserDataUtil.getCoins());
        assertEquals(1 + 5, UserDataUtil.getImportNum());
        assertEquals(5, UserDataUtil.getClearNum());
        assertEquals("10,600", text(store.findViewById(R.id.remain_coins)));
        // With the gift row removed, six rows become five and the first pack moves up to position
        // 1.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("[3,600 gems, Buy]", texts(row(list, 1)).toString());

        // A monthly subscription from the store's subscription row.
        row(list, 0).findViewById(R.id.sub_store).performClick();
        SubscribeActivity subscribe = TestApp.openStarted(SubscribeActivity.class);
        subscribe.findViewById(R.id.monthly).performClick();
        assertTrue(AppConfig.subscribe_user);
        assertTrue(AppConfig.vip_user);
        assertTrue(subscribe.isFinishing());
        // Besides setting both flags and finishing, the activity returns "sub" as true in its
        // result intent.
        assertTrue(shadowOf(subscribe).getResultIntent().getBooleanExtra("sub", false));
    }

    @Test
    public void coinsAnimationShowsTheRewardAndClosesWhenItEnds() {
        TestApp.startToHome();
        // A reward that waits for the next start of Home.
        SharedPreferencesUtil.putInt(TestApp.app(), "extra_coins", 300);
        // This Home is built straight from an intent, without the splash.
        TestApp.open(HomeActivity.class, new Intent(TestApp.app(), HomeActivity.class));

        Dialog coins = null;
        // Another dialog may be the latest one, so every shown dialog is scanned and the last
        // BuyCoinsAnimatorDialog is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BuyCoinsAnimatorDialog) {
                coins = dialog;
            }
        }
        assertNotNull(coins);
        // 1,000 + 300 = 1,300, credited when the dialog opens.
        assertEquals(1300, UserDataUtil.getCoins());
        assertEquals("[+300]", texts(coins.getWindow().getDecorView()).toString());
        LottieAnimationView animation = coins.findViewById(R.id.animation_view);
        assertNotNull(animation.getComposition());
        // The composition lasts about 1,000 ms (within 50), so 1,500 ms of looper time runs past
        // its end.
        assertEquals(1000, animation.getComposition().getDuration(), 50);
        TestApp.idle(1500);
        assertFalse(coins.isShowing());
    }

    @Test
    public void withoutAdsTheDailyBonusPaysAtOnceAndTheProtectVideoDoesNothing() {
        HomeActivity home = TestApp.startToHome();
        // The daily bonus dialog is posted after Home starts; a second of looper time lets it
        // show.
        TestApp.idle(1000);
        AlertDialog bonus = (AlertDialog) ShadowDialog.getLatestDialog();
        bonus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1,000 + 80 = 1,080, paid at once with no ad to watch.
        assertEquals(1080, UserDataUtil.getCoins());
        // The coin asserts at the end still read 1,080, so this button pays nothing more.
        bonus.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The protect prompt of the colouring screen, opened on the first free picture.
        ((RecyclerView) home.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ContainActivity free = TestApp.openStarted(ContainActivity.class);
        TestApp.idle(1000);
        ((RecyclerView) free.findViewById(R.id.recycle_view)).getChildAt(0).findViewById(R.id.mask).performClick();
        TestApp.openStarted(TipsActivity.class).findViewById(R.id.skip).performClick();
        IxveTixActivity colouring = TestApp.openStarted(IxveTixActivity.class);
        // Each round gives background work 100 ms of real time and then runs whatever it posted on
        // the main looper; 30 rounds give about 3 s of each.
        for (int i = 0; i < 30; i++) {
            TestApp.sleep(100);
            TestApp.idle(100);
        }
        colouring.findViewById(R.id.protect).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With no ad loaded, the video option closes the prompt, leaves protect enabled and keeps
        // the coins at 1,080.
        prompt.findViewById(R.id.video_ad).performClick();
        TestApp.idle(500);
        assertFalse(prompt.isShowing());
        assertTrue(colouring.findViewById(R.id.protect).isEnabled());
        assertEquals(1080, UserDataUtil.getCoins());
    }

    /** A large tablet gets the landscape purchase dialog, and the subscription dialog for the screen. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletASubscriptionFromALockedGroupTakesItsFooterAway() {
        BillingClient.paidForTests = true;
        GroupActivity group = openLockedGroup(TestApp.startToHome());
        group.findViewById(R.id.buy).performClick();
        // On this layout, add_coins leads to the packs.
        shownDialog().findViewById(R.id.add_coins).performClick();
        TestApp.idle(300);
        ViewGroup packs = shownDialog().findViewById(R.id.relative_layout);
        // Four pack views and one other view.
        assertEquals(1 + 4, packs.getChildCount());
        packs.findViewById(R.id.beans_store_1).performClick();
        assertEquals(4600, UserDataUtil.getCoins());

        TestApp.idle(3000);
        // After the unlock, sub opens a subscription dialog, not an activity, and monthly is
        // clicked in it.
        shownDialog().findViewById(R.id.sub).performClick();
        shownDialog().findViewById(R.id.monthly).performClick();
        TestApp.idle(500);
        assertTrue(AppConfig.subscribe_user);
        // A subscription hides the group's footer.
        assertEquals(View.GONE, group.findViewById(R.id.footer).getVisibility());
    }

    private static CoinsStoreActivity openStore(HomeActivity home) {
        home.findViewById(R.id.buy_coins).performClick();
        CoinsStoreActivity store = TestApp.openStarted(CoinsStoreActivity.class);
        // Lets the store's list lay out before rows are read.
        TestApp.idle(300);
        return store;
    }

    /** Home, the first priced category, its first group; the enter animation ends. */
    private static GroupActivity openLockedGroup(HomeActivity home) {
        RecyclerView categories = home.findViewById(R.id.list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls and idles first.
        categories.scrollToPosition(1);
        TestApp.idle(300);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        ContainActivity category = TestApp.openStarted(ContainActivity.class);
        TestApp.idle(1000);
        ((RecyclerView) category.findViewById(R.id.recycle_view)).getChildAt(0).findViewById(R.id.mask).performClick();
        GroupActivity group = TestApp.openStarted(GroupActivity.class);
        TestApp.idle(1000);
        return group;
    }

    private static long groupId(GroupActivity group) {
        // Gives 0 when the intent has no "id" extra.
        return group.getIntent().getLongExtra("id", 0);
    }

    /** The row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Same reason as in openLockedGroup: an unbound position has no view holder.
        list.scrollToPosition(position);
        TestApp.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The content of the dialog shown last. */
    private static View shownDialog() {
        TestApp.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog fails here instead of in a later lookup.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The non-empty texts shown in a view tree, in layout order. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A hidden or gone subtree contributes nothing, whatever its children hold.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // A TextView counts as a leaf and empty texts are skipped; a ViewGroup is walked in child
        // order.
        if (view instanceof TextView && text(view).length() > 0) {
            found.add(text(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
