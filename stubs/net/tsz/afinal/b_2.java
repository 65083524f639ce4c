// Stand-in for afinal's obfuscated FinalDb b_2 (no registry serves afinal): keeps entity objects
// in an Android SQLite database. Each entity class gets a table named by its e_2 annotation (else
// its class name), with the a_2-annotated field (else the field "id") as the integer key that
// SQLite assigns, and one column per other field of a plain type (String, numbers, boolean).
// Values are written as parameters; the where and order-by texts callers give are used as given.
// a(Class, String) deletes the rows that the where clause selects, a(Class, Object) the row with
// that key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2 {

    private static final Map<String, b_2> stores = new HashMap<String, b_2>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private b_2(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (creating if needed) the database named dbName in the app's database directory. */
    public static synchronized b_2 a(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        b_2 store = stores.get(path);
        if (store == null || !store.db.isOpen()) {
            store = new b_2(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            stores.put(path, store);
        }
        return store;
    }

    /** Saves the entity as a new row. */
    public void a(Object entity) {
        Table table = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : table.fields) {
                Object value = field.get(entity);
                if (field == table.id && (value == null || value instanceof Number && ((Number) value).longValue() == 0)) {
                    continue;
                }
                put(values, table.columns.get(field), value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db.insert(table.name, null, values);
    }

    /** All rows of the class, ordered by orderBy. */
    public <T> List<T> b(Class<T> clazz, String orderBy) {
        return query(clazz, null, orderBy);
    }

    /** The rows of the class that match the where clause. */
    public <T> List<T> c(Class<T> clazz, String where) {
        return query(clazz, where, null);
    }

    /** The rows of the class that match the where clause, ordered by orderBy. */
    public <T> List<T> a(Class<T> clazz, String where, String orderBy) {
        return query(clazz, where, orderBy);
    }

    /** Deletes the rows of the class that match the where clause. */
    public void a(Class<?> clazz, String where) {
        db.delete(table(clazz).name, where, null);
    }

    /** Deletes the row of the class whose key is id. */
    public void a(Class<?> clazz, Object id) {
        Table table = table(clazz);
        db.delete(table.name, "\"" + table.columns.get(table.id) + "\" = ?", new String[] {String.valueOf(id)});
    }

    private <T> List<T> query(Class<T> clazz, String where, String orderBy) {
        Table table = table(clazz);
        String sql = "SELECT * FROM \"" + table.name + "\"";
        if (where != null) {
            sql += " WHERE " + where;
        }
        if (orderBy != null) {
            sql += " ORDER BY " + orderBy;
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.fields) {
                    int index = cursor.getColumnIndex(table.columns.get(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized Table table(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table != null) {
            return table;
        }
        table = new Table();
        net.tsz.afinal.a.a.e_2 tableAnnotation = clazz.getAnnotation(net.tsz.afinal.a.a.e_2.class);
        table.name = tableAnnotation != null && tableAnnotation.a().length() > 0
                ? tableAnnotation.a() : clazz.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (");
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            String type = sqlType(field.getType());
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic() || type == null) {
                continue;
            }
            field.setAccessible(true);
            String column = field.getName();
            net.tsz.afinal.a.a.a_2 idAnnotation = field.getAnnotation(net.tsz.afinal.a.a.a_2.class);
            if (idAnnotation != null && idAnnotation.a().length() > 0) {
                column = idAnnotation.a();
            }
            table.fields.add(field);
            table.columns.put(field, column);
            if (idAnnotation != null || (table.id == null && column.equals("id"))) {
                table.id = field;
            }
        }
        for (Field field : table.fields) {
            if (table.fields.indexOf(field) > 0) {
                sql.append(", ");
            }
            sql.append('"').append(table.columns.get(field)).append("\" ");
            sql.append(field == table.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
        }
        db.execSQL(sql.append(")").toString());
        tables.put(clazz, table);
        return table;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static class Table {
        String name;
        Field id;
        final List<Field> fields = new ArrayList<Field>();
        final Map<Field, String> columns = new HashMap<Field, String>();
    }
}
