/*
 * Drives the VIP payment screen through Robolectric, from the offer button to a stored
 * subscription. Each test opens tap2paypdtnActivityVIPRwNew2 on the fixtures PaymentTestSupport
 * sets up before it: user me signed in, the price constants written with token tok, and a local
 * payment server on the app's configured port. Payments go through pay() or payAndWait(), and
 * payAndWait() returns the text of the toast the answer produces. The tests then check the request
 * the server received and the VIPPaidSubscribers document for me. A payment the server has not
 * been told to approve comes back as not approved and stores nothing.
 */
package com.dallatra.rwandadating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest extends PaymentTestSupport {

    @Test
    public void theOfferLeadsToThePaymentScreen() {
        WelcomeActivityVIP activity = open(WelcomeActivityVIP.class);
        // Robolectric records the started intent instead of launching the screen, so
        // getNextStartedActivity() reads what the click asked for.
        activity.findViewById(R.id.btnGoVip).performClick();
        assertEquals(tap2paypdtnActivityVIPRwNew2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensWithInstructionsLockedNetworkAndTheDayPlan() {
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        // open() idles the main looper before returning, so the loading dialog has already been
        // dismissed by now.
        assertFalse(dialogWith("Loading Prices").isShowing());
        Dialog instructions = dialogWith("How to pay ?");
        assertTrue(instructions.isShowing());
        assertTrue(texts(instructions.getWindow().getDecorView()).contains(activity.getString(R.string.rwpaymentinstructions)));
        withText(instructions.getWindow().getDecorView(), "OKAY, NOTED.").performClick();
        assertFalse(instructions.isShowing());
        // Closing the instructions leaves the phone field focused, ready for the number.
        assertTrue(activity.findViewById(R.id.rave_phoneTil).hasFocus());
        // The instructions link shows the same dialog instance again, which is why the earlier
        // reference reports it showing.
        activity.findViewById(R.id.payment_instructions).performClick();
        assertTrue(instructions.isShowing());

        Spinner network = activity.findViewById(R.id.rave_networkSpinner);
        // The network is fixed at position 1 and the spinner is disabled, so the user cannot pick
        // another one.
        assertEquals(1, network.getSelectedItemPosition());
        assertFalse(network.isEnabled());
        // The day plan is selected on opening, and its 500 matches rw_day_vip_fee in prices().
        assertEquals("500", text(activity, R.id.rave_amountTil));
        assertEquals("Service Charge + \n 1 day Subscription of RWF 500", text(activity, R.id.phone_verification));

        // The up button in the action bar finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPlanSetsItsAmountAndSavings() {
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        // Each row holds a radio id, the expected amount and the expected label tail, and they
        // match the fees and rw_save_* texts in prices(). The day plan comes last to check that
        // switching back drops the Save line.
        Object[][] plans = {{R.id.radioWeek, "2500", "7 days Subscription of RWF 2500\n Save 1000"},
                {R.id.radiofortnight, "4500", "14 days Subscription of RWF 4500\n Save 2500"},
                {R.id.radioMonth, "8000", "30 days Subscription of RWF 8000\n Save 7000"},
                {R.id.radioDay, "500", "1 day Subscription of RWF 500"}};
        for (Object[] plan : plans) {
            activity.findViewById((Integer) plan[0]).performClick();
            assertEquals(plan[1], text(activity, R.id.rave_amountTil));
            // Every label starts with "Service Charge + \n ", whichever plan is chosen.
            assertEquals("Service Charge + \n " + plan[2], text(activity, R.id.phone_verification));
        }
    }

    @Test
    public void amountAndPhoneAreCheckedAndAnUnpaidAnswerIsShown() throws Exception {
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        EditText amount = activity.findViewById(R.id.rave_amountTil);
        EditText phone = activity.findViewById(R.id.rave_phoneTil);
        // The amount is emptied while the phone number stays valid, so the only error comes from
        // the amount check.
        amount.setText("");
        pay(activity, "0781234567");
        assertEquals("This field is required", amount.getError().toString());
        amount.setText("500");
        // The cases are an empty number, one with a 070 start and one of nine digits. Passing
        // wrong as the message names the failing number.
        for (String wrong : new String[]{"", "0701234567", "078123456"}) {
            pay(activity, wrong);
            assertEquals(wrong, "Enter a valid Mobile money number", phone.getError().toString());
        }
        // Idling first lets any queued work run, so a null lastRequest proves that no failed check
        // sent anything.
        idle();
        assertNull(paymentServer.lastRequest);

        // approvePayments() has not been called, so the server turns the payment down. The toast
        // names the ref_id the app sent.
        String answer = payAndWait(activity, "0781234567");
        assertTrue(answer.contains(paymentServer.lastRequest.getString("ref_id")) && answer.contains("not approved"));
        assertNull(stored("VIPPaidSubscribers", "me"));
    }

    @Test
    public void withoutInternetNothingIsSent() {
        // Connectivity is cut before the screen opens, so the screen sees no active network when
        // Save is tapped.
        offline();
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        pay(activity, "0781234567");
        assertTrue(dialogWith("Internet is Required!").isShowing());
        assertTrue(texts(dialogWith("Internet is Required!").getWindow().getDecorView()).contains("Internet Connection"));
        idle();
        assertNull(paymentServer.lastRequest);
    }

    @Test
    public void anApprovedPaymentStoresTheSubscriptionAndRestartsTheApp() throws Exception {
        // The server has to be told to approve before the payment is sent.
        paymentServer.approvePayments();
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        assertEquals("VIP Subscription successfully, App is Updating Now... ", payAndWait(activity, "0781234567"));

        // The bearer token is the payment_token "tok" that the setup writes through prices("tok").
        assertEquals("Bearer tok", paymentServer.lastAuthorization);
        assertEquals("500", paymentServer.lastRequest.getString("amount"));
        // The typed number goes out in another form. For example, 0781234567 loses its leading 0
        // and gains 250, giving 250781234567.
        assertEquals("250781234567", paymentServer.lastRequest.getString("partyId"));
        assertEquals("Examplepay", paymentServer.lastRequest.getString("payeeNote"));
        assertEquals("Examplepay", paymentServer.lastRequest.getString("payerMessage"));
        // The document id is the signed-in uid, which the setup sets to me.
        Map<String, Object> subscription = stored("VIPPaidSubscribers", "me");
        assertEquals(paymentServer.lastRequest.getString("ref_id"), subscription.get("transaction_id"));
        assertEquals("active", subscription.get("status"));
        assertEquals("500", subscription.get("amount"));
        // The stored phone number is the one as typed, not the 250 form sent to the server.
        assertEquals("0781234567", subscription.get("phone_number"));
        assertTrue(subscription.get("paid_timestamp") instanceof Timestamp);

        // The restart is delayed. Advancing the clock by 6000 ms lets it run before the check.
        idleFor(6000);
        assertRestartsIntoMain(activity);
    }

    @Test
    public void eachPlanStoresItsExpiryCodeAndDaysLeft() throws InterruptedException {
        paymentServer.approvePayments();
        tap2paypdtnActivityVIPRwNew2 activity = open(tap2paypdtnActivityVIPRwNew2.class);
        Object[][] plans = {{R.id.radioDay, 4L, 1L}, {R.id.radioWeek, 2L, 7L}, {R.id.radiofortnight, 3L, 14L},
                {R.id.radioMonth, 1L, 30L}};
        for (Object[] plan : plans) {
            activity.findViewById((Integer) plan[0]).performClick();
            // Every payment in the loop writes the same VIPPaidSubscribers/me document, so each
            // check sees only the plan just paid.
            payAndWait(activity, "0781234567");
            assertEquals(plan[1], stored("VIPPaidSubscribers", "me").get("expiry_timestamp"));
            assertEquals(plan[2], stored("VIPPaidSubscribers", "me").get("days_left"));
        }
    }

    @Test
    public void anIncorrectAnswerOrAFailedWriteShowsTheError() throws InterruptedException {
        // With an empty payment token, the server's reply, a JSON body saying Incorrect, is shown
        // as it came.
        prices("");
        paymentServer.approvePayments();
        String answer = payAndWait(open(tap2paypdtnActivityVIPRwNew2.class), "0781234567");
        assertTrue(answer.startsWith("{") && answer.contains("Incorrect"));

        // The token is restored so the payment itself is approved and only the database write
        // fails.
        prices("tok");
        db.deny("VIPPaidSubscribers");
        // A new screen is opened after each prices() call, so the request uses the constants as
        // they were just changed.
        answer = payAndWait(open(tap2paypdtnActivityVIPRwNew2.class), "0781234567");
        assertTrue(answer.startsWith("Error: PERMISSION_DENIED"));
    }
}
