/*
 * Describes one model class from its annotations: the @Table name, the id column and the declared
 * fields marked @Column, made accessible. From these it builds the CREATE TABLE statement, turns a
 * model into ContentValues for insert or update, and fills a new model from a cursor row. All
 * three walk the same field list in getDeclaredFields order.
 */
package com.fentedex.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.fentedex.activeandroid.annotation.Column;
import com.fentedex.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A model class's table: its name, its id column and the fields marked with {@link Column}.
 */
public final class TableInfo {
    private final Class<? extends Model> type;
    private final String name;
    private final String idName;
    /**
     * Only fields declared on the class itself, since getDeclaredFields leaves out inherited ones.
     */
    private final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        // The class must carry @Table; otherwise table is null and the next use throws
        // NullPointerException.
        Table table = type.getAnnotation(Table.class);
        this.type = type;
        this.name = table.name();
        this.idName = table.id();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                // Lets private fields be read and written through Field.get and Field.set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    public String getTableName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    String createSql() {
        // Example: @Table(name = "Photo") with one int @Column(name = "w") gives CREATE TABLE IF
        // NOT EXISTS "Photo" ("Id" INTEGER PRIMARY KEY AUTOINCREMENT, "w" INTEGER); a table that
        // already exists is left as it is.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
                .append("\" (\"").append(idName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = field.get(model);
            String column = columnName(field);
            // null is stored as SQL NULL; fromCursor reads it back as null for object fields and
            // leaves primitive fields as constructed.
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Double || value instanceof Float) {
                // Float and Double keep their fraction as double; any other Number, such as
                // Integer, Long, Short or Byte, is stored as long.
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                // Everything else, Boolean and Character included, is stored as toString text,
                // which fromCursor reads back with parseBoolean or as the first character.
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * A model filled from the cursor's current row.
     */
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            // Needs a no-argument constructor that newInstance can reach; its failure is rethrown
            // unchecked.
            T model = (T) type.newInstance();
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
            // column; load and From select *, so every column is there.
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(idName)));
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(columnName(field));
                Class<?> t = field.getType();
                // On NULL, primitive fields keep their value, because Field.set with null would
                // throw for them.
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    // Cursor has no getByte, so the int is narrowed: 300 becomes 44.
                    field.set(model, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, Boolean.parseBoolean(cursor.getString(index)));
                } else if (t == char.class || t == Character.class) {
                    field.set(model, cursor.getString(index).charAt(0));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> t) {
        // Primitives (boolean and char included) and Number subclasses map to INTEGER, and
        // anything else maps to TEXT.
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
