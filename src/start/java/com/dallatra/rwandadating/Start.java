/*
 * Runs the whole app once under Robolectric with seeded data, then prints the home screen's
 * counter text and the names on the cards. A local PaymentServer listens on the port of the
 * payment_server_url setting so the app's payment calls reach it. The finally block stops that
 * server even when a step throws.
 */
package com.dallatra.rwandadating;

import android.net.Uri;
import android.widget.TextView;

import com.dallatra.rwandadating.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

import paymentserver.PaymentServer;

/**
 * The start: runs the app in Robolectric, its host. It starts the payment server stand-in, signs a user in,
 * puts the data the home screen reads into the Firestore stand-in, opens the launcher activity and prints
 * what the home screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

    @Test
    public void run() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.payment_server_url);
        // Only the port is taken from the setting; the host in the setting is ignored here.
        PaymentServer paymentServer = new PaymentServer(Uri.parse(address).getPort());
        try {
            FirebaseAuth.getInstance().signIn("eric");
            // The signed-in man seeks women and has no VIP records, so he gets the non-VIP view.
            put("Users", "eric", "user_id", "eric", "name", "Eric", "gender", "Man", "seek", "Woman",
                    "reg_phonenumber", "0781234567", "location", "Kigali", "status", "active", "last_login", new Date());
            // Each row is id, name, gender and location. All rows share one fixed past last_login,
            // which lies inside the window the home screen tests show for non-VIP users. The one
            // man in the list is left out by the gender filter.
            String[][] others = {{"aline", "Aline", "Woman", "Kigali"}, {"diane", "Diane", "Woman", "Huye"},
                    {"grace", "Grace", "Woman", "Musanze"}, {"jean", "Jean", "Man", "Rubavu"}};
            for (String[] other : others) {
                put("Users", other[0], "user_id", other[0], "name", other[1], "gender", other[2], "location", other[3],
                        "status", "active", "last_login", new GregorianCalendar(2021, 0, 25).getTime());
            }
            // For a man the counter shows the women count with grouping, here Women Available:
            // 12,345.
            put("support", "available", "men_available_new", 10234, "women_available_new", 12345);
            put("payments", "constants", "flutterwave_enabled", "false", "payment_token", "local-token",
                    "rw_day_vip_fee", 500, "rw_new_week_vip_fee", 2500);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Lets the fetch callbacks posted to the main looper run before the screen is read.
            idle();

            System.out.println("Home screen: " + ((TextView) activity.findViewById(R.id.tvdates)).getText());
            System.out.println("Cards: " + cards(activity));
        } finally {
            paymentServer.stop();
        }
    }
}
