package com.dallatra.rwandadating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dallatra.rwandadating.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTestSupport {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Date JAN_25_2021 = new GregorianCalendar(2021, 0, 25).getTime();

    private void signedIn(String gender) {
        FirebaseAuth.getInstance().signIn("me");
        put("Users", "me", "name", "Eric", "gender", gender, "seek", "Woman", "reg_phonenumber", "0781234567",
                "user_id", "me", "status", "active", "last_login", new Date());
        put("support", "available", "men_available_new", 678, "women_available_new", 12345);
        put("payments", "constants", "flutterwave_enabled", "true");
    }

    private void date(String name, String gender, Date lastLogin) {
        put("Users", name, "name", name, "gender", gender, "status", "active", "last_login", lastLogin);
    }

    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static boolean shows(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withNoUserNothingLoads() {
        date("Aline", "Woman", JAN_25_2021);
        MainActivity activity = home();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(Arrays.asList(), cards(activity));
        assertTrue(!shows(activity, R.id.playoutlayout) && !shows(activity, R.id.tvdates));
    }

    @Test
    public void signedInUserGetsCountTagsAndFirstPage() {
        signedIn("Man");
        for (int i = 1; i <= 9; i++) {
            date("W" + i, "Woman", JAN_25_2021);
        }
        date("M1", "Man", JAN_25_2021);
        MainActivity activity = home();
        assertFalse(dialogWith("Please Wait").isShowing());
        assertEquals("Women Available: 12,345", ((TextView) activity.findViewById(R.id.tvdates)).getText().toString());
        assertEquals(Arrays.asList("W1", "W2", "W3", "W4", "W5", "W6", "W7", "W8"), cards(activity));
        assertTrue(shows(activity, R.id.playoutlayout));
        assertEquals("0781234567", OneSignal.getExternalUserId());
        assertEquals("Eric", OneSignal.getTags().optString("name"));
        assertEquals("Man", OneSignal.getTags().optString("gender"));
    }
}
