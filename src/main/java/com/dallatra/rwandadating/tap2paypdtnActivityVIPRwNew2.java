/*
 * Sells a VIP subscription paid by mobile money. It loads the plan fees from a Firestore document,
 * lets the user pick one of four plans, checks the phone number and sends a collection request in
 * the background. The chosen plan is held in four boolean flags; the fee load and the radio
 * listener keep exactly one of them set, and the amount field shows that plan's fee. The save
 * button builds a JSON payload with a fresh random reference id, and PaymentRequestTask sends it
 * and looks for that id and the word success in the reply. On success the subscription is written
 * to Firestore under the user's id, and after six seconds the app process restarts into
 * MainActivity.
 */
package com.dallatra.rwandadating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dallatra.rwandadating.connections.ApiClient;
import com.dallatra.rwandadating.connections.InternetChecker;
import com.dallatra.rwandadating.managers.SessionManager;
import com.dallatra.rwandadating.helpers.AppStartupHelper;
import com.dallatra.rwandadating.ui.MainActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate's listeners and the inner task share the activity's fields. The fees and the payment
 * token come from the Firestore read, and referenceId is set on each save click. onPostExecute
 * reads these fields again, so a reply is always matched against the most recent request.
 */
public class tap2paypdtnActivityVIPRwNew2 extends AppCompatActivity {

    private static final String TAG = "tap2paypdtnActivityVIPRwNew2";
    /**
     * Each branch that sets one of these flags clears the other three, so only one plan is active
     * at a time. All four start false.
     */
    Boolean isDayPlan = false, isWeekPlan = false, isFortnightPlan = false, isMonthPlan = false;
    private String mtn_username, mToken;
    /**
     * The fee and savings strings are filled with String.valueOf of the Firestore values, so a
     * missing key becomes the text "null" rather than a null reference.
     */
    String referenceId,
            paymentId, paymentToken, dayFee, weekFee, monthFee, weekSavings, monthSavings, fortnightFee,
            amount, placeholder, phoneNumber, fortnightSavings;

    /**
     * Holds the running request task; it is set back to null when the task finishes or is
     * cancelled.
     */
    PaymentRequestTask paymentTask;
    Map<String, String> paramMap = new HashMap<>();

    //firebase
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firebaseFirestore;
    private StorageReference storageReference;

    private SessionManager session;

    ScrollView scrollView;
    ProgressBar progressBar;
    Button saveButton;
    Spinner networkSpinner;

    private RadioGroup radioGroup;
    private RadioButton radioDay,
            radioWeek,
            radioFortnight,
            radioMonth,
            radioButton;

    Calendar calendar = Calendar.getInstance();

    InternetChecker networkChecker;
    ApiClient apiClient;
    Boolean isInternetAvailable = false;
    Map<String, String> paymentParams = new HashMap<>();
    Map<String, String> detailMap = new HashMap<>();

    // Phone number patterns
    Pattern range076To078Pattern = Pattern.compile("^07[6-8]\\d{7}$");
    /**
     * matches() requires the whole string to fit: ten characters beginning with 07. For example,
     * 0781234567 passes, while 250781234567 and 078123456 fail.
     */
    Pattern mobileMoneyPattern = Pattern.compile("^07[1||2||3||4||5||6||7||8||9]\\d{7}$");
    Pattern prefix011Pattern = Pattern.compile("^011\\d{7}$");
    Pattern prefix070To072Or079Pattern = Pattern.compile("^07[0||1||2||9]\\d{7}$");
    Pattern prefix074Pattern = Pattern.compile("^074[0||1||2||3||5||6||8]\\d{6}$");
    Pattern prefix075Pattern = Pattern.compile("^075[7||8||9]\\d{6}$");
    Pattern prefix076Pattern = Pattern.compile("^076[8||9]\\d{6}$");

    /**
     * One HUD reference is reused: first for the price load, then replaced by the payment-wait HUD
     * on each save, and dismissed in onDestroy, onCancelled and the reply handling.
     */
    KProgressHUD progressHud;

    private TextView payment_instructions;
    private TextView phone_verification;


