/*
 * Lets a signed-in user pay by mobile money to extend a VIP subscription, then moves the stored
 * expiry forward by the chosen period. On creation it reads the fees and the payment token from
 * the Firestore document payments/constants, selects the 7-day option and shows the pay button.
 * Radio changes swap the summary text and the amount field, and always leave exactly one period
 * flag set. The pay button validates the phone number, builds a JSON collection request tagged
 * with a fresh UUID and runs PaymentTask off the main thread. When the reply echoes that UUID and
 * contains "success", the task stamps a server time on the user's VIPPaidSubscribers document,
 * reads it back and writes expiry_timestamp as that time plus the period plus the days left.
 */
package com.dallatra.rwandadating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dallatra.rwandadating.helpers.AppStartupHelper;
import com.dallatra.rwandadating.connections.ApiClient;
import com.dallatra.rwandadating.connections.InternetChecker;
import com.dallatra.rwandadating.managers.SessionManager;
import com.dallatra.rwandadating.ui.MainActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the period flags, the loaded fees and the current request reference in fields, so the
 * radio listener, the pay button and PaymentTask pass state to one another only through these
 * fields.
 */
public class tap2paypdtnActivityVIPExtendRwNew2 extends AppCompatActivity {

    private static final String TAG = "tap2paypdtnActivityVIPExtendRwNew2";
    /**
     * Created in onCreate; it shows the offline message, and PaymentTask.doInBackground uses it
     * for the network call.
     */
    ApiClient paymentClient;

    InternetChecker networkChecker;
    /**
     * Holds whichever spinner is current: first the price-loading one, then the one shown while
     * waiting for payment. onPostExecute, onCancelled and onDestroy dismiss whatever it holds at
     * that moment.
     */
    KProgressHUD progressHud;

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;

    private SessionManager session;

    private StorageReference storageReference;

    private EditText phoneTil;

    private EditText amountTil;

    ProgressBar progressBar;

    Button saveButton;

    private TextView phone_verification, payment_instructions;

    /**
     * Fee and savings strings come from payments/constants through String.valueOf, so a missing
     * field becomes the text "null". paymentToken goes with every collection request.
     */
    String paymentId, paymentToken, dayFee, weekFee, fortnightFee, monthFee, ninetyDaysFee, weekSavings, fortnightSavings, monthSavings, ninetyDaysSavings, amountText, phoneNumber, note;

    PaymentTask paymentTask;

    ScrollView scrollView;

    /**
     * Period flags: every branch that writes them sets exactly one to true, and the expiry
     * calculation reads them to pick the period length. Week is the default once prices load.
     */
    Boolean isDaySelected = false, isWeekSelected = false, isFortnightSelected = false, isMonthSelected = false, isNinetyDaysSelected = false;

    /**
     * A new random UUID for each payment attempt; it is sent as ref_id and later searched for in
     * the server reply to tie that reply to this request.
     */
    String referenceId;

    Map<String, String> paymentParams = new HashMap<>(), pricesMap = new HashMap<>();

    /**
     * Period length plus remaining days in milliseconds. It is computed in the read-back callback
     * and added to the server paid time.
     */
    long extensionMillis;

    private String mtn_username, mToken;

    /**
     * Read once in onCreate; the pay button checks this stored value and does not query
     * connectivity again.
     */
    Boolean isConnected = false;

    // Calendar Instance
    Calendar calendar = Calendar.getInstance();

    Map<String, String> detailsMap = new HashMap<>();

    Pattern range076To078Pattern = Pattern.compile("^07[6-8]\\d{7}$");
    Pattern prefix011Pattern = Pattern.compile("^011\\d{7}$");
    /**
     * The only pattern the pay button checks. The whole input must start with 07, then one
     * character from the bracket set, then seven digits, so an accepted number is ten characters
     * in local form.
     */
    Pattern mobileMoneyPattern = Pattern.compile("^07[1||2||3||4||5||6||7||8||9]\\d{7}$");
    Pattern prefix070To072Or079Pattern = Pattern.compile("^07[0||1||2||9]\\d{7}$");
    Pattern prefix074Pattern = Pattern.compile("^074[0||1||2||3||5||6||8]\\d{6}$");
    Pattern prefix075Pattern = Pattern.compile("^075[7||8||9]\\d{6}$");
    Pattern prefix076Pattern = Pattern.compile("^076[8||9]\\d{6}$");

