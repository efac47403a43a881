/* Stand-in for Cloud Firestore's Query and its snapshot listeners: see FirebaseFirestore. */
package com.google.firebase.firestore;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    /** Each filter is {field, comparison (0 equal, 1 at least, -1 at most), value}. */
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders,
                  long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, 0, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, 1, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, -1, value);
    }

    private Query where(String field, int comparison, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, comparison, FirebaseFirestore.stored(value, null)});
        return new Query(firestore, collectionPath, more, orders, limit, startAfter);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, more, limit, startAfter);
    }

    /**
     * Any value is accepted here, and a negative one means no limit, whereas Firestore throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    /** Starts after that document in this query's order; with no orderBy, the order is by document id. */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, collectionPath, filters, orders, limit, snapshot);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        firestore.registrations.add(registration);
        registration.refresh();
        return registration;
    }

    /** Detaches when the activity stops. */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        // The activity is cast to LifecycleOwner, so one that is not a LifecycleOwner throws
        // ClassCastException here, while Firestore's own overload takes any Activity.
        ListenerRegistration registration = addSnapshotListener(listener);
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                registration.remove();
            }
        });
        return registration;
    }

    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath).entrySet()) {
            if (matches(document.getValue())) {
                results.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        results.sort(this::compare);
        if (startAfter != null) {
            results.removeIf(document -> compare(document, startAfter) <= 0);
        }
        return limit < 0 ? results : new ArrayList<>(results.subList(0, (int) Math.min(limit, results.size())));
    }

    /** A document without a filtered or ordered field never matches; values of different kinds never compare. */
    private boolean matches(Map<String, Object> fields) {
        for (Object[] order : orders) {
            if (!fields.containsKey(order[0])) {
                return false;
            }
        }
        for (Object[] filter : filters) {
            if (!fields.containsKey(filter[0])) {
                return false;
            }
            Object value = fields.get(filter[0]);
            Integer comparison = compareValues(value, filter[2]);
            int wanted = (Integer) filter[1];
            boolean kept = wanted == 0 ? (comparison != null ? comparison == 0 : Objects.equals(value, filter[2]))
                    : comparison != null && comparison * wanted >= 0;
            if (!kept) {
                return false;
            }
        }
        return true;
    }

    private int compare(DocumentSnapshot first, DocumentSnapshot second) {
        for (Object[] order : orders) {
            Integer comparison = compareValues(first.data.get(order[0]), second.data.get(order[0]));
            // Values of different kinds, or a missing one, count as a tie and fall through to the
            // next order, whereas Firestore ranks values of different kinds by a fixed type order.
            if (comparison != null && comparison != 0) {
                return order[1] == Direction.DESCENDING ? -comparison : comparison;
            }
        }
        // Ties always break by ascending id here, while Firestore breaks them by id in the
        // direction of the last orderBy.
        return first.getId().compareTo(second.getId());
    }

    private static Integer compareValues(Object first, Object second) {
        if (first instanceof Long && second instanceof Long) {
            return Long.compare((Long) first, (Long) second);
        }
        if (first instanceof Number && second instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof Timestamp && second instanceof Timestamp) {
            return ((Timestamp) first).compareTo((Timestamp) second);
        }
        if (first instanceof String && second instanceof String) {
            return ((String) first).compareTo((String) second);
        }
        return null;
    }

    /** A listener: its first event carries the current results, later ones the changes since its previous one. */
    class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<DocumentSnapshot> previous;
        private boolean removed;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void refresh() {
            FirebaseFirestoreException refusal = firestore.refusal(collectionPath);
            if (refusal != null) {
                remove();
                firestore.mainThread.post(() -> listener.onEvent(null, refusal));
                return;
            }
            List<DocumentSnapshot> results = run();
            Map<String, DocumentSnapshot> before = new HashMap<>();
            for (DocumentSnapshot document : previous == null ? Collections.<DocumentSnapshot>emptyList() : previous) {
                before.put(document.getId(), document);
            }
            List<DocumentChange> changes = new ArrayList<>();
            for (DocumentSnapshot document : results) {
                DocumentSnapshot was = before.remove(document.getId());
                if (was == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, (QueryDocumentSnapshot) document));
                } else if (!was.data.equals(document.data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, (QueryDocumentSnapshot) document));
                }
            }
            for (DocumentSnapshot gone : before.values()) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, (QueryDocumentSnapshot) gone));
            }
            if (previous != null && changes.isEmpty()) {
                return;
            }
            previous = results;
            QuerySnapshot snapshot = new QuerySnapshot(results, changes);
            firestore.mainThread.post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            firestore.registrations.remove(this);
        }
    }
}
