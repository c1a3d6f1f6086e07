// Stand-in for ActiveAndroid's Model (no registry serves ActiveAndroid): a row of the table named by
// the subclass's @Table; save() inserts it or updates it by id, making the table first if needed.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {

    static final Set<Class<?>> tablesMade = new HashSet<Class<?>>();

    private Long id;

    /**
     * Unlike ActiveAndroid's save(), which returns the row id, this one returns nothing, and the
     * id stays in the private field.
     */
    public void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Table table = ensureTable(db, getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                putValue(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (id == null) {
            id = db.insertOrThrow(table.name(), null, values);
        } else {
            db.update(table.name(), values, table.id() + " = ?", new String[] { String.valueOf(id) });
        }
    }

    /** Makes the model's table once per database; for the query classes. */
    public static synchronized Table ensureTable(SQLiteDatabase db, Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (tablesMade.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.name() + " ("
                    + table.id() + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return table;
    }

    /** Reads each row of the cursor into a new model of the given type; for the query classes. */
    public static <T extends Model> List<T> fromCursor(Class<T> type, Cursor cursor) {
        List<T> rows = new ArrayList<T>();
        Table table = type.getAnnotation(Table.class);
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                ((Model) row).id = cursor.getLong(cursor.getColumnIndexOrThrow(table.id()));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    field.set(row, readValue(cursor, index, field.getType()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }

    /**
     * Only String and long fields are read as such, and every other type is read as an int.
     * ActiveAndroid converts boolean, double, float and Date columns, so such a field loads
     * differently here or fails in field.set.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }
        if (type == long.class) {
            return cursor.getLong(index);
        }
        return cursor.getInt(index);
    }
}
