/*
 * Gives the tests shared helpers. Before each test it supplies a new Firestore instance and a
 * signed-out user. It writes and reads documents through Firestore's own calls, and it drives the
 * main looper by hand. It also walks view trees to find texts, dialogs and card names.
 */
package com.dallatra.rwandadating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallatra.rwandadating.ui.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: fresh stand-ins, documents put through Firestore's own calls, and what the screen shows. */
public abstract class AppTestSupport {
    /**
     * Replaced by freshStandIns; put and stored always use the current value, so a test that calls
     * freshStandIns again inside a loop writes to a new instance.
     */
    protected FirebaseFirestore db;

    @Before
    public void freshStandIns() {
        // Terminating first makes getInstance hand out a new instance, so no documents or
        // listeners carry over from an earlier test.
        FirebaseFirestore.getInstance().terminate();
        db = FirebaseFirestore.getInstance();
        // Every test starts with no user, so each one signs in itself.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Takes keys and values in turn, as in put("Users", "a", "name", "A", "status", "active"),
     * which gives {name=A, status=active}. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value. set
     * replaces the whole document.
     */
    protected void put(String collection, String id, Object... keysAndValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        db.collection(collection).document(id).set(fields);
    }

    protected Map<String, Object> stored(String collection, String id) {
        // Takes the result without waiting, so this relies on the read having finished already;
        // getData is null for a document that does not exist, which tests use to assert absence.
        return db.collection(collection).document(id).get().getResult().getData();
    }

    protected static void idle() {
        // Runs every task already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the clock by millis and runs the tasks that fall due, such as a 300 ms card
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until done, while background work (an AsyncTask) runs. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Allows 10 s of real time and polls every 20 ms, idling the main looper each round so
        // callbacks posted from the background thread get to run. The check comes first, so a
        // condition already true returns at once; fail throws and ends the loop.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
        }
    }

    /** All the texts a view shows, its children's included, one a line. */
    protected static String texts(View view) {
        // A TextView subclass such as a Button or EditText yields its own text and is not searched
        // further; hidden views count as well. For example, a group holding "A" and then a group
        // with "B" gives "A\nB\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the condition makes a view that is neither text nor group yield
        // the empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The last dialog shown that shows this text, showing still or not, or null. */
    protected static Dialog dialogWith(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back; dismissed dialogs stay in this list, so callers
        // check isShowing when that matters. The match is a substring test.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** The view that shows this text, or null. */
    protected static View withText(View view, String text) {
        // Needs an exact match; contentEquals compares against any CharSequence, so styled text
        // still matches. The search is depth-first in child order, and the found == null condition
        // stops it at the first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = withText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Asserts that the activity restarted the whole app into MainActivity. */
    protected static void assertRestartsIntoMain(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // restarts in the order they happened.
        Intent phoenix = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        // Only the first of the restart intents is checked.
        Intent restart = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** The names on the stack's cards, from the top one down, bound by the stack's own adapter. */
    @SuppressWarnings("unchecked")
    protected static List<String> cards(Activity activity) {
        // Binds each position, from the index the layout manager's e() returns up to getItemCount,
        // into a new holder that is never attached. The names therefore show the adapter's data,
        // not what is laid out. getAdapter returns a raw type, hence the unchecked assignment.
        CardStackView stack = activity.findViewById(R.id.card_stack_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = stack.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = ((CardStackLayoutManager) stack.getLayoutManager()).e(); i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(stack, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.card_name)).getText().toString());
        }
        return names;
    }
}
