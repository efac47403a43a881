/*
 * Sets up and drives the payment screen tests. Before each test it starts a PaymentServer on the
 * port of the app's payment_server_url, signs in user me and writes the price constants; after
 * each test it stops the server. The helpers open a screen and run its queued main-thread work,
 * read a view's text, cut the network, and pay as a user would: close the instructions, type the
 * number and tap Save. payAndWait() builds on pay() and waits for a new toast, so a test sees the
 * screen's answer only once it has been handled.
 */
package com.dallatra.rwandadating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import paymentserver.PaymentServer;

/** The payment screens' tests: a signed-in user, the prices, and the payment server stand-in at the app's setting. */
public abstract class PaymentTestSupport extends AppTestSupport {
    protected static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * A new server is made for every test, so lastRequest and the approval setting never carry
     * over from one test to the next.
     */
    protected PaymentServer paymentServer;

    @Before
    public void startPaymentServer() throws IOException {
        String address = RuntimeEnvironment.getApplication().getString(R.string.payment_server_url);
        // Only the port is taken from the URL, so the app's requests reach this local server.
        paymentServer = new PaymentServer(Uri.parse(address).getPort());
        // The uid me is the document id that the tests read back from VIPPaidSubscribers.
        FirebaseAuth.getInstance().signIn("me");
        prices("tok");
    }

    @After
    public void stopPaymentServer() {
        // Stopping frees the port for the server of the next test.
        paymentServer.stop();
    }

    protected void prices(String paymentToken) {
        // The arguments alternate between field names and values. A test that changes the token
        // calls this again to overwrite the document.
        put("payments", "constants", "payment_id", "p1", "payment_token", paymentToken, "rw_day_vip_fee", 500,
                "rw_new_week_vip_fee", 2500, "rw_fortnight_vip_fee", 4500, "rw_new_month_vip_fee", 8000,
                "rw_nintydays_vip_fee", 20000, "rw_save_week", "Save 1000", "rw_save_fortnight", "Save 2500",
                "rw_save_month", "Save 7000", "rw_save_nintydays", "Save 25000");
    }

    protected static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check find no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected static <A extends Activity> A open(Class<A> screen) {
        // setup() takes the screen through create, start and resume. idle() then runs work posted
        // to the main thread, such as database task results.
        A activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Closes the instructions with their button, as a user does, enters the number and taps Save. */
    protected static void pay(Activity activity, String phone) {
        // The dialog is found by its button text. After it has been closed, isShowing() is false
        // and the click is skipped.
        Dialog instructions = dialogWith("OKAY, NOTED.");
        if (instructions.isShowing()) {
            withText(instructions.getWindow().getDecorView(), "OKAY, NOTED.").performClick();
        }
        EditText phoneField = activity.findViewById(R.id.rave_phoneTil);
        phoneField.setText(phone);
        // Robolectric's activity reports the focused view only as it is told
        shadowOf(activity).setCurrentFocus(phoneField);
        activity.findViewById(R.id.btnSave).performClick();
    }

    /** Pays, waits for the answer to be handled and returns the toast it shows. */
    protected static String payAndWait(Activity activity, String phone) throws InterruptedException {
        // The count is taken before paying so the wait ends only on a new toast, not on one left
        // by an earlier payment in the same test.
        int shown = ShadowToast.shownToastCount();
        pay(activity, phone);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
