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
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM on android.database.sqlite. The table of a bean class is its simple name; its
 * columns are the non-static, non-transient fields of type String, int, long, boolean, float or
 * double (boxed too), superclass fields included. A field {@code id} of type int/long (boxed
 * too) is the auto-increment primary key. Rows come back in insertion order. Where clauses are
 * passed through as given; values belong in the {@code ?} args.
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
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DDSqlite sqlite = INSTANCES.get(dbName);
        if (sqlite == null || sqlite.appContext != app || !sqlite.db.isOpen()) {
            sqlite = new DDSqlite(app, dbName, debug);
            INSTANCES.put(dbName, sqlite);
        }
        return sqlite;
    }

    /** Inserts the bean; an auto id left at 0/null is assigned and set back on the bean. */
    public void save(Object bean) {
        Class<?> type = bean.getClass();
        ensureTable(type);
        ContentValues values = toValues(bean, true);
        long rowId = db.insertOrThrow(quote(type.getSimpleName()), null, values);
        Field id = autoId(type);
        if (id != null) {
            try {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(bean, (int) rowId);
                } else {
                    id.set(bean, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        log("insert " + type.getSimpleName() + " " + values);
    }

    /** Rewrites the row whose auto id equals the bean's id. */
    public void update(Object bean) {
        Class<?> type = bean.getClass();
        Field id = autoId(type);
        if (id == null) {
            throw new IllegalArgumentException(type.getName() + " has no int id");
        }
        ensureTable(type);
        try {
            db.update(quote(type.getSimpleName()), toValues(bean, false), "\"id\"=?",
                    new String[]{String.valueOf(id.get(bean))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        log("update " + type.getSimpleName());
    }

    public <T> List<T> findAll(Class<T> type) {
        return findAllByWhere(type, null);
    }

    public <T> List<T> findAllByWhere(Class<T> type, String where, String... args) {
        ensureTable(type);
        List<Field> fields = columns(type);
        List<T> result = new ArrayList<>();
        log("select " + type.getSimpleName() + " where " + where);
        try (Cursor c = db.query(quote(type.getSimpleName()), null, where, emptyToNull(args), null, null, "rowid")) {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T bean = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, read(c, i, f.getType()));
                    }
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
        int n = db.delete(quote(type.getSimpleName()), where, emptyToNull(args));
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
        if (first) {
            throw new IllegalArgumentException(type.getName() + " has no storable field");
        }
        sql.append(')');
        log(sql.toString());
        db.execSQL(sql.toString());
        tables.add(type);
    }

    private ContentValues toValues(Object bean, boolean forInsert) {
        ContentValues values = new ContentValues();
        Field id = autoId(bean.getClass());
        try {
            for (Field f : columns(bean.getClass())) {
                Object v = f.get(bean);
                if (f.equals(id) && (!forInsert || v == null || ((Number) v).longValue() == 0)) {
                    continue;
                }
                String key = quote(f.getName());
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof String) {
                    values.put(key, (String) v);
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else {
                    values.put(key, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && sqlType(f.getType()) != null) {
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
            Class<?> t = f.getType();
            if (f.getName().equals("id")
                    && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String[] emptyToNull(String[] args) {
        return args == null || args.length == 0 ? null : args;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