    /**
     * Closes the soft keyboard using the window token of the view that currently has focus in the
     * given activity. It is static and is called from the save click before validation.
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
        setContentView(R.layout.activity_requesttopay_vip);
        // hide keyboard on launch
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //////////////////////
        //Progress Bar and Scroll UI Loader
        // Progress Bar Layout
        progressBar = findViewById(R.id.progressBid1);
        //Scroll View Layout
        scrollView = findViewById(R.id.scrollViewbid);
        //////////////////////

        //toolbar code
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Initialise the network checker and the apiclient
        networkChecker = new InternetChecker(this);
        apiClient = new ApiClient(this);
        // Connectivity is sampled once here; the save click uses this stored value and does not
        // check again.
        isInternetAvailable = networkChecker.isOnline();
        // This loading HUD can't be cancelled and blocks the screen while the fee document is
        // read; it is dismissed inside the Firestore callback below.
        progressHud = KProgressHUD.create(tap2paypdtnActivityVIPRwNew2.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading Prices ... ")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .show();

        new AppStartupHelper(this).start();

        /*
         *
         * Firebase Code
         * 1. Initialize firebaseAuth object
         * 2. Initialize Firestore / NOSQL Database
         * */
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // Session Manager
        session = new SessionManager(getApplicationContext());


        /*
         *
         * UI Code
         * 1. Setup EditText fields variable
         * */
        saveButton = findViewById(R.id.btnSave);

        amountTil = findViewById(R.id.rave_amountTil);
        phone_verification = findViewById(R.id.phone_verification);

        payment_instructions = findViewById(R.id.payment_instructions);

        // Underlining the whole text (span from 0 to length) makes the instructions line look like
        // a link; clicking it reopens the same dialog.
        SpannableString content = new SpannableString("CLICK HERE TO SEE PAYMENT INSTRUCTIONS");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        payment_instructions.setText(content);

