/*
 * Keeps one SQLite database with a fixed name and version. Its tables come from LocalDbSchema and
 * are rebuilt on upgrade from versions below 7. Every data call takes the shared lock and opens a
 * handle. It runs a probe query or a read, then closes both the cursor and the handle before
 * returning. Write methods query with the WhereClause selection first, and that probe decides
 * whether to insert, update or delete. SQLite errors are swallowed and show up only as sentinel
 * results: ERROR, -1, an empty list or null.
 */
package p.haeg.mediation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ah_db";
    private static final int DB_VERSION = 7;
    /**
     * Created lazily by getInstance; volatile so a thread reading it outside the lock sees a fully
     * constructed helper.
     */
    public static volatile AppDatabaseHelper instance;

    /**
     * Guards singleton creation, table creation and rebuilds, and every data method, so database
     * work in this process runs one call at a time.
     */
    public static final Object lock = new Object();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a helper; the Context of the first successful call is the one kept.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public AppDatabaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    // The given name, factory and version are ignored; the database name and version are fixed.
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (lock) {
            createTables(db);
        }
    }

    public final void createTables(SQLiteDatabase db) {

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        List<String> allCreateTables = LocalDbSchema.getCreateStatements();
        // All create statements run in one transaction so the schema is committed as a unit.
        db.beginTransaction();
        for (String tableSqlCreate : allCreateTables) {
            db.execSQL(tableSqlCreate);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void dropTables(SQLiteDatabase db) {
        List<String> allTableNames = LocalDbSchema.getTableNames();
        for (String tableName : allTableNames) {
            // IF EXISTS lets this run against a database where some tables were never created.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // With DB_VERSION fixed at 7, onUpgrade is only called for older versions, so any upgrade
        // drops every schema table and its rows before recreating them.
        if (oldVersion < 7) {
            synchronized (lock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    /**
     * The probe passes getColumn() where SQLiteDatabase expects a table name and getSortKeys() as
     * the projection. No matching row (or a null cursor) leads to an insert and INSERTED;
     * otherwise it updates with the same selection and returns UPDATED. Null input or a
     * SQLiteException returns ERROR.
     */
    public SaveResult upsert(WhereClause insertUpdateData) {
        if (insertUpdateData == null) {
            return SaveResult.ERROR;
        }
        SaveResult result = SaveResult.ERROR;
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query(insertUpdateData.getColumn(), insertUpdateData.getSortKeys(), insertUpdateData.getSelection(), insertUpdateData.getValues(), null, null, null);
                    if (cursor == null || cursor.getCount() < 1) {
                        db.insert(insertUpdateData.getColumn(), null, insertUpdateData.getContentValues());
                        result = SaveResult.INSERTED;

                    } else {
                        db.update(insertUpdateData.getColumn(), insertUpdateData.getContentValues(), insertUpdateData.getSelection(), insertUpdateData.getValues());
                        result = SaveResult.UPDATED;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The handle is closed after every call, so each later call reopens it through
                    // getWritableDatabase.
                    db.close();
                }
            }
        } catch (SQLiteException ignored) {
        }

        return result;
    }

    /**
     * Returns the number of rows db.update changed. It returns -1 for null input, a
     * SQLiteException, or when the probe (which also uses getOrderBy and getLimit) matches
     * nothing, so no row is ever inserted.
     */
    public long update(WhereClause insertUpdateData) {
        if (insertUpdateData == null) {
            return -1;
        }
        long id = -1;
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query(insertUpdateData.getColumn(), insertUpdateData.getSortKeys(), insertUpdateData.getSelection(), insertUpdateData.getValues(), null, null, insertUpdateData.getOrderBy(), insertUpdateData.getLimit());
                    if (cursor != null && cursor.getCount() > 0) {
                        id = db.update(insertUpdateData.getColumn(), insertUpdateData.getContentValues(), insertUpdateData.getSelection(), insertUpdateData.getValues());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignored) {
        }

        return id;
    }

    /**
     * Deletes only when the probe finds at least one matching row; null input and SQLite errors
     * end silently with nothing reported.
     */
    public void delete(WhereClause insertUpdateData) {
        if (insertUpdateData == null) {
            return;
        }
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query(insertUpdateData.getColumn(), insertUpdateData.getSortKeys(), insertUpdateData.getSelection(), insertUpdateData.getValues(), null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        db.delete(insertUpdateData.getColumn(), insertUpdateData.getSelection(), insertUpdateData.getValues());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignored) {
        }
    }

    /**
     * Unlike the other methods, getSelection() here is the whole SQL statement for rawQuery, with
     * getValues() as bind arguments. Rows the mapper turns into null are skipped: 3 rows with one
     * null mapping give a list of 2. Errors or no rows give an empty list, never null.
     */
    public <E, T extends CursorMapper<E>> List<E> queryList(WhereClause queryData, T whereClauseMapper) {
        List<E> result = new ArrayList<>();
        if (queryData == null) {
            return result;
        }
        try {
            synchronized (lock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(queryData.getSelection(), queryData.getValues());
                    if (cursor == null || cursor.getCount() < 1) {
                        // Returning from inside the try still runs the finally block, so the
                        // cursor and handle are closed on this path too.
                        return result;
                    }

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        E object = whereClauseMapper.fromCursor(cursor);
                        if (object != null) {
                            result.add(object);
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignored) {
        }

        return result;
    }

    /**
     * Only the first row of the ordered result is mapped; further rows are ignored. Null input, no
     * rows or a SQLiteException give null.
     */
    public <E, T extends CursorMapper<E>> E querySingle(WhereClause queryData, T whereClauseMapper) {
        if (queryData == null) {
            return null;
        }
        E result = null;
        try {
            synchronized (lock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query(queryData.getColumn(), queryData.getSortKeys(), queryData.getSelection(), queryData.getValues(),
                            null, null, queryData.getOrderBy());
                    if (cursor == null || cursor.getCount() < 1) {
                        return result;
                    }

                    cursor.moveToFirst();
                    result = whereClauseMapper.fromCursor(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignored) {
        }

        return result;
    }
}
