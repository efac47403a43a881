/*
 * Tests the home screen from MainActivity. It covers which users reach the cards, with the page
 * size, gender, status and last-login windows, and how VIP status sets the window, the OneSignal
 * tags and the subscription offer. It also covers paging on swipes or list scrolls, the restart
 * buttons and live updates. Every test signs in and writes data before home() builds the activity.
 */
package com.dallatra.rwandadating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallatra.rwandadating.connections.SaveSharedPreference;
import com.dallatra.rwandadating.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * A fixed day that lies inside the window non-VIP users see.
     */
    private static final Date JAN_25_2021 = new GregorianCalendar(2021, 0, 25).getTime();
    /**
     * Kept so a test can drive the lifecycle further, as the last test does through destroy.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Writes the signed-in user's own profile as seeking women, together with both counts and the
     * payment setting as the string "true".
     */
    private void signedIn(String gender) {
        FirebaseAuth.getInstance().signIn("me");
        put("Users", "me", "name", "Eric", "gender", gender, "seek", "Woman", "reg_phonenumber", "0781234567",
                "user_id", "me", "status", "active", "last_login", new Date());
        put("support", "available", "men_available_new", 1234567, "women_available_new", 12345);
        put("payments", "constants", "flutterwave_enabled", "true");
    }

    /** A signed-in man who is VIP; a later run, unless firstRun. */
    private void vip(boolean firstRun) {
        signedIn("Man");
        put("VIPPaidUsers", "me", "user_id", "me");
        SaveSharedPreference.setPrefComingBack(RuntimeEnvironment.getApplication(), !firstRun);
    }

    /**
     * Writes only the fields the screen filters and shows on: name, gender, status and last_login.
     */
    private void date(String name, String gender, Date lastLogin) {
        put("Users", name, "name", name, "gender", gender, "status", "active", "last_login", lastLogin);
    }

    /**
     * W1 logged in 1 day ago and Wn n days ago, so newest first gives W1, W2 and so on.
     */
    private void women(int count) {
        for (int i = 1; i <= count; i++) {
            date("W" + i, "Woman", daysAgo(i));
        }
    }

    private static Date daysAgo(int days) {
        // days * DAY is a long multiplication, so it does not overflow.
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    private MainActivity home() {
        // setup runs create, start and resume; idle then lets the Firestore callbacks land.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static boolean shows(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void play(MainActivity activity) {
        activity.findViewById(R.id.playdate).performClick();
        // The 300 ms cover the swipe animation before cards are read.
        idleFor(300);
    }

    private static String vipTag() {
        // optString gives "" for a tag never set, which the first-run test expects.
        return OneSignal.getTags().optString("vip_status");
    }

    /** Relaunched into itself, with the subscription offer and the tag "false". */
    private static void assertRelaunchedWithOffer(MainActivity activity) {
        // Idles first so that a posted relaunch has run before it is checked.
        idle();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(dialogWith("VIP Subscription").isShowing());
        assertEquals("false", vipTag());
    }

    @Test
    public void withNoUserNothingLoads() {
        // A matching user exists, but with nobody signed in no dialog appears, no cards load and
        // the controls stay hidden.
        date("Aline", "Woman", JAN_25_2021);
        MainActivity activity = home();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(Arrays.asList(), cards(activity));
        assertFalse(shows(activity, R.id.playoutlayout) || shows(activity, R.id.tvdates));
    }

    @Test
    public void signedInUserGetsCountTagsAndFirstPage() {
        signedIn("Man");
        for (int i = 1; i <= 9; i++) {
            date("W" + i, "Woman", JAN_25_2021);
        }
        date("M1", "Man", JAN_25_2021);
        // Of eleven users, the man is left out by gender and the blocked woman by status; the
        // first page then takes eight, W1 to W8, leaving W9 for later.
        put("Users", "A0", "name", "A0", "gender", "Woman", "status", "blocked", "last_login", JAN_25_2021);
        MainActivity activity = home();
        assertFalse(dialogWith("Please Wait").isShowing());
        // 12345 is shown grouped as 12,345.
        assertEquals("Women Available: 12,345", ((TextView) activity.findViewById(R.id.tvdates)).getText().toString());
        assertEquals(Arrays.asList("W1", "W2", "W3", "W4", "W5", "W6", "W7", "W8"), cards(activity));
        assertTrue(shows(activity, R.id.playoutlayout));
        // The external id is the user's registered phone number, and the name and seeking tags
        // come from the profile.
        assertEquals("0781234567", OneSignal.getExternalUserId());
        assertEquals("Eric", OneSignal.getTags().optString("name"));
        assertEquals("Woman", OneSignal.getTags().optString("seeking"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWomanIsShownTheMenCountGrouped() {
        signedIn("Woman");
        date("M1", "Man", JAN_25_2021);
        MainActivity activity = home();
        assertEquals("Men Available: 1,234,567", ((TextView) activity.findViewById(R.id.tvdates)).getText().toString());
        assertEquals(Arrays.asList("M1"), cards(activity));
    }

    @Test
    public void failedFetchesShowTheErrorAndCloseTheDialog() {
        // Denies one collection per round; freshStandIns and ShadowToast.reset make the toast and
        // dialog checked belong to this round.
        for (String denied : new String[]{"support", "Users", "VIPPaidUsers", "VIPPaidSubscribers"}) {
            freshStandIns();
            ShadowToast.reset();
            signedIn("Man");
            db.deny(denied);
            home();
            assertTrue(denied, ShadowToast.getTextOfLatestToast().startsWith("Error: PERMISSION_DENIED"));
            assertFalse(denied, dialogWith("Please Wait").isShowing());
        }
    }

    @Test
    public void anEmptyFirstPageClosesTheDialog() {
        // With no other users the first page is empty, yet the wait dialog still closes.
        signedIn("Man");
        home();
        assertFalse(dialogWith("Please Wait").isShowing());
    }

    @Test
    public void vipFirstRunStoresComingBackAndLoadsThe300DayWindowNewestFirst() {
        // The window is 300 days: users from 1, 200 and 299 days ago load, newest first (B2, A1,
        // D4), and 301 days ago stays out. A first run sets no tag and shows no offer.
        vip(true);
        date("A1", "Woman", daysAgo(200));
        date("B2", "Woman", daysAgo(1));
        date("C3", "Woman", daysAgo(301));
        date("D4", "Woman", daysAgo(299));
        MainActivity activity = home();
        assertEquals(Arrays.asList("B2", "A1", "D4"), cards(activity));
        assertTrue(SaveSharedPreference.getPrefComingBack(activity));
        assertEquals("", vipTag());
        assertNull(dialogWith("VIP Subscription"));
    }

    @Test
    public void vipLaterRunLoadsNewestFirstAndTagsTrue() {
        vip(false);
        date("A1", "Woman", daysAgo(200));
        date("B2", "Woman", daysAgo(1));
        MainActivity activity = home();
        assertEquals(Arrays.asList("B2", "A1"), cards(activity));
        // On a later run a VIP user is tagged "true".
        assertEquals("true", vipTag());
    }

    @Test
    public void expiredSubscriberGetsTheFixed2021WindowAndTheOffer() {
        signedIn("Man");
        // days_left of -5 counts as expired.
        put("VIPPaidSubscribers", "me", "days_left", -5);
        date("Old", "Woman", JAN_25_2021);
        date("Older", "Woman", new GregorianCalendar(2021, 0, 21).getTime());
        date("Recent", "Woman", daysAgo(1));
        MainActivity activity = home();
        // Only the fixed day passes: four days earlier and yesterday both fall outside the fixed
        // window.
        assertEquals(Arrays.asList("Old"), cards(activity));
        assertEquals("expired", vipTag());
        assertTrue(dialogWith("VIP Subscription").isShowing());
    }

    @Test
    public void noSubscriptionGetsTheFixedWindowTagFalseAndTheOffer() {
        signedIn("Man");
        date("Old", "Woman", JAN_25_2021);
        date("Recent", "Woman", daysAgo(1));
        MainActivity activity = home();
        assertEquals(Arrays.asList("Old"), cards(activity));
        assertEquals("false", vipTag());
        assertTrue(dialogWith("VIP Subscription").isShowing());
    }

    @Test
    public void onlyDaysLeftFromMinus9999ToMinus1IsExpired() {
        // Sets coming_back true so the tag is written. Only -1 and -9999 give "expired"; 0 and
        // -10000 give "true", as a later-run VIP does.
        for (int daysLeft : new int[]{-1, -9999, 0, -10000}) {
            freshStandIns();
            signedIn("Man");
            SaveSharedPreference.setPrefComingBack(RuntimeEnvironment.getApplication(), true);
            put("VIPPaidSubscribers", "me", "days_left", daysLeft);
            home();
            assertEquals("days_left " + daysLeft, daysLeft < 0 && daysLeft > -10000 ? "expired" : "true", vipTag());
        }
    }

    @Test
    public void vipSwipingTheLastCardPagesTheNextUsersInLastLoginOrder() {
        vip(false);
        // Pages hold eight, so 16 swipes use up W1 to W16 and the third page is W17 to W20.
        women(20);
        MainActivity activity = home();
        for (int i = 0; i < 16; i++) {
            play(activity);
        }
        assertNotNull(dialogWith("Loading More Dates"));
        assertEquals(Arrays.asList("W17", "W18", "W19", "W20"), cards(activity));
        assertTrue(shows(activity, R.id.playoutlayout));

        // A user new to an earlier page stays out of the current one.
        date("Late", "Woman", new Date(daysAgo(9).getTime() - DAY / 2));
        idle();
        assertEquals(Arrays.asList("W17", "W18", "W19", "W20"), cards(activity));
    }

    @Test
    public void nonVipSwipingTheLastCardByHandRelaunchesWithTheOffer() {
        signedIn("Man");
        date("Old", "Woman", JAN_25_2021);
        MainActivity activity = home();
        // Closes the offer dialog so the touches reach the stack.
        ShadowDialog.getLatestDialog().dismiss();
        View stack = activity.findViewById(R.id.card_stack_view);
        long now = SystemClock.uptimeMillis();
        // Drags from y = 300 up to 0 in steps of 20, which is a swipe the stack completes by
        // itself.
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        stack.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 0, 0));
        idleFor(300);
        assertEquals(Arrays.asList(), cards(activity));
        assertRelaunchedWithOffer(activity);
    }

    @Test
    public void anEmptyNextPageRefreshesTheApp() {
        vip(false);
        // With one woman, a single swipe asks for a next page that comes back empty, which
        // triggers the refresh.
        women(1);
        MainActivity activity = home();
        play(activity);
        assertEquals("Refreshing App with new Dates", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(activity, R.id.card_stack_view) || shows(activity, R.id.playoutlayout));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewindBringsTheLastCardBack() {
        vip(false);
        // Two cards, so after one swipe W2 remains and rewind puts W1 back on top.
        women(2);
        MainActivity activity = home();
        play(activity);
        assertEquals(Arrays.asList("W2"), cards(activity));
        activity.findViewById(R.id.rewinddate).performClick();
        idleFor(300);
        assertEquals(Arrays.asList("W1", "W2"), cards(activity));
    }

    @Test
    public void resetAndHomeButtonsRestartTheApp() {
        vip(false);
        women(1);
        MainActivity activity = home();
        // Each button shows its own toast and restarts through ProcessPhoenix; the two checks take
        // the two restarts in order.
        activity.findViewById(R.id.resetdates).performClick();
        assertEquals("App refreshing1", ShadowToast.getTextOfLatestToast());
        assertRestartsIntoMain(activity);
        activity.findViewById(R.id.gohome).performClick();
        assertEquals("App refreshing2", ShadowToast.getTextOfLatestToast());
        assertRestartsIntoMain(activity);
    }

    @Test
    public void subscribeOpensTheVipOfferWithFlutterwaveSetting() {
        signedIn("Man");
        MainActivity activity = home();
        withText(dialogWith("VIP Subscription").getWindow().getDecorView(), "Subscribe to VIP").performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivityVIP.class.getName(), offer.getComponent().getClassName());
        // The extra carries the stored setting as the string "true".
        assertEquals("true", offer.getStringExtra("flutterwave_enabled"));
    }

    @Test
    public void scrollingTheListToItsEndPagesForVip() {
        vip(false);
        // Nine women: the first page holds eight, so scrolling the list to position 7, its last
        // row, asks for the next page.
        women(9);
        MainActivity activity = home();
        assertEquals(8, cards(activity).size());
        RecyclerView list = activity.findViewById(R.id.list);
        list.scrollToPosition(7);
        idle();
        assertNotNull(dialogWith("Loading More Dates"));
        // The new page replaces the cards instead of adding to them.
        assertEquals(Arrays.asList("W9"), cards(activity));
    }

    @Test
    public void liveUpdatesAddNewUsersInFrontAndShowControlsUntilLeaving() {
        vip(false);
        women(2);
        MainActivity activity = home();
        // A login at the current time is newer than all loaded users, so the live listener puts it
        // in front, and the controls then hide.
        date("New", "Woman", new Date());
        idle();
        assertEquals(Arrays.asList("New", "W1", "W2"), cards(activity));
        assertFalse(shows(activity, R.id.playoutlayout));
        // A later change, here a user with status away, brings the controls back; this test does
        // not check the cards for it.
        put("Users", "Away", "name", "Away", "gender", "Woman", "status", "away", "last_login", new Date());
        idle();
        assertTrue(shows(activity, R.id.playoutlayout));

        RecyclerView stack = activity.findViewById(R.id.card_stack_view);
        // Destroying the activity empties the card adapter.
        controller.pause().stop().destroy();
        assertEquals(0, stack.getAdapter().getItemCount());
    }
}
