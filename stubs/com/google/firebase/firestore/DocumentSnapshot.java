/* Stand-in for Cloud Firestore's DocumentSnapshot: see FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public Timestamp getTimestamp(String field) {
        return data == null ? null : (Timestamp) data.get(field);
    }

    /** Sets the fields of a new no-arg instance by name; fields the class lacks are skipped. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object value = data.get(field.getName());
                // A value of another type is skipped, so a stored Long never fills an int field
                // here. Firestore instead converts numbers to the field's type.
                if (field.getType().isInstance(value)) {
                    field.setAccessible(true);
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType, e);
        }
    }
}
