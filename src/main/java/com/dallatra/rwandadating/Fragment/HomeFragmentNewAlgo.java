/*
 * Shows other users from the Firestore Users collection as a swipeable card stack and as a
 * scrolling list, both backed by the one dateUsers list. For a signed-in user, onCreateView sets
 * up the views, the ad and the buttons, then chains reads of support/available, the user's own
 * Users document, VIPPaidUsers and VIPPaidSubscribers. That chain sets gender_p, the count label
 * and isVIP, and picks the first-page query, whose listener fills dateUsers and sets the
 * lastVisible cursor. When the last card is swiped or the list reaches its end, a VIP user gets
 * the next page from loadMoreDates, which starts after lastVisible. Anyone else gets the
 * subscription dialog and a restart of the host activity. The flags isFirstPageFirstLoad,
 * isdoneloading and isVIP are shared by these callbacks and decide whether a batch appends,
 * prepends or moves the cursor.
 */
package com.dallatra.rwandadating.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.onesignal.OneSignal;
import com.dallatra.rwandadating.R;
import com.dallatra.rwandadating.WelcomeActivityVIP;
import com.dallatra.rwandadating.cards.DateCardAdapter;
import com.dallatra.rwandadating.connections.SaveSharedPreference;
import com.dallatra.rwandadating.helpers.AppStartupHelper;
import com.dallatra.rwandadating.lists.DateListAdapter;
import com.dallatra.rwandadating.models.DateUser;
import com.dallatra.rwandadating.ui.MainActivity;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.RewindAnimationSetting;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is passed as the CardStackListener when the layout manager is built, so the stack's
 * callbacks below arrive here, and onCardSwiped is the one that drives paging.
 */
public class HomeFragmentNewAlgo extends Fragment implements CardStackListener {
    /**
     * Keys into the arguments bundle, read in onCreate when the fragment was created with
     * arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Stays true until the first event of a first-page listener, which clears it. While true, that
     * listener appends users and sets lastVisible. Afterwards, its later users are inserted at the
     * front, and loadMoreDates is the one that moves the cursor.
     */
    private Boolean isFirstPageFirstLoad = true;

    /**
     * The single list behind both cardAdapter and the DateListAdapter. loadMoreDates and
     * onDestroyView clear it, so a new page replaces the cards rather than adding to them.
     */
    private List<DateUser> dateUsers;
    private DateCardAdapter cardAdapter;
    private DateListAdapter adapter;
    /**
     * gender_ and seek_p come from the user's own document. gender_p is the opposite gender and is
     * the equality filter in every Users query here. It is set only when gender_ is Man or Woman
     * in any letter case.
     */
    private String gender_, gender_p, seek_p;
    private RecyclerView list;
    private TextView tv_dates;
    private ImageButton playdate_btn, rewinddate_btn, resetdate_btn;
    /**
     * The first-page query, assigned in whichever VIP branch runs and then given a snapshot
     * listener right after. Its filters and time window differ by branch.
     */
    private Query firstQuery;
    private FloatingActionButton floatingActionButton;
    /**
     * Paging cursor: the last document of the most recent non-empty page, set by the first-page
     * listener and then by loadMoreDates. Empty pages leave it unchanged.
     */
    private DocumentSnapshot lastVisible;
    private LinearLayout playlayout;
    /**
     * Running total of users loaded. For example, a first page of 8 sets it to 8, and a next page
     * of 5 raises it to 13.
     */
    private int counted_dates;
    /**
     * emptyStackCount is boxed and is unboxed in onCardSwiped, so it must be set (to 0 in onCreateView)
     * before any card can be swiped.
     */
    private Integer emptyStackCount, days_left;
    private int queryDocSize;
    /**
     * Created in setUpCardStack with this fragment as its listener. Its e() value is compared with
     * the adapter's item count in onCardSwiped.
     */
    private CardStackLayoutManager manager;
    private Boolean isComingBack;
    private CardStackView cardStackView;
    /**
     * isPaidUser records a hit in VIPPaidUsers and isSubscriber a non-expired entry in VIPPaidSubscribers.
     * isdoneloading turns true once a batch has loaded and gates the play controls in the users
     * listener.
     */
    private Boolean isVIP = false, isdoneloading = false, isPaidUser = false, isSubscriber = false;
    /**
     * Shared Firestore and Auth singletons, obtained in onCreateView before any button or query
     * can use them.
     */
    private FirebaseFirestore firebaseFirestore;
    private FirebaseAuth firebaseAuth;
    /**
     * The two counts are digit-grouped strings taken from support/available and used in the label.
     * flutterwave_enabled is read from payments/constants and passed on by the subscription
     * dialog's button. It stays null until that read succeeds.
     */
    private String men_available, women_available, flutterwave_enabled;
    /**
     * Created once per view. The ad listener requests a new ad each time one is closed, so a later
     * eighth turn in onCardSwiped can show one again.
     */
    InterstitialAd interstitialAd;
    /**
     * Registered without an activity, so onDestroyView removes it itself.
     */
    ListenerRegistration usersListener;
    /** The current page's listener in loadMoreDates, removed when the next page is asked for. */
    ListenerRegistration moreDatesListener;
    private FragmentInteractionListener mListener;

    public HomeFragmentNewAlgo() {
        // Required empty public constructor
    }

    /**
     * Builds the manager with this fragment as its CardStackListener, so swipe callbacks come back
     * to onCardSwiped. The stack is drawn from the top.
     */
    private void setUpCardStack() {
        manager = new CardStackLayoutManager(getActivity(), this);
        manager.setStackFrom(StackFrom.Top);
        manager.b(3);
        manager.a(8.0F);
        manager.b(0.9F);
        manager.c(0.2F);
        manager.d(45.0F);
        manager.setDirections(Direction.f);
        manager.a(false);
        manager.b(true);
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
    }

