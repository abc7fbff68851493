/* Stand-in for a Firebase Firestore document snapshot (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /** Fills a new object's fields from the stored fields of the same names, and its @DocumentId field with the id. */
    public <T> T toObject(Class<T> type) {
        if (data == null)
            return null;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.isAnnotationPresent(DocumentId.class) ? id : data.get(field.getName());
                if (value instanceof Number && (field.getType() == int.class || field.getType() == Integer.class))
                    value = ((Number) value).intValue();
                if (value != null)
                    field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