        phoneTil = findViewById(R.id.rave_phoneTil);
        // Index 1 of the network array is forced and the spinner is disabled, so the user can't
        // switch networks; nothing else in this activity reads the spinner's value.
        networkSpinner = findViewById(R.id.rave_networkSpinner);
        //Spinner Drop down elements
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.rwx_mobile_money_networks, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_item);
        // Apply the adapter to the spinner
        networkSpinner.setAdapter(adapter);
        // Preselect the network
        networkSpinner.setSelection(1);
        // Lock the network selection
        networkSpinner.setEnabled(false);
        networkSpinner.setClickable(false);

        radioGroup = findViewById(R.id.radio);

        radioDay = findViewById(R.id.radioDay);
        radioWeek = findViewById(R.id.radioWeek);
        radioFortnight = findViewById(R.id.radiofortnight);
        radioMonth = findViewById(R.id.radioMonth);

        // Allow a custom view in the action bar
        actionBar.setDisplayShowCustomEnabled(true);

        /*
         *
         * Set up the payment instructions dialog and show it at first.
         *
         * */
        final FancyAlertDialog.Builder alert = new FancyAlertDialog.Builder(tap2paypdtnActivityVIPRwNew2.this)
                .b(R.color.colorAccent)
                .c(R.drawable.keychain)
                .b("How to pay ?")
                .c("Instructions. ")
                .d(R.string.rwpaymentinstructions)
                .a("OKAY, NOTED.")
                .a(R.color.colorPrimaryDark)
                .a(new FancyAlertDialog.b_2() {
                    @Override
                    public void a(View view, Dialog dialog) {

                        // In the dialog's button callback, focus moves to the phone field before
                        // the dialog closes, so the user can start typing the number.
                        phoneTil.requestFocus();
                        dialog.dismiss();
                    }
                })
                .c(FancyAlertDialog.d_2.CENTER)
                .a(FancyAlertDialog.d_2.CENTER)
                .b(FancyAlertDialog.d_2.CENTER)
                .a(true)
                .C();

        alert.D();


        payment_instructions.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        alert.D();

                                                    }


                                                }
        );

        /*
         *
         * Firebase Code
         * 1. Initialize firebaseAuth object
         * 2. Initialize Firestore / NOSQL Database
         * */
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        //making sure  the user is currently logged in
        if (firebaseAuth.getCurrentUser() != null) {

            //call the DocumentReference
            firebaseFirestore.collection("payments").document("constants").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // This read only starts if a user was signed in during onCreate. It reads
                    // payments/constants once, taking the token that is later passed with the
                    // payment request, plus the four plan fees and their savings texts.
                    if (task.isSuccessful()) {
                        // set the document on document snapshot
                        DocumentSnapshot document = task.getResult();
                        // Only an existing document fills the fields, selects the day plan, shows
                        // the save button and dismisses the loading HUD. A failed read or a
                        // missing document does none of these.
                        if (document.exists()) {
                            paymentId = String.valueOf(document.getData().get("payment_id"));
                            paymentToken = String.valueOf(document.getData().get("payment_token"));
                            dayFee = String.valueOf(document.getData().get("rw_day_vip_fee"));
                            weekFee = String.valueOf(document.getData().get("rw_new_week_vip_fee"));
                            fortnightFee = String.valueOf(document.getData().get("rw_fortnight_vip_fee"));
                            monthFee = String.valueOf(document.getData().get("rw_new_month_vip_fee"));
                            weekSavings = String.valueOf(document.getData().get("rw_save_week"));
                            fortnightSavings = String.valueOf(document.getData().get("rw_save_fortnight"));
                            monthSavings = String.valueOf(document.getData().get("rw_save_month"));


                            // Default to the day plan
                            phone_verification.setText("Service Charge + \n 1 day Subscription of RWF " + dayFee);
                            // The day plan is the default: its fee fills the amount field and its
                            // flag is the only one set.
                            amountTil.setText(dayFee);
                            isDayPlan = true;
                            isWeekPlan = false;
                            isMonthPlan = false;
                            isFortnightPlan = false;

                            // Set Save button Visibility
                            saveButton.setVisibility(View.VISIBLE);

                            progressHud.dismiss();


                        }

                    }
                }
            });


        }


        //Listen to the radio button value
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case writes the label, copies the plan fee into the amount field and sets
                // exactly one flag; the amount sent later is whatever this field then holds. The
                // week, fortnight and month labels add the savings text on a new line. If the fees
                // haven't loaded yet, the label text contains "null".
                switch (checkedId) {
                    case R.id.radioDay:
                        phone_verification.setText("Service Charge + \n 1 day Subscription of RWF " + dayFee);
                        amountTil.setText(dayFee);
                        isDayPlan = true;
                        isWeekPlan = false;
                        isMonthPlan = false;
                        isFortnightPlan = false;
                        break;
                    case R.id.radioWeek:
                        phone_verification.setText("Service Charge + \n 7 days Subscription of RWF " + weekFee + "\n " + weekSavings);
                        amountTil.setText(weekFee);
                        isDayPlan = false;
                        isWeekPlan = true;
                        isMonthPlan = false;
                        isFortnightPlan = false;
                        break;
                    case R.id.radiofortnight:
                        phone_verification.setText("Service Charge + \n 14 days Subscription of RWF " + fortnightFee + "\n " + fortnightSavings);
                        amountTil.setText(fortnightFee);
                        isDayPlan = false;
                        isWeekPlan = false;
                        isMonthPlan = false;
                        isFortnightPlan = true;
                        break;
                    case R.id.radioMonth:
                        phone_verification.setText("Service Charge + \n 30 days Subscription of RWF " + monthFee + "\n " + monthSavings);
                        amountTil.setText(monthFee);
                        isDayPlan = false;
                        isWeekPlan = false;
                        isMonthPlan = true;
                        isFortnightPlan = false;
                        break;

                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store the form values.
                amount = amountTil.getText().toString();
                // Both values come from the text fields at click time, so an amount edited by hand
                // after choosing a plan is what gets sent.
                phoneNumber = phoneTil.getText().toString();
                placeholder = "";

                // Hide soft keyboard
                hideKeyboard(tap2paypdtnActivityVIPRwNew2.this);


                // All three checks run, and focusView ends on the last field that failed. An empty
                // phone field fails both the required check and the pattern, so its error reads
                // "Enter a valid Mobile money number". For example, an empty amount with phone
                // "12345" sets errors on both fields and focuses the phone field.
                boolean cancel = false;
                View focusView = null;


                // Check that an amount was entered.
                if (TextUtils.isEmpty(amount)) {
                    amountTil.setError(getString(R.string.error_field_required));
                    focusView = amountTil;
                    cancel = true;
                }

                // Check that a phone number was entered.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneTil.setError(getString(R.string.error_field_required));
                    focusView = phoneTil;
                    cancel = true;
                }

                // Match the number against the mobile money pattern
                Matcher mobileMoneyMatcher = mobileMoneyPattern.matcher(phoneTil.getText().toString());

                if (!mobileMoneyMatcher.matches()) {

                    phoneTil.setError("Enter a valid Mobile money number");
                    focusView = phoneTil;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't send the request and focus the last
                    // form field with an error.
                    focusView.requestFocus();
                } else {

                    // check the network availability before sending the request
                    if (!isInternetAvailable) {
                        // Uses the connectivity captured in onCreate; if the device was offline
                        // then, the message shows and no request or HUD is created.
                        apiClient.showMessage("Internet Connection", "Internet is Required!");
                        return;
                    }

                    // Build the payment request with a random reference id

                    JSONObject requestPayload = new JSONObject();

                    try {
                        requestPayload.put("amount", amount);
                        // After validation the number always starts with 07, so this branch always
                        // runs. replaceFirst swaps only the first 0, so 0781234567 becomes
                        // 250781234567.
                        if (phoneNumber.startsWith("0")) {
                            phoneNumber = phoneNumber.replaceFirst("(0)", "250");
                            requestPayload.put("partyId", phoneNumber);

                        }
                        requestPayload.put("payeeNote", "Examplepay");
                        requestPayload.put("payerMessage", "Examplepay");
                        // A new random UUID is made on every click. Its string form is lowercase
                        // hex, which is why onPostExecute can find it in the lowercased reply.
                        referenceId = String.valueOf(UUID.randomUUID());
                        requestPayload.put("ref_id", referenceId);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // This HUD replaces the loading one in progressHud. The user can't cancel it,
                    // so it stays until the reply is handled.
                    progressHud = KProgressHUD.create(tap2paypdtnActivityVIPRwNew2.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("Wait for Payment request, Enter your PIN and wait for payment verification to complete ... (Dont Close) ")
                            .setCancellable(false)
                            .setAnimationSpeed(1)
                            .setDimAmount(.5f)
                            .show();


                    // Send the payment request in the background
                    paymentTask = new PaymentRequestTask(requestPayload);
                    // The task runs sendRequest off the main thread; its reply comes back to
                    // onPostExecute on the main thread.
                    paymentTask.execute((Void) null);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A HUD that is still showing is dismissed before the activity is destroyed, so its window
        // isn't left attached to a finished activity.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }

        progressHud = null;
        super.onDestroy();
    }

    /**
     * These are declared here but assigned in onCreate before any listener can read them.
     */
    private EditText amountTil, phoneTil;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the mobile money payment request and records the
     * VIP subscription when the payment succeeds.
     */
    public class PaymentRequestTask extends AsyncTask<Void, Void, String> {


        /**
         * Holds the payload built on the save click so that doInBackground can send it.
         */
        JSONObject requestBody;

        // store the request payload
        PaymentRequestTask(final JSONObject requestParams) {

            requestBody = requestParams;
        }

        @Override
        protected String doInBackground(Void... params) {
            // A blocking call with "rwcollect2" and the token read from Firestore; the returned
            // string is the only input to onPostExecute.
            return apiClient.sendRequest(requestBody, "rwcollect2", paymentToken);
        }


        @Override
        protected void onPostExecute(final String result) {

            // Clearing the reference first marks that no request is in flight.
            paymentTask = null;


            // A reply belongs to this request only if it contains the referenceId sent with it.
            // Lowercasing the reply doesn't affect that match, because the UUID text is already
            // lowercase.
            if (result.toLowerCase().contains(referenceId)) {

                // Any reply that echoes the id and contains "success" anywhere counts as paid. An
                // echoed id without "success" shows the raw reply as an error and closes the HUD.
                if (result.toLowerCase().contains("success")) {

                    if (firebaseAuth.getCurrentUser() != null) {

                        String user_id = firebaseAuth.getCurrentUser().getUid();
                        progressHud.dismiss();
                        // The payment HUD is swapped for a processing HUD, which stays up through
                        // the Firestore write and, on success, the restart delay.
                        final KProgressHUD processingHud = KProgressHUD.create(tap2paypdtnActivityVIPRwNew2.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Processing ... ")
                                .setCancellable(false)
                                .setAnimationSpeed(1)
                                .setDimAmount(.5f)
                                .show();


                        // Amount and phone are read again from the text fields, so the phone is
                        // stored as typed, e.g. 0781234567, not in the 250 form sent in the
                        // request. Both timestamps are filled in by the server at write time.
                        Map<String, Object> mDetails_new = new HashMap<>();

                        mDetails_new.put("user_id", user_id);
                        mDetails_new.put("paid_timestamp", FieldValue.serverTimestamp());
                        mDetails_new.put("transaction_type", "RWF");
                        mDetails_new.put("transaction_id", referenceId);
                        mDetails_new.put("txRef", "");
                        mDetails_new.put("amount", amountTil.getText().toString());
                        mDetails_new.put("charged_fee", "");
                        mDetails_new.put("phone_number", phoneTil.getText().toString());
                        mDetails_new.put("status", "active");
                        mDetails_new.put("diff_timestamp", "");
                        mDetails_new.put("last_login", FieldValue.serverTimestamp());

                        // Since only one flag is true, exactly one pair is stored. days_left is
                        // the plan length (30, 7, 14 or 1 days), stored with its matching
                        // expiry_timestamp value.
                        if (isMonthPlan) {
                            mDetails_new.put("expiry_timestamp", 1);
                            mDetails_new.put("days_left", 30);

                        }
                        if (isWeekPlan) {
                            mDetails_new.put("expiry_timestamp", 2);
                            mDetails_new.put("days_left", 7);

                        }
                        if (isFortnightPlan) {
                            mDetails_new.put("expiry_timestamp", 3);
                            mDetails_new.put("days_left", 14);

                        }
                        if (isDayPlan) {
                            mDetails_new.put("expiry_timestamp", 4);
                            mDetails_new.put("days_left", 1);

                        }


                        // Save the subscription to Firestore

                        firebaseFirestore.collection("VIPPaidSubscribers")
                                .document(user_id)
                                .set(mDetails_new)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        // The write used set(), which replaces the user's whole
                                        // VIPPaidSubscribers document, so a new payment overwrites
                                        // the previous plan instead of adding to it.
                                        if (task.isSuccessful()) {

                                            //displaying a success toast
                                            b.a.a.b_2.b(tap2paypdtnActivityVIPRwNew2.this, "VIP Subscription successfully, App is Updating Now... ", Toast.LENGTH_LONG, true).show();
                                            // After a six-second delay the processing HUD closes
                                            // and ProcessPhoenix restarts the app process with an
                                            // intent for MainActivity.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    processingHud.dismiss();
                                                    Intent i = new Intent(tap2paypdtnActivityVIPRwNew2.this, MainActivity.class);
                                                    ProcessPhoenix.triggerRebirth(tap2paypdtnActivityVIPRwNew2.this, i);

                                                }
                                            }, 6000);


                                        } else {
                                            //display the error message
                                            processingHud.dismiss();

                                            // On a failed write the processing HUD closes, the
                                            // exception message is shown, and the user stays on
                                            // this screen.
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

            } else if (result.toLowerCase().contains("incorrect")) {

                // A reply without the reference id is handled the same way whether or not it
                // mentions "incorrect": the HUD closes and the raw text is shown.
                progressHud.dismiss();
                b.a.a.b_2.c(getApplicationContext(), result, Toast.LENGTH_LONG, true).show();
            } else {
                //show the error returned by the server
                progressHud.dismiss();
                b.a.a.b_2.c(getApplicationContext(), result, Toast.LENGTH_LONG, true).show();

            }


        }


        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute if the task is cancelled; it clears the task reference
            // and closes the payment HUD.
            paymentTask = null;
            progressHud.dismiss();
        }
    }


}