    /**
     * Replaces the shown users with the next page of up to 8 active users of gender_p. The page
     * starts after lastVisible, newest last_login first, within 300 days either side of now.
     * Callers reach it only when isVIP is true, from onCardSwiped and from the list's scroll
     * listener, after a first page has set lastVisible.
     */
    public void loadMoreDates() {
        System.gc();

        // Clearing before the query means the old page disappears at once, and the new page fills
        // an empty list. Notifying right away keeps both adapters in step with the emptied list.
        dateUsers.clear();
        cardAdapter.notifyDataSetChanged();
        // A non-cancellable progress dialog over the reload. It is closed when an added user
        // arrives or when the page comes back empty.
        KProgressHUD hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading More Dates ... ")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.25f)
                .show();
        //Query
        Calendar c = Calendar.getInstance();
        // Upper bound of the window, 300 days ahead of now. Because it lies in the future, any
        // last_login up to the present passes it.
        c.add(Calendar.DATE, 300);
        Date upper = c.getTime();

        Log.d("DATEDXo8", c.getTime().toString());

        Calendar c1 = Calendar.getInstance();
        // Lower bound of the window, 300 days before now. Users whose last_login is older than
        // that are not listed.
        c1.add(Calendar.DATE, -300);
        Date lower = c1.getTime();

        Log.d("DATEDXo88", c1.getTime().toString());

        // Firestore needs the range filters and the first orderBy on the same field, which
        // last_login is here. startAfter(lastVisible) continues from the previous page in that
        // descending order, and limit(8) matches the 8-item threshold in the scroll listener.
        Query nextQuery = firebaseFirestore.collection("Users")
                .orderBy("last_login", Query.Direction.DESCENDING)
                .whereEqualTo("gender", gender_p)
                .whereEqualTo("status", "active")
                .whereGreaterThanOrEqualTo("last_login", lower)
                .whereLessThanOrEqualTo("last_login", upper)
                .startAfter(lastVisible)
                .limit(8);
        // Passing the activity scopes this listener to it, so Firestore detaches it when the
        // activity stops. The previous page's listener is removed, so it no longer moves the
        // cursor back or adds its users to this page.
        if (moreDatesListener != null) {
            moreDatesListener.remove();
        }
        moreDatesListener = nextQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {

                // A null snapshot comes with an error, and the event is then ignored.
                if (queryDocumentSnapshots != null) {

                    // Moves the cursor only once the first-page listener has cleared
                    // isFirstPageFirstLoad. For example, a page of 5 sets lastVisible to its fifth
                    // document and adds 5 to counted_dates. The controls are shown and
                    // isdoneloading is set so the users listener may reshow them later.
                    if (!isFirstPageFirstLoad && !queryDocumentSnapshots.isEmpty()) {
                        lastVisible = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);

                        counted_dates = counted_dates + queryDocumentSnapshots.size();
                        playlayout.setVisibility(View.VISIBLE);
                        isdoneloading = true;

                    } else if (queryDocumentSnapshots.isEmpty()) {
                        b.a.a.b_2.a(getActivity(), "Refreshing App with new Dates", Toast.LENGTH_LONG).show();
                        playlayout.setVisibility(View.GONE);
                        cardStackView.setVisibility(View.GONE);
                        System.gc();
                        // restart the host activity to reload the dates
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reuses the activity's own intent. The zero transitions around
                                // finish and the NO_ANIMATION flag keep the restart from
                                // animating.
                                Intent intent = getActivity().getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, 0);
                                startActivity(intent);
                            }
                        });
                        hud.dismiss();
                    }


                    // Every ADDED change becomes a card, including users that join this page's
                    // query in later events. MODIFIED and REMOVED changes are not applied to the
                    // list.
                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                        if (doc.getType() == DocumentChange.Type.ADDED) {

                            DateUser dateUser = doc.getDocument().toObject(DateUser.class);
                            dateUsers.add(dateUser);
                            // Notifying per added user lets cards appear as they are read, and the
                            // dialog closes on the first one.
                            cardAdapter.notifyDataSetChanged();
                            hud.dismiss();
                        }
                    }

                }

            }
        });
    }

    /**
     * Only logs the position.
     */
    @Override
    public void a(View view, int position) {
        Log.d("CardStackView", "onCardAppeared: (" + position + ") ");
    }

    /**
     * Only logs the position.
     */
    @Override
    public void b(View view, int position) {
        Log.d("CardStackView", "onCardDisappeared: (" + position + ") ");
    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {
        Log.d("CardStackView", "onCardDragging: d = " + direction.name() + ", r = " + ratio);
    }

    @Override
    public void onCardSwiped(Direction direction) {
        Log.d("CardStackView", "onCardSwiped: p = " + manager.e() + ", d = " + direction);

        if (cardAdapter.getItemCount() == manager.e()) {
            // Counts these end-of-stack moments across pages, starting from the 0 set in
            // onCreateView.
            emptyStackCount = emptyStackCount + 1;

            // The interstitial shows on every eighth such moment. For example, emptyStackCount values 8
            // and 16 show it, while 1 to 7 and 9 to 15 do not. If no ad has loaded yet, that turn
            // is skipped and not retried.
            if (emptyStackCount % 8 == 0) {
                // Show interstitial ad
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("CARD3", "Not loaded");
                }
            }

            // VIP users get the next page in place. The controls are hidden here and shown again
            // by loadMoreDates once a non-empty page arrives.
            if (isVIP) {
                playlayout.setVisibility(View.GONE);

                loadMoreDates();

            } else {

                // Non-VIP users are tagged vip_status false, and the dialog is built right away.
                // The restart is posted, so it runs after this method returns.
                System.gc();
                // restart the host activity to reload the dates
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                });
                // JSONObject.put with a non-null key and a string value does not throw, so the
                // catch only satisfies the checked exception.
                JSONObject vip_tag_value = new JSONObject();
                try {
                    vip_tag_value.put("vip_status", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(vip_tag_value);
                showVipSubscriptionDialog();

            }
        }
    }

    /**
     * Builds and shows a dialog asking the user to subscribe. Its button opens WelcomeActivityVIP.
     * It is called from every non-VIP outcome: the end of the stack, the end of the list and the
     * first-page choice in onCreateView.
     */
    public void showVipSubscriptionDialog() {

        new FancyAlertDialog.Builder(getActivity())
                .b(R.color.colorAccent)
                .c(R.drawable.ic_update_black_24dp)
                .b("VIP Subscription")
                .c("Registration only enables you to be added and displayed to available VIP Dates. You need to subscribe for a Daily/Weekly/Monthly package of VIP to access ALL dates on our platform. ")
                .d("Spark Dating Team")
                .a("Subscribe to VIP")
                .a(R.color.colorPrimaryDark)
                .a(new FancyAlertDialog.b_2() {
                    @Override
                    public void a(View view, Dialog dialog) {

                        // The extra is whatever flutterwave_enabled holds when the button is
                        // pressed. It is null if payments/constants has not been read yet, and the
                        // string "null" if the document lacks the field.
                        Intent intent = new Intent(getActivity(), WelcomeActivityVIP.class);
                        intent.putExtra("flutterwave_enabled", flutterwave_enabled);
                        startActivity(intent);

                    }
                })
                .c(FancyAlertDialog.d_2.CENTER)
                .a(FancyAlertDialog.d_2.CENTER)
                .b(FancyAlertDialog.d_2.CENTER)
                .a(true)
                .C()
                .D();

    }

    @Override
    public void c() {
        // Only logs manager.e().
        Log.d("CardStackView", "onCardRewound: " + manager.e());
    }

    @Override
    public void d() {
        // Only logs manager.e().
        Log.d("CardStackView", "onCardCanceled:" + manager.e());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_new_algo, container, false);

        new AppStartupHelper(getActivity()).start();

        // A fresh list per view, so the adapters built below start empty.
        dateUsers = new ArrayList<>();

        list = view.findViewById(R.id.list);
        tv_dates = view.findViewById(R.id.tvdates);
        playlayout = view.findViewById(R.id.playoutlayout);
        floatingActionButton = view.findViewById(R.id.gohome);
        cardStackView = view.findViewById(R.id.card_stack_view);

        playdate_btn = view.findViewById(R.id.playdate);
        rewinddate_btn = view.findViewById(R.id.rewinddate);
        resetdate_btn = view.findViewById(R.id.resetdates);
        emptyStackCount = 0;

        // Must precede setLayoutManager below so that manager is not null when attached.
        setUpCardStack();


        // Initialization runs with an empty callback, and the interstitial below is created and
        // loaded without waiting for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Create the InterstitialAd and set it up.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The first ad is requested before the listener is attached. The listener matters only for
        // the reload after each close.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                //Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Read once, before any query is built. The VIP branches use it to tell the first run,
        // which stores the preference, from later runs, which tag the user as VIP.
        isComingBack = SaveSharedPreference.getPrefComingBack(getActivity());

        dateUsers.clear();
        firebaseAuth = FirebaseAuth.getInstance();

        // Both adapters receive the same dateUsers list. The list adapter also gets cardAdapter,
        // so any change to dateUsers needs cardAdapter notified for the stack to match.
        cardAdapter = new DateCardAdapter(dateUsers);

        // The manager must already exist, which setUpCardStack above ensures.
        cardStackView.setLayoutManager(manager);
        cardStackView.setAdapter(cardAdapter);
        adapter = new DateListAdapter(dateUsers, cardAdapter);
        list.setAdapter(adapter);

        firebaseFirestore = FirebaseFirestore.getInstance();
        // Clears Firestore's local cache before any query in this method. The returned Task is not
        // awaited, and the reads below start immediately.
        firebaseFirestore.clearPersistence();

        // Play button: stores a 200 ms upward swipe setting with acceleration on the manager, then
        // calls cardStackView.a(). The setting is set on each click because the rewind button
        // shares the same manager.
        playdate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeAnimationSetting settings = new SwipeAnimationSetting.Builder()
                        .setDirection(Direction.Top)
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .build();
                manager.setSwipeAnimationSetting(settings);
                cardStackView.a();
            }
        });

        // Rewind button: stores a 200 ms downward rewind setting with deceleration on the manager
        // before calling cardStackView.b().
        rewinddate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewindAnimationSetting setting = new RewindAnimationSetting.Builder()
                        .setDirection(Direction.Bottom)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .build();
                manager.setRewindAnimationSetting(setting);

                cardStackView.b();

            }
        });

        // Restarts the whole process into MainActivity through ProcessPhoenix. It differs from the
        // home button below only in the message text.
        resetdate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.a.a.b_2.a(getActivity(), "App refreshing1", Toast.LENGTH_LONG).show();
                Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                ProcessPhoenix.triggerRebirth(getActivity(), mStartActivity);

            }
        });


        // Same process restart as the reset button, reached from the floating action button.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.a.a.b_2.a(getActivity(), "App refreshing2", Toast.LENGTH_LONG).show();
                Intent mStartActivity = new Intent(getActivity(), MainActivity.class);
                ProcessPhoenix.triggerRebirth(getActivity(), mStartActivity);

            }
        });


        // Without a signed-in user nothing is loaded, so the list and the stack stay empty. The
        // scroll listener below is still attached.
        if (firebaseAuth.getCurrentUser() != null) {

            // Final so the nested callbacks can close it. Those callbacks close it on each
            // reported failure or when the first page's listener fires.
            final KProgressHUD hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Please Wait ... ")
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .show();

            // Runs alongside the support/available chain and is not ordered with it.
            // flutterwave_enabled is filled whenever this read finishes.
            firebaseFirestore.collection("payments")
                    .document("constants")
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot.exists()) {

                            // String.valueOf turns a missing field into the string "null" rather
                            // than null.
                            flutterwave_enabled = String.valueOf(documentSnapshot.getData().get("flutterwave_enabled"));

                        }

                    }
                }
            });

            // The rest of the loading chain runs only after this document arrives and exists. The
            // counts are then set before the label is built from them. If it is missing, no users
            // are loaded and the progress dialog stays open. A failed fetch shows the error and
            // closes the dialog.
            firebaseFirestore.collection("support")
                    .document("available")
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot.exists()) {

                            // Groups digits by thousands with the default locale's separator. For
                            // example, 12345 becomes "12,345" in an English locale. Both fields
                            // must hold numbers, since DecimalFormat.format accepts only Number
                            // values.
                            DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");

                            men_available = formatter.format(documentSnapshot.getData().get("men_available_new"));
                            women_available = formatter.format(documentSnapshot.getData().get("women_available_new"));

                            // Chained inside the support/available callback, so the label counts
                            // above are set before this read's callback uses them.
                            String current_user_id = firebaseAuth.getCurrentUser().getUid();
                            firebaseFirestore.collection("Users").document(current_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {

                                    if (task.isSuccessful()) {

                                        DocumentSnapshot doc = task.getResult();
                                        if (doc.exists()) {
                                            // The gender and seek fields are cast to String, so
                                            // they must be strings or absent.
                                            gender_ = (String) doc.getData().get("gender");
                                            seek_p = (String) doc.getData().get("seek");

                                            // Links the push service's external id to
                                            // reg_phonenumber. The completion result is ignored.
                                            OneSignal.setExternalUserId((String) doc.getData().get("reg_phonenumber"), new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
                                                @Override
                                                public void onComplete(JSONObject results) {
                                                }
                                            });

                                            // Each field is copied as a push tag. JSONObject.put
                                            // with a null value removes the key, so absent fields
                                            // are left out of the tags.
                                            JSONObject tag_values = new JSONObject();
                                            try {
                                                tag_values.put("gender", gender_);
                                                tag_values.put("seeking", seek_p);
                                                tag_values.put("name", (String) doc.getData().get("name"));
                                                tag_values.put("dob", (String) doc.getData().get("dob"));
                                                tag_values.put("reg_phonenumber", (String) doc.getData().get("reg_phonenumber"));
                                                tag_values.put("alt_phonenumber", (String) doc.getData().get("phonenumber"));
                                                tag_values.put("user_id", (String) doc.getData().get("user_id"));
                                                tag_values.put("location", (String) doc.getData().get("location"));
                                                tag_values.put("country", (String) doc.getData().get("country"));
                                                tag_values.put("about_u", (String) doc.getData().get("about_u"));
                                                tag_values.put("interests", (String) doc.getData().get("interests"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            OneSignal.sendTags(tag_values);

                                            // Logs a content-view event to AppsFlyer with the
                                            // phone number, user id and name as its three
                                            // parameters.
                                            Map<String, Object> eventValue = new HashMap<>();
                                            eventValue.put("af_param_1", (String) doc.getData().get("reg_phonenumber"));
                                            eventValue.put("af_param_2", (String) doc.getData().get("user_id"));
                                            eventValue.put("af_param_3", (String) doc.getData().get("name"));

                                            AppsFlyerLib.getInstance().logEvent(getActivity(), "af_content_view", eventValue);

                                            // With an empty or missing gender nothing below runs,
                                            // so no query starts and the progress dialog stays
                                            // open.
                                            if (!TextUtils.isEmpty(gender_)) {

                                                // equalsIgnoreCase accepts any casing, so "man" or
                                                // "MAN" also map to gender_p Woman. Values other
                                                // than Man and Woman leave gender_p unset and the
                                                // label hidden, but the queries below still run.
                                                if (gender_.equalsIgnoreCase("Man")) {
                                                    gender_p = "Woman";

                                                    // Falls back to a label without a count when no
                                                    // formatted value is present.
                                                    if (women_available == null || women_available.isEmpty()) {
                                                        tv_dates.setText("Women Available");

                                                    } else {
                                                        tv_dates.setText("Women Available: " + women_available);

                                                    }
                                                    tv_dates.setVisibility(View.VISIBLE);


                                                } else if (gender_.equalsIgnoreCase("Woman")) {
                                                    gender_p = "Man";

                                                    if (men_available == null || men_available.isEmpty()) {
                                                        tv_dates.setText("Men Available");

                                                    } else {
                                                        tv_dates.setText("Men Available: " + men_available);

                                                    }
                                                    tv_dates.setVisibility(View.VISIBLE);


                                                }

                                                // The same window of 300 days either side of now,
                                                // built here for the users listener.
                                                Calendar c = Calendar.getInstance();
                                                c.add(Calendar.DATE, 300);
                                                Date upper = c.getTime();
                                                Log.d("DATEDX", c.toString());
                                                Log.d("DATEDXo1e", c.getTime().toString());

                                                Calendar c1 = Calendar.getInstance();
                                                c1.add(Calendar.DATE, -300);
                                                Date lower = c1.getTime();

                                                Log.d("DATEDXo11e", c1.getTime().toString());

                                                // shows the play controls again when the listed users change after loading
                                                usersListener = firebaseFirestore.collection("Users")
                                                        .whereEqualTo("gender", gender_p)
                                                        .whereGreaterThanOrEqualTo("last_login", lower)
                                                        .whereLessThanOrEqualTo("last_login", upper)
                                                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onEvent(@Nullable QuerySnapshot snapshots,
                                                                                @Nullable FirebaseFirestoreException e) {
                                                                if (e != null) {
                                                                    Log.w("TAGO", "listen:error", e);
                                                                    return;
                                                                }

                                                                // All three change types do the same thing. Once a
                                                                // batch has loaded, any change among those users
                                                                // makes the controls visible again if they were
                                                                // hidden.
                                                                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                                                    switch (dc.getType()) {
                                                                        case ADDED:
                                                                            if ((isdoneloading) && (playlayout.getVisibility() != View.VISIBLE))
                                                                                playlayout.setVisibility(View.VISIBLE);
                                                                            break;
                                                                        case MODIFIED:
                                                                            if ((isdoneloading) && (playlayout.getVisibility() != View.VISIBLE))
                                                                                playlayout.setVisibility(View.VISIBLE);
                                                                            break;
                                                                        case REMOVED:
                                                                            if ((isdoneloading) && (playlayout.getVisibility() != View.VISIBLE))
                                                                                playlayout.setVisibility(View.VISIBLE);
                                                                            break;
                                                                    }
                                                                }

                                                            }
                                                        });

                                                // Checked again because the user may have signed out
                                                // while the earlier reads were in flight.
                                                if (firebaseAuth.getCurrentUser() != null) {

                                                    String current_user_id = firebaseAuth.getCurrentUser().getUid();
                                                    // A document in VIPPaidUsers makes the user VIP.
                                                    // Otherwise VIPPaidSubscribers is checked next.
                                                    firebaseFirestore.collection("VIPPaidUsers").document(current_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onComplete(Task<DocumentSnapshot> task) {

                                                            if (task.isSuccessful()) {

                                                                DocumentSnapshot doc = task.getResult();
                                                                if (doc.exists()) {
                                                                    // Both flags are set before the test below, so it
                                                                    // takes its first branch.
                                                                    isVIP = true;
                                                                    isPaidUser = true;

                                                                    if ((isSubscriber || isPaidUser) && (isVIP)) {

                                                                        // isComingBack is false on the first run. That run stores
                                                                        // true and builds the first page without setting the
                                                                        // push tag. Later runs build the same first page and
                                                                        // tag the user as VIP. Both are ordered as
                                                                        // loadMoreDates pages after them.
                                                                        if (isComingBack) {

                                                                            if (isVIP) {

                                                                                Calendar c = Calendar.getInstance();
                                                                                c.add(Calendar.DATE, 300);
                                                                                Date upper = c.getTime();

                                                                                Log.d("DATEDX", c.toString());
                                                                                Log.d("DATEDXo1", c.getTime().toString());

                                                                                Calendar c1 = Calendar.getInstance();
                                                                                c1.add(Calendar.DATE, -300);
                                                                                Date lower = c1.getTime();

                                                                                Log.d("DATEDXo11", c1.getTime().toString());

                                                                                // First VIP page: up to 8 active users of gender_p,
                                                                                // newest last_login first, within 300 days either
                                                                                // side of now. This is the same ordering
                                                                                // loadMoreDates continues with startAfter.
                                                                                firstQuery = firebaseFirestore.collection("Users")
                                                                                        .whereEqualTo("gender", gender_p)
                                                                                        .whereEqualTo("status", "active")
                                                                                        .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                        .whereLessThanOrEqualTo("last_login", upper)
                                                                                        .orderBy("last_login", Query.Direction.DESCENDING)
                                                                                        .limit(8);

                                                                                // Tags the push profile as VIP on returning runs.
                                                                                JSONObject vip_tag_value = new JSONObject();
                                                                                try {
                                                                                    vip_tag_value.put("vip_status", "true");
                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                OneSignal.sendTags(vip_tag_value);

                                                                            }

                                                                        } else {

                                                                            // Persisted so the next view creation reads
                                                                            // isComingBack as true.
                                                                            SaveSharedPreference.setPrefComingBack(getActivity(), true);

                                                                            Calendar c = Calendar.getInstance();
                                                                            c.add(Calendar.DATE, 300);
                                                                            Date upper = c.getTime();
                                                                            Log.d("DATEDXo2", c.getTime().toString());

                                                                            Calendar c1 = Calendar.getInstance();
                                                                            c1.add(Calendar.DATE, -300);
                                                                            Date lower = c1.getTime();

                                                                            Log.d("DATEDXo22", c1.getTime().toString());

                                                                            firstQuery = firebaseFirestore.collection("Users")
                                                                                    .whereEqualTo("gender", gender_p)
                                                                                    .whereEqualTo("status", "active")
                                                                                    .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                    .whereLessThanOrEqualTo("last_login", upper)
                                                                                    .orderBy("last_login", Query.Direction.DESCENDING)
                                                                                    .limit(8);

                                                                        }

                                                                    } else if (!isVIP) {

                                                                        Calendar c = Calendar.getInstance();
                                                                        c.add(Calendar.DATE, 30);
                                                                        Date upper = c.getTime();

                                                                        Log.d("DATEDX", c.toString());
                                                                        Log.d("DATEDX", c.getTime().toString());

                                                                        Calendar c1 = Calendar.getInstance();
                                                                        c1.add(Calendar.DATE, -300);
                                                                        Date lower = c1.getTime();

                                                                        Log.d("DATEDXo1", c1.getTime().toString());

                                                                        firstQuery = firebaseFirestore.collection("Users")
                                                                                .whereEqualTo("gender", gender_p)
                                                                                .whereEqualTo("status", "active")
                                                                                .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                .whereLessThanOrEqualTo("last_login", upper)
                                                                                .limit(8);

                                                                        JSONObject vip_tag_value = new JSONObject();
                                                                        try {
                                                                            vip_tag_value.put("vip_status", "false");
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        OneSignal.sendTags(vip_tag_value);
                                                                        showVipSubscriptionDialog();

                                                                    }

                                                                    // Scoped to the activity, so Firestore detaches it
                                                                    // when the activity stops. The first event sets
                                                                    // lastVisible and counted_dates from a non-empty
                                                                    // page. For example, 8 documents put the cursor on
                                                                    // the eighth and set the count to 8.
                                                                    firstQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                                                                        @Override
                                                                        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException error) {

                                                                            if (queryDocumentSnapshots != null) {

                                                                                // After the first event clears isFirstPageFirstLoad,
                                                                                // every later event takes the else branch and hides
                                                                                // the controls. The users listener can show them
                                                                                // again, because isdoneloading stays true.
                                                                                if (isFirstPageFirstLoad && !queryDocumentSnapshots.isEmpty()) {
                                                                                    lastVisible = queryDocumentSnapshots.getDocuments()
                                                                                            .get(queryDocumentSnapshots.size() - 1);
                                                                                    counted_dates = queryDocumentSnapshots.size();

                                                                                    Log.d("DATEDXcc", String.valueOf(counted_dates));

                                                                                    playlayout.setVisibility(View.VISIBLE);
                                                                                    isdoneloading = true;

                                                                                } else {
                                                                                    playlayout.setVisibility(View.GONE);
                                                                                }

                                                                                for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                                                                    if (doc.getType() == DocumentChange.Type.ADDED) {

                                                                                        DateUser dateUser = doc.getDocument().toObject(DateUser.class);
                                                                                        // The first batch is appended in query order. Users
                                                                                        // that enter the page in later events go to the
                                                                                        // front of the list.
                                                                                        if (isFirstPageFirstLoad) {
                                                                                            dateUsers.add(dateUser);
                                                                                        } else {
                                                                                            dateUsers.add(0, dateUser);
                                                                                        }
                                                                                        cardAdapter.notifyDataSetChanged();
                                                                                        hud.dismiss();
                                                                                    }
                                                                                }


                                                                            }
                                                                            // Cleared after any event, including one with a null
                                                                            // snapshot, so later events never reset the cursor. The
                                                                            // progress dialog closes then too, also on an empty page.
                                                                            isFirstPageFirstLoad = false;
                                                                            hud.dismiss();
                                                                        }
                                                                    });

                                                                } else {
                                                                    // Cleared before the subscriber lookup, so the flag
                                                                    // is false unless that lookup finds an active
                                                                    // subscription.
                                                                    isVIP = false;

                                                                    firebaseFirestore.collection("VIPPaidSubscribers").document(current_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                                        @Override
                                                                        public void onComplete(Task<DocumentSnapshot> task) {

                                                                            if (task.isSuccessful()) {

                                                                                DocumentSnapshot doc = task.getResult();
                                                                                if (doc.exists()) {
                                                                                    // days_left goes through String.valueOf and then
                                                                                    // Integer.valueOf. A numeric field such as 5 becomes
                                                                                    // "5" and then 5. The stored value must print as a
                                                                                    // plain integer, or parsing throws
                                                                                    // NumberFormatException.
                                                                                    days_left = Integer.valueOf(String.valueOf(doc.getData().get("days_left")));

                                                                                    Log.d("DAYS LEFT NOW FRAGMENT", String.valueOf(days_left));


                                                                                    // Counts from -1 to -9999 mean an expired
                                                                                    // subscription. For example, -3 lands here, while 0,
                                                                                    // 12 and -10000 go to the else branch.
                                                                                    if ((days_left < 0) && (days_left > -10000)) {// subscription days are over
                                                                                        isVIP = false;

                                                                                        // These calendars are only logged. The query below
                                                                                        // takes its bounds from strings parsed with the
                                                                                        // English-locale format.
                                                                                        Calendar c = Calendar.getInstance();
                                                                                        c.add(Calendar.DATE, 300);
                                                                                        Log.d("DATEDX", c.toString());
                                                                                        Log.d("DATEDXo3", c.getTime().toString());

                                                                                        Calendar c1 = Calendar.getInstance();
                                                                                        c1.add(Calendar.DATE, -300);

                                                                                        Log.d("DATEDXo33", c1.getTime().toString());

                                                                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(
                                                                                                "dd MMMMM yyyy HH:mm",
                                                                                                Locale.ENGLISH);

                                                                                        try {
                                                                                            Date lower = format.parse("22 Jan 2021 23:56");
                                                                                            Date upper = format.parse("31 Jan 2021 23:56");

                                                                                            // Expired subscribers get up to 8 active users of
                                                                                            // gender_p in a fixed last_login range, with no
                                                                                            // explicit ordering.
                                                                                            firstQuery = firebaseFirestore.collection("Users")
                                                                                                    .whereEqualTo("gender", gender_p)
                                                                                                    .whereEqualTo("status", "active")
                                                                                                    .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                                    .whereLessThanOrEqualTo("last_login", upper)
                                                                                                    .limit(8);

                                                                                        } catch (ParseException er) {
                                                                                            er.printStackTrace();
                                                                                        }


                                                                                        // Tags the profile as expired and shows the
                                                                                        // subscription dialog before the page listener is
                                                                                        // attached.
                                                                                        JSONObject vip_tag_value = new JSONObject();
                                                                                        try {
                                                                                            vip_tag_value.put("vip_status", "expired");
                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                        OneSignal.sendTags(vip_tag_value);
                                                                                        showVipSubscriptionDialog();
                                                                                        // Same page handling as the VIPPaidUsers listener:
                                                                                        // cursor and count from the first non-empty event,
                                                                                        // controls hidden on every later event, and later
                                                                                        // users inserted at the front.
                                                                                        firstQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                                                                                            @Override
                                                                                            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException error) {

                                                                                                if (queryDocumentSnapshots != null) {

                                                                                                    if (isFirstPageFirstLoad && !queryDocumentSnapshots.isEmpty()) {
                                                                                                        lastVisible = queryDocumentSnapshots.getDocuments()
                                                                                                                .get(queryDocumentSnapshots.size() - 1);
                                                                                                        counted_dates = queryDocumentSnapshots.size();

                                                                                                        playlayout.setVisibility(View.VISIBLE);
                                                                                                        isdoneloading = true;

                                                                                                    } else {
                                                                                                        playlayout.setVisibility(View.GONE);
                                                                                                    }

                                                                                                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                                                                                        if (doc.getType() == DocumentChange.Type.ADDED) {

                                                                                                            DateUser dateUser = doc.getDocument().toObject(DateUser.class);
                                                                                                            if (isFirstPageFirstLoad) {
                                                                                                                dateUsers.add(dateUser);
                                                                                                            } else {
                                                                                                                dateUsers.add(0, dateUser);
                                                                                                            }
                                                                                                            cardAdapter.notifyDataSetChanged();
                                                                                                            hud.dismiss();
                                                                                                        }
                                                                                                    }


                                                                                                }
                                                                                                isFirstPageFirstLoad = false;
                                                                                                hud.dismiss();
                                                                                            }
                                                                                        });


                                                                                    } else {

                                                                                        // days_left of zero or more, or of -10000 and below,
                                                                                        // marks the user VIP. The same isComingBack split as the
                                                                                        // VIPPaidUsers path then applies.
                                                                                        isVIP = true;
                                                                                        // Both flags are set before the test below, so it
                                                                                        // takes its first branch.
                                                                                        isSubscriber = true;

                                                                                        if ((isSubscriber || isPaidUser) && (isVIP)) {

                                                                                            if (isComingBack) {

                                                                                                if (isVIP) {

                                                                                                    Calendar c = Calendar.getInstance();
                                                                                                    c.add(Calendar.DATE, 300);
                                                                                                    Date upper = c.getTime();
                                                                                                    Log.d("DATEDXo4", c.getTime().toString());

                                                                                                    Calendar c1 = Calendar.getInstance();
                                                                                                    c1.add(Calendar.DATE, -300);
                                                                                                    Date lower = c1.getTime();

                                                                                                    Log.d("DATEDXo44", c1.getTime().toString());

                                                                                                    // Returning subscribers get the same newest-first
                                                                                                    // first page as paid users, which loadMoreDates can
                                                                                                    // page onward from.
                                                                                                    firstQuery = firebaseFirestore.collection("Users")
                                                                                                            .whereEqualTo("gender", gender_p)
                                                                                                            .whereEqualTo("status", "active")
                                                                                                            .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                                            .whereLessThanOrEqualTo("last_login", upper)
                                                                                                            .orderBy("last_login", Query.Direction.DESCENDING)
                                                                                                            .limit(8);

                                                                                                    JSONObject vip_tag_value = new JSONObject();
                                                                                                    try {
                                                                                                        vip_tag_value.put("vip_status", "true");
                                                                                                    } catch (JSONException e) {
                                                                                                        e.printStackTrace();
                                                                                                    }
                                                                                                    OneSignal.sendTags(vip_tag_value);

                                                                                                }

                                                                                            } else {

                                                                                                // First run for a subscriber: the flag is persisted,
                                                                                                // and the page is built without the VIP push tag.
                                                                                                SaveSharedPreference.setPrefComingBack(getActivity(), true);

                                                                                                Calendar c = Calendar.getInstance();
                                                                                                c.add(Calendar.DATE, 300);
                                                                                                Date upper = c.getTime();
                                                                                                Log.d("DATEDXo5", c.getTime().toString());

                                                                                                Calendar c1 = Calendar.getInstance();
                                                                                                c1.add(Calendar.DATE, -300);
                                                                                                Date lower = c1.getTime();

                                                                                                Log.d("DATEDXo55", c1.getTime().toString());

                                                                                                firstQuery = firebaseFirestore.collection("Users")
                                                                                                        .whereEqualTo("gender", gender_p)
                                                                                                        .whereEqualTo("status", "active")
                                                                                                        .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                                        .whereLessThanOrEqualTo("last_login", upper)
                                                                                                        .orderBy("last_login", Query.Direction.DESCENDING)
                                                                                                        .limit(8);
                                                                                            }

                                                                                        } else if (!isVIP) {

                                                                                            Calendar c = Calendar.getInstance();
                                                                                            c.add(Calendar.DATE, 300);
                                                                                            Date upper = c.getTime();
                                                                                            Log.d("DATEDXo6", c.getTime().toString());

                                                                                            Calendar c1 = Calendar.getInstance();
                                                                                            c1.add(Calendar.DATE, -300);
                                                                                            Date lower = c1.getTime();

                                                                                            Log.d("DATEDXo66", c1.getTime().toString());

                                                                                            firstQuery = firebaseFirestore.collection("Users")
                                                                                                    .whereEqualTo("gender", gender_p)
                                                                                                    .whereEqualTo("status", "active")
                                                                                                    .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                                    .whereLessThanOrEqualTo("last_login", upper)
                                                                                                    .limit(8);

                                                                                            JSONObject vip_tag_value = new JSONObject();
                                                                                            try {
                                                                                                vip_tag_value.put("vip_status", "false");
                                                                                            } catch (JSONException e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            OneSignal.sendTags(vip_tag_value);
                                                                                            showVipSubscriptionDialog();

                                                                                        }

                                                                                        // Same first-page handling as the other branches.
                                                                                        // The cursor set here is where loadMoreDates
                                                                                        // continues for a subscriber.
                                                                                        firstQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                                                                                            @Override
                                                                                            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException error) {

                                                                                                if (queryDocumentSnapshots != null) {

                                                                                                    if (isFirstPageFirstLoad && !queryDocumentSnapshots.isEmpty()) {
                                                                                                        lastVisible = queryDocumentSnapshots.getDocuments()
                                                                                                                .get(queryDocumentSnapshots.size() - 1);
                                                                                                        counted_dates = queryDocumentSnapshots.size();

                                                                                                        playlayout.setVisibility(View.VISIBLE);
                                                                                                        isdoneloading = true;

                                                                                                    } else {
                                                                                                        playlayout.setVisibility(View.GONE);
                                                                                                    }

                                                                                                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                                                                                        if (doc.getType() == DocumentChange.Type.ADDED) {

                                                                                                            DateUser dateUser = doc.getDocument().toObject(DateUser.class);
                                                                                                            if (isFirstPageFirstLoad) {
                                                                                                                dateUsers.add(dateUser);
                                                                                                            } else {
                                                                                                                dateUsers.add(0, dateUser);
                                                                                                            }
                                                                                                            cardAdapter.notifyDataSetChanged();
                                                                                                            hud.dismiss();
                                                                                                        }
                                                                                                    }


                                                                                                }
                                                                                                isFirstPageFirstLoad = false;
                                                                                                hud.dismiss();
                                                                                            }
                                                                                        });

                                                                                    }


                                                                                } else {
                                                                                    // Neither VIP document exists: the user is tagged as
                                                                                    // non-VIP, shown the subscription dialog, and given
                                                                                    // one page from the fixed range below.
                                                                                    isVIP = false;

                                                                                    Calendar c = Calendar.getInstance();
                                                                                    c.add(Calendar.DATE, 300);
                                                                                    Log.d("DATEDXo7", c.getTime().toString());

                                                                                    Calendar c1 = Calendar.getInstance();
                                                                                    c1.add(Calendar.DATE, -300);

                                                                                    Log.d("DATEDXo77", c1.getTime().toString());

                                                                                    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(
                                                                                            "dd MMMMM yyyy HH:mm",
                                                                                            Locale.ENGLISH);

                                                                                    try {
                                                                                        Date lower = format.parse("22 Jan 2021 23:56");
                                                                                        Date upper = format.parse("31 Jan 2021 23:56");

                                                                                        firstQuery = firebaseFirestore.collection("Users")
                                                                                                .whereEqualTo("gender", gender_p)
                                                                                                .whereEqualTo("status", "active")
                                                                                                .whereGreaterThanOrEqualTo("last_login", lower)
                                                                                                .whereLessThanOrEqualTo("last_login", upper)
                                                                                                .limit(8);

                                                                                    } catch (ParseException ep) {
                                                                                        ep.printStackTrace();
                                                                                    }

                                                                                    JSONObject vip_tag_value = new JSONObject();
                                                                                    try {
                                                                                        vip_tag_value.put("vip_status", "false");
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    OneSignal.sendTags(vip_tag_value);
                                                                                    showVipSubscriptionDialog();

                                                                                    // First-page listener for the non-VIP case. It fills
                                                                                    // the list the same way, but swiping or scrolling to
                                                                                    // the end afterwards leads to a restart rather than
                                                                                    // to loadMoreDates.
                                                                                    firstQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                                                                                        @Override
                                                                                        public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException error) {

                                                                                            if (queryDocumentSnapshots != null) {

                                                                                                if (isFirstPageFirstLoad && !queryDocumentSnapshots.isEmpty()) {
                                                                                                    lastVisible = queryDocumentSnapshots.getDocuments()
                                                                                                            .get(queryDocumentSnapshots.size() - 1);
                                                                                                    counted_dates = queryDocumentSnapshots.size();

                                                                                                    playlayout.setVisibility(View.VISIBLE);
                                                                                                    isdoneloading = true;

                                                                                                } else {
                                                                                                    playlayout.setVisibility(View.GONE);
                                                                                                }

                                                                                                for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                                                                                    if (doc.getType() == DocumentChange.Type.ADDED) {

                                                                                                        DateUser dateUser = doc.getDocument().toObject(DateUser.class);
                                                                                                        if (isFirstPageFirstLoad) {
                                                                                                            dateUsers.add(dateUser);
                                                                                                        } else {
                                                                                                            dateUsers.add(0, dateUser);
                                                                                                        }
                                                                                                        cardAdapter.notifyDataSetChanged();
                                                                                                        hud.dismiss();
                                                                                                    }
                                                                                                }


                                                                                            }
                                                                                            isFirstPageFirstLoad = false;
                                                                                            hud.dismiss();
                                                                                        }
                                                                                    });


                                                                                }
                                                                            } else {

                                                                                // A failed fetch of the VIP documents shows the
                                                                                // error, closes the progress dialog and stops the chain.
                                                                                String error = task.getException().getMessage();
                                                                                b.a.a.b_2.c(container.getContext(), "Error: " + error, Toast.LENGTH_LONG, true).show();
                                                                                hud.dismiss();
                                                                            }
                                                                        }
                                                                    });

                                                                }


                                                            } else {

                                                                // A failed VIPPaidUsers read reports the task's
                                                                // error, closes the dialog and ends the chain, so no
                                                                // page is loaded.
                                                                String error = task.getException().getMessage();
                                                                b.a.a.b_2.c(container.getContext(), "Error: " + error, Toast.LENGTH_LONG, true).show();
                                                                hud.dismiss();
                                                            }
                                                        }
                                                    });

                                                }


                                            }


                                        }

                                    } else {

                                        // A failed read of the user's own document reports the
                                        // error and closes the dialog. No query is started.
                                        String error = task.getException().getMessage();
                                        b.a.a.b_2.c(getActivity(), "Error: " + error, Toast.LENGTH_LONG, true).show();
                                        hud.dismiss();

                                    }
                                }
                            });


                        }

                    } else {

                        // A failed read of support/available reports the error and closes the
                        // dialog, so the user document is never read.
                        String error = task.getException().getMessage();
                        b.a.a.b_2.c(getActivity(), "Error: " + error, Toast.LENGTH_LONG, true).show();
                        hud.dismiss();
                    }
                }
            });

        }


        // canScrollVertically(1) is false once the list cannot scroll further down, that is, at
        // its bottom.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Boolean reachedBottom = !recyclerView.canScrollVertically(1);
                // Fires only when a full page of 8 or more users is shown. For example, after
                // loadMoreDates clears the list the count is 0, so further scroll events do
                // nothing until a new page of 8 arrives.
                if (reachedBottom && cardAdapter.getItemCount() >= 8) {
                    // The same split as at the end of the card stack: VIP users page onward, and
                    // everyone else is tagged, shown the dialog and has the activity restarted.
                    if (isVIP) {

                        loadMoreDates();


                    } else {

                        System.gc();
                        // restart the host activity to reload the dates
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = getActivity().getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, 0);
                                startActivity(intent);
                            }
                        });
                        JSONObject vip_tag_value = new JSONObject();
                        try {
                            vip_tag_value.put("vip_status", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OneSignal.sendTags(vip_tag_value);

                        showVipSubscriptionDialog();

                    }


                }
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        System.gc();

        // Notifying after the clear keeps the adapters from holding rows for a list that is now
        // empty.
        dateUsers.clear();
        cardAdapter.notifyDataSetChanged();
        if (usersListener != null) {
            usersListener.remove();
        }

        Log.d("Tag", "FragmentA.onDestroyView() has been called.");
    }

    public interface FragmentInteractionListener {

    }

}
