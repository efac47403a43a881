/*
 * Tests the VIP extension payment screen. It checks the prices and plan texts on opening and the
 * phone number check. It also checks that nothing is sent while offline, and how an approved,
 * unapproved or failing payment changes VIPPaidSubscribers and the screen.
 */
package com.dallatra.rwandadating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallatra.rwandadating.ui.MainActivity;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtendScreenTest extends PaymentTestSupport {

    private void subscribed() {
        // paid_timestamp starts at 0 so a test can see it rewritten (paid > 0). The 3 days left
        // are added to the plan: the week plan expects 7 + 3 = 10 days.
        put("VIPPaidSubscribers", "me", "user_id", "me", "days_left", 3, "paid_timestamp", new Date(0));
    }

    @Test
    public void opensWithInstructionsAndTheWeekPlanAndOffersNinetyDays() {
        tap2paypdtnActivityVIPExtendRwNew2 activity = open(tap2paypdtnActivityVIPExtendRwNew2.class);
        // The closed loading dialog means the prices were fetched; the instructions dialog stays
        // open on top.
        assertFalse(dialogWith("Loading Prices").isShowing());
        assertTrue(dialogWith("How to pay ?").isShowing());
        Spinner network = activity.findViewById(R.id.rave_networkSpinner);
        // The network choice is fixed at position 1 and cannot be changed.
        assertTrue(network.getSelectedItemPosition() == 1 && !network.isEnabled());
        assertEquals("2500", text(activity, R.id.rave_amountTil));
        // The label must match exactly, including each "\n " break.
        assertEquals("Service Charge + \n 7 days Subscription of RWF 2500\n Save 1000", text(activity, R.id.phone_verification));
        activity.findViewById(R.id.radionintydays).performClick();
        assertEquals("20000", text(activity, R.id.rave_amountTil));
        assertEquals("Service Charge + \n 90 days Subscription of RWF 20000\n Save 25000", text(activity, R.id.phone_verification));
    }

    @Test
    public void phoneIsCheckedAndNothingIsSentWithoutInternet() {
        offline();
        tap2paypdtnActivityVIPExtendRwNew2 activity = open(tap2paypdtnActivityVIPExtendRwNew2.class);
        // A seven-digit number is refused with an error on the field, and a ten-digit one then
        // passes that check.
        pay(activity, "0791234");
        assertEquals("Enter a valid Mobile money number", ((EditText) activity.findViewById(R.id.rave_phoneTil)).getError().toString());
        pay(activity, "0791234567");
        assertTrue(texts(dialogWith("Internet is Required!").getWindow().getDecorView()).contains("Internet Connection"));
        // Runs any queued work so the null check proves that no request reached the server.
        idle();
        assertNull(paymentServer.lastRequest);
    }

    @Test
    public void anApprovedPaymentExtendsFromTheNewPaidTime() throws Exception {
        subscribed();
        paymentServer.approvePayments();
        tap2paypdtnActivityVIPExtendRwNew2 activity = open(tap2paypdtnActivityVIPExtendRwNew2.class);
        assertEquals("VIP Subscription extended successfully!", payAndWait(activity, "0781234567"));
        assertEquals("QuickPay", paymentServer.lastRequest.getString("payeeNote"));
        // The sent partyId is the local number with its leading 0 replaced by 250.
        assertEquals("250781234567", paymentServer.lastRequest.getString("partyId"));

        Map<String, Object> subscription = stored("VIPPaidSubscribers", "me");
        long paid = ((Timestamp) subscription.get("paid_timestamp")).toDate().getTime();
        assertTrue(paid > 0);
        // expiry_timestamp is stored as plain milliseconds, while paid_timestamp is a Timestamp.
        assertEquals(paid + 10 * DAY, subscription.get("expiry_timestamp"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Success opens MainActivity and closes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPlanAddsItsDaysToTheDaysLeft() throws InterruptedException {
        subscribed();
        paymentServer.approvePayments();
        tap2paypdtnActivityVIPExtendRwNew2 activity = open(tap2paypdtnActivityVIPExtendRwNew2.class);
        // Each round pays again, so each round's expected expiry is computed from that round's new
        // paid_timestamp; the month plan, for example, expects 30 + 3 = 33 days.
        int[][] plans = {{R.id.radioDay, 1}, {R.id.radioWeek, 7}, {R.id.radiofortnight, 14}, {R.id.radioMonth, 30},
                {R.id.radionintydays, 90}};
        for (int[] plan : plans) {
            activity.findViewById(plan[0]).performClick();
            payAndWait(activity, "0781234567");
            Map<String, Object> subscription = stored("VIPPaidSubscribers", "me");
            long paid = ((Timestamp) subscription.get("paid_timestamp")).toDate().getTime();
            assertEquals(paid + (plan[1] + 3) * DAY, subscription.get("expiry_timestamp"));
        }
    }

    @Test
    public void anUnpaidAnswerOrAFailedUpdateShowsTheError() throws Exception {
        tap2paypdtnActivityVIPExtendRwNew2 activity = open(tap2paypdtnActivityVIPExtendRwNew2.class);
        String answer = payAndWait(activity, "0781234567");
        // Before approvePayments the server does not approve, and the message quotes the request's
        // ref_id.
        assertTrue(answer.contains(paymentServer.lastRequest.getString("ref_id")) && answer.contains("not approved"));

        paymentServer.approvePayments();
        // With no VIPPaidSubscribers document the write fails with NOT_FOUND, and the next line
        // shows that none is created, so the screen updates an existing subscription rather than
        // making one.
        assertTrue(payAndWait(activity, "0781234567").startsWith("Error: NOT_FOUND"));
        assertNull(stored("VIPPaidSubscribers", "me"));
    }
}
