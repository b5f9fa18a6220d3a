// Stand-in for the host app framework's SQLite ORM: one table per bean class, one column per simple field.
package com.dingdone.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM on android.database.sqlite. The table of a bean class is its simple name; its
 * columns are the fields of type String or int, superclass fields included. A field {@code id}
 * of type int is the auto-increment primary key. Rows come back in insertion order. Where
 * clauses are passed through as given; values belong in the {@code ?} args.
 */
public class DDSqlite {

    private static final String TAG = "DDSqlite";
    private static final Map<String, DDSqlite> INSTANCES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();

    private final Context appContext;
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<Class<?>> tables = new HashSet<>();

    private DDSqlite(Context appContext, String dbName, boolean debug) {
        this.appContext = appContext;
        this.debug = debug;
        this.db = new SQLiteOpenHelper(appContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                // Tables are made on first use of each bean class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** One instance per database name (a new one when the application itself changed). */
    public static synchronized DDSqlite create(Context context, String dbName, boolean debug) {
        Context app = context.getApplicationContext();
        DDSqlite sqlite = INSTANCES.get(dbName);
        if (sqlite == null || sqlite.appContext != app || !sqlite.db.isOpen()) {
            sqlite = new DDSqlite(app, dbName, debug);
            INSTANCES.put(dbName, sqlite);
        }
        return sqlite;
    }

    /** Inserts the bean; the auto id is left to the database. */
    public void save(Object bean) {
        Class<?> type = bean.getClass();
        ensureTable(type);
        ContentValues values = toValues(bean);
        db.insertOrThrow(quote(type.getSimpleName()), null, values);
        log("insert " + type.getSimpleName() + " " + values);
    }

    public <T> List<T> findAll(Class<T> type) {
        return findAllByWhere(type, null);
    }

    public <T> List<T> findAllByWhere(Class<T> type, String where, String... args) {
        ensureTable(type);
        List<Field> fields = columns(type);
        List<T> result = new ArrayList<>();
        log("select " + type.getSimpleName() + " where " + where);
        try (Cursor c = db.query(quote(type.getSimpleName()), null, where, args, null, null, "rowid")) {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T bean = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    f.set(bean, f.getType() == String.class ? c.getString(i) : (Object) c.getInt(i));
                }
                result.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
        return result;
    }

    /** Deletes the matching rows; a null where deletes every row of the class's table. */
    public void deleteByWhere(Class<?> type, String where, String... args) {
        ensureTable(type);
        int n = db.delete(quote(type.getSimpleName()), where, args);
        log("delete " + n + " from " + type.getSimpleName() + " where " + where);
    }

    private synchronized void ensureTable(Class<?> type) {
        if (tables.contains(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(type.getSimpleName())).append(" (");
        Field id = autoId(type);
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(f.getName())).append(' ');
            sql.append(f.equals(id) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
        }
        sql.append(')');
        log(sql.toString());
        db.execSQL(sql.toString());
        tables.add(type);
    }

    private ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        Field id = autoId(bean.getClass());
        try {
            for (Field f : columns(bean.getClass())) {
                if (f.equals(id)) {
                    continue;
                }
                Object v = f.get(bean);
                String key = quote(f.getName());
                if (v instanceof Integer) {
                    values.put(key, (Integer) v);
                } else {
                    values.put(key, (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> k = type; k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        COLUMNS.put(type, fields);
        return fields;
    }

    private static Field autoId(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.getName().equals("id") && f.getType() == int.class) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class) return "INTEGER";
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