    private RadioGroup radioGroup;
    private RadioButton radioDay, radioMonth, radioWeek, radioNintydays, radioButton, radioFortnight;

    Spinner networkSpinner;

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requesttopay_vip_extend);
        // Keeps the keyboard closed when the screen opens, since the payment instructions dialog
        // is shown first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        progressBar = findViewById(R.id.progressBid1);
        scrollView = findViewById(R.id.scrollViewbid);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        networkChecker = new InternetChecker(this);

        paymentClient = new ApiClient(this);

        isConnected = networkChecker.isOnline();

        // A non-cancellable spinner that blocks input while the constants document is read; the
        // Firestore callback dismisses it once that document is found.
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Loading Prices ... ").setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();

        new AppStartupHelper(this).start();

        firebaseAuth = FirebaseAuth.getInstance();

        firebaseFirestore = FirebaseFirestore.getInstance();

        // Session Manger
        session = new SessionManager(getApplicationContext());

        saveButton = findViewById(R.id.btnSave);

        amountTil = findViewById(R.id.rave_amountTil);

        phone_verification = findViewById(R.id.phone_verification);

        payment_instructions = findViewById(R.id.payment_instructions);

        SpannableString content = new SpannableString("CLICK HERE TO SEE PAYMENT INSTRUCTIONS");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        payment_instructions.setText(content);

        phoneTil = findViewById(R.id.rave_phoneTil);

        networkSpinner = findViewById(R.id.rave_networkSpinner);

        // The spinner is fixed at position 1 and disabled, so the network entry is display only;
        // nothing here reads it when building the request.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.rwx_mobile_money_networks, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        networkSpinner.setAdapter(adapter);

        networkSpinner.setSelection(1);

        networkSpinner.setEnabled(false);
        networkSpinner.setClickable(false);

        radioGroup = findViewById(R.id.radio);
        radioDay = findViewById(R.id.radioDay);
        radioWeek = findViewById(R.id.radioWeek);
        radioFortnight = findViewById(R.id.radiofortnight);
        radioMonth = findViewById(R.id.radioMonth);
        radioNintydays = findViewById(R.id.radionintydays);

        actionBar.setDisplayShowCustomEnabled(true);

        // The instructions dialog is built once and reused: shown right away here, and again each
        // time the underlined text is tapped. Its button moves focus to the phone field before
        // closing.
        FancyAlertDialog.Builder dialogBuilder = new FancyAlertDialog.Builder(this).b(R.color.colorAccent).c(R.drawable.keychain).b("How to pay ?").c("Instructions. ").d(R.string.rwpaymentinstructions).a("OKAY, NOTED.").a(R.color.colorPrimaryDark).a(new FancyAlertDialog.b_2() {
            @Override
            public void a(View view, Dialog dialog) {
                phoneTil.requestFocus();
                dialog.dismiss();
            }
        }).c(FancyAlertDialog.d_2.CENTER).a(FancyAlertDialog.d_2.CENTER).b(FancyAlertDialog.d_2.CENTER).a(true).C();

        dialogBuilder.D();

        payment_instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.D();
            }
        });


        firebaseAuth = FirebaseAuth.getInstance();

        firebaseFirestore = FirebaseFirestore.getInstance();

        // Prices and the token load only for a signed-in user; otherwise this block never runs and
        // the fields stay null.
        if (firebaseAuth.getCurrentUser() != null) {

            firebaseFirestore.collection("payments").document("constants").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // Only a successful read of an existing document fills the fields and
                    // dismisses the loading spinner.
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot.exists()) {
                            // Every value is read from the same snapshot map. The numeric fees
                            // become strings so they can go straight into the amount field and the
                            // summary text.
                            paymentId = String.valueOf(documentSnapshot.getData().get("payment_id"));
                            paymentToken = String.valueOf(documentSnapshot.getData().get("payment_token"));
                            dayFee = String.valueOf(documentSnapshot.getData().get("rw_day_vip_fee"));
                            weekFee = String.valueOf(documentSnapshot.getData().get("rw_new_week_vip_fee"));
                            fortnightFee = String.valueOf(documentSnapshot.getData().get("rw_fortnight_vip_fee"));
                            monthFee = String.valueOf(documentSnapshot.getData().get("rw_new_month_vip_fee"));
                            ninetyDaysFee = String.valueOf(documentSnapshot.getData().get("rw_nintydays_vip_fee"));
                            weekSavings = String.valueOf(documentSnapshot.getData().get("rw_save_week"));
                            fortnightSavings = String.valueOf(documentSnapshot.getData().get("rw_save_fortnight"));
                            monthSavings = String.valueOf(documentSnapshot.getData().get("rw_save_month"));
                            ninetyDaysSavings = String.valueOf(documentSnapshot.getData().get("rw_save_nintydays"));

                            // Matches the radioWeek branch of the listener below, so the screen
                            // starts on the 7-day plan without a check event.
                            phone_verification.setText("Service Charge" + " + " + "\n 7 days Subscription of RWF " + weekFee + "\n " + weekSavings);

                            amountTil.setText(weekFee);

                            isDaySelected = false;
                            isWeekSelected = true;
                            isMonthSelected = false;
                            isFortnightSelected = false;
                            isNinetyDaysSelected = false;

                            // The pay button is made visible here, after the fees and paymentToken
                            // are filled in.
                            saveButton.setVisibility(View.VISIBLE);

                            progressHud.dismiss();
                        }
                    }
                }
            });
        }

        // Each case updates the summary text and the amount field, then resets the flags so that
        // only the chosen period is true.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                switch (checkedId) {
                    case R.id.radioDay:
                        phone_verification.setText("Service Charge" + " + " + "\n 1 day Subscription of RWF " + dayFee);
                        amountTil.setText(dayFee);
                        isDaySelected = true;
                        isWeekSelected = false;
                        isFortnightSelected = false;
                        isMonthSelected = false;
                        isNinetyDaysSelected = false;
                        break;
                    case R.id.radioWeek:
                        phone_verification.setText("Service Charge" + " + " + "\n 7 days Subscription of RWF " + weekFee + "\n " + weekSavings);
                        amountTil.setText(weekFee);
                        isDaySelected = false;
                        isWeekSelected = true;
                        isFortnightSelected = false;
                        isMonthSelected = false;
                        isNinetyDaysSelected = false;
                        break;
                    case R.id.radiofortnight:
                        phone_verification.setText("Service Charge" + " + " + "\n 14 days Subscription of RWF " + fortnightFee + "\n " + fortnightSavings);
                        amountTil.setText(fortnightFee);
                        isDaySelected = false;
                        isWeekSelected = false;
                        isFortnightSelected = true;
                        isMonthSelected = false;
                        isNinetyDaysSelected = false;
                        break;
                    case R.id.radioMonth:
                        phone_verification.setText("Service Charge" + " + " + "\n 30 days Subscription of RWF " + monthFee + "\n " + monthSavings);
                        amountTil.setText(monthFee);
                        isDaySelected = false;
                        isWeekSelected = false;
                        isMonthSelected = true;
                        isFortnightSelected = false;
                        isNinetyDaysSelected = false;
                        break;
                    case R.id.radionintydays:
                        phone_verification.setText("Service Charge" + " + " + "\n 90 days Subscription of RWF " + ninetyDaysFee + "\n " + ninetyDaysSavings);
                        amountTil.setText(ninetyDaysFee);
                        isDaySelected = false;
                        isWeekSelected = false;
                        isMonthSelected = false;
                        isFortnightSelected = false;
                        isNinetyDaysSelected = true;
                        break;
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is read as text, normally the fee the radio listener placed there,
                // and is sent unchanged.
                amountText = amountTil.getText().toString();
                phoneNumber = phoneTil.getText().toString();
                note = "";

                tap2paypdtnActivityVIPExtendRwNew2.hideKeyboard(tap2paypdtnActivityVIPExtendRwNew2.this);

                // The checks run in order and each later failure overwrites focusView, so when
                // both fields fail the phone field gets focus.
                boolean hasErrors = false;
                View focusView = null;

                if (TextUtils.isEmpty(amountText)) {
                    amountTil.setError(getString(R.string.error_field_required));
                    hasErrors = true;
                    focusView = amountTil;
                }

                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneTil.setError(getString(R.string.error_field_required));
                    hasErrors = true;
                    focusView = phoneTil;
                }

                // An empty phone number also fails this match, so its required-field error is
                // replaced by this message.
                if (!mobileMoneyPattern.matcher(phoneTil.getText().toString()).matches()) {
                    phoneTil.setError("Enter a valid Mobile money number");
                    hasErrors = true;
                    focusView = phoneTil;
                }

                if (hasErrors) {
                    focusView.requestFocus();
                } else {
                    // Uses the connectivity state captured in onCreate.
                    if (!isConnected) {
                        paymentClient.showMessage("Internet Connection", "Internet is Required!");
                    } else {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("amount", amountText);

                            // Validation already requires a leading 07, so this branch always runs
                            // here: the first 0 is replaced by 250, for example 0781234567 becomes
                            // 250781234567.
                            if (phoneNumber.startsWith("0")) {
                                phoneNumber = phoneNumber.replaceFirst("(0)", "250");
                                params.put("partyId", phoneNumber);
                            }

                            params.put("payeeNote", "QuickPay");

                            params.put("payerMessage", "QuickPay");

                            // Kept in a field rather than a local because onPostExecute needs it
                            // to match the reply.
                            referenceId = String.valueOf(UUID.randomUUID());

                            params.put("ref_id", referenceId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Replaces the price-loading spinner reference with this waiting spinner,
                        // which PaymentTask later dismisses.
                        progressHud = KProgressHUD.create(tap2paypdtnActivityVIPExtendRwNew2.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Wait for Payment request, Enter your PIN and wait for payment verification to complete ... (Dont Close) ").setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
                        paymentTask = new PaymentTask(params);
                        // The reference is cleared when the task finishes or is cancelled.
                        paymentTask.execute((Void) null);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Dismisses any spinner still on screen before the window goes away, then drops the
        // reference.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
        progressHud = null;
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the collection request on a background thread and, back on the main thread, turns a
     * confirmed payment into a Firestore expiry update. As an inner class it reads and writes the
     * activity's fields directly.
     */
    public class PaymentTask extends AsyncTask<Void, Void, String> {

        JSONObject requestBody;

        PaymentTask(JSONObject requestBody) {
            this.requestBody = requestBody;
        }

        /**
         * Posts requestBody to the rwcollect2 endpoint with the token loaded from
         * payments/constants, and returns the reply as text.
         */
        @Override
        protected String doInBackground(Void... params) {
            //do request
            return paymentClient.sendRequest(requestBody, "rwcollect2", paymentToken);
        }

        @Override
        protected void onPostExecute(final String result) {
            paymentTask = null;

            // The reply must contain this attempt's referenceId before it counts. UUID strings are
            // lowercase hex, so lowercasing the reply does not break the match. Otherwise the raw
            // reply is shown.
            if (result.toLowerCase().contains(referenceId)) {
                // A matching reply without "success" means the payment was not confirmed, so the
                // raw reply is shown instead.
                if (result.toLowerCase().contains("success")) {

                    // The whole Firestore chain runs only for a signed-in user, whose uid keys the
                    // VIPPaidSubscribers document.
                    if (firebaseAuth.getCurrentUser() != null) {

                        String current_user_id = firebaseAuth.getCurrentUser().getUid();

                        // Swaps the waiting spinner for a local processing spinner, which each
                        // branch of the Firestore chain below dismisses.
                        progressHud.dismiss();

                        KProgressHUD processingHud = KProgressHUD.create(tap2paypdtnActivityVIPExtendRwNew2.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Processing ... ").setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();

                        Map<String, Object> paidMap = new HashMap<>();
                        paidMap.put("user_id", current_user_id);
                        // serverTimestamp is a placeholder that Firestore fills in on the server,
                        // so the document is read back afterwards to get the real paid time.
                        // update needs the document to exist; if it does not, the task fails and
                        // the error branch runs.
                        paidMap.put("paid_timestamp", FieldValue.serverTimestamp());

                        firebaseFirestore.collection("VIPPaidSubscribers").document(current_user_id).update(paidMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {

                                    // Read back only after the update succeeds, so the snapshot
                                    // holds the resolved server time.
                                    firebaseFirestore.collection("VIPPaidSubscribers").document(current_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                DocumentSnapshot documentSnapshot = task.getResult();

                                                if (documentSnapshot.exists()) {
                                                    // The server-assigned time written by the update
                                                    // above.
                                                    Timestamp timestamp = documentSnapshot.getTimestamp("paid_timestamp");

                                                    long timestampTime = timestamp.toDate().getTime();

                                                    // days_left is stored as an integer, which Firestore
                                                    // returns as a Long; it carries the unused time into
                                                    // the new expiry.
                                                    long daysLeft = (long) documentSnapshot.getData().get("days_left");

                                                    // Long arithmetic because daysLeft is a long; for
                                                    // example, 3 days gives 259,200,000 ms.
                                                    long daysLeftMillis = daysLeft * 24 * 60 * 60 * 1000;

                                                    // Only one flag is true, so only one assignment
                                                    // takes effect. The 90- and 30-day products use 90L
                                                    // and 30L because 30 days is 2,592,000,000 ms, past
                                                    // the int range, while 7 days (604,800,000) and 14
                                                    // days (1,209,600,000) fit in an int.
                                                    if (isNinetyDaysSelected) {
                                                        extensionMillis = 90L * 24 * 60 * 60 * 1000 + daysLeftMillis;
                                                    }
                                                    if (isMonthSelected) {
                                                        extensionMillis = 30L * 24 * 60 * 60 * 1000 + daysLeftMillis;
                                                    }
                                                    if (isWeekSelected) {
                                                        extensionMillis = 7 * 24 * 60 * 60 * 1000 + daysLeftMillis;
                                                    }
                                                    if (isFortnightSelected) {
                                                        extensionMillis = 14 * 24 * 60 * 60 * 1000 + daysLeftMillis;
                                                    }
                                                    if (isDaySelected) {
                                                        extensionMillis = 1 * 24 * 60 * 60 * 1000 + daysLeftMillis;
                                                    }

                                                    Map<String, Object> expiryMap = new HashMap<>();
                                                    // Example: week chosen with 3 days left gives
                                                    // 604,800,000 + 259,200,000 = 864,000,000 ms, so the
                                                    // expiry is the paid time plus ten days, stored as
                                                    // epoch milliseconds.
                                                    expiryMap.put("expiry_timestamp", timestampTime + extensionMillis);

                                                    firebaseFirestore.collection("VIPPaidSubscribers").document(current_user_id).update(expiryMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {

                                                                b.a.a.b_2.b(tap2paypdtnActivityVIPExtendRwNew2.this, "VIP Subscription extended successfully!", Toast.LENGTH_SHORT, true).show();

                                                                Intent moveIntent = new Intent(tap2paypdtnActivityVIPExtendRwNew2.this, MainActivity.class);
                                                                // Brings up MainActivity, clearing any screens above
                                                                // an existing instance, and then finishes this one.
                                                                moveIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(moveIntent);

                                                                finish();

                                                                processingHud.dismiss();

                                                            } else {
                                                                // The expiry write failed after the paid time was
                                                                // already updated; the user stays on this screen and
                                                                // sees the Firestore message.
                                                                processingHud.dismiss();
                                                                String message = task.getException().getMessage();
                                                                b.a.a.b_2.c(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG, true).show();
                                                            }
                                                        }
                                                    });

                                                }
                                            } else {
                                                // The read-back failed, so no expiry is computed or
                                                // written.
                                                String message = task.getException().getMessage();
                                                b.a.a.b_2.c(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG, true).show();

                                                processingHud.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    // The paid-time update failed, so no expiry is written; the
                                    // Firestore error message is shown.
                                    processingHud.dismiss();
                                    String message = task.getException().getMessage();
                                    b.a.a.b_2.c(getApplicationContext(), "Error: " + message, Toast.LENGTH_LONG, true).show();
                                }
                            }
                        });

                    }

                } else {
                    b.a.a.b_2.c(getApplicationContext(), result, Toast.LENGTH_LONG, true).show();
                    progressHud.dismiss();
                }
            } else {
                progressHud.dismiss();
                b.a.a.b_2.c(getApplicationContext(), result, Toast.LENGTH_LONG, true).show();
            }
        }

        @Override
        protected void onCancelled() {
            // On cancellation no reply is handled; only the task reference and the waiting spinner
            // are cleared.
            paymentTask = null;
            progressHud.dismiss();
        }
    }

}
