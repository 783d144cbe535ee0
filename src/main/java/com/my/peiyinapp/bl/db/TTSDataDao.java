/*
 * Stores TTSData records in one SQLite table, a row per record, with the whole object as JSON in
 * the data column beside its cloud id and owning user. One shared instance is tied to the
 * application context. save chooses between update and insert, and insert assigns the row id and
 * then rewrites the row so the stored JSON carries that id. Queries decode the JSON back into
 * records and return rows newest first by id.
 */
package com.my.peiyinapp.bl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The records on SQLite: a row each, keyed by ID, with its cloud id, its user (UserManager's
 * CURRENT_USER when stored) and the record itself as JSON. Lists come newest first.
 */
public class TTSDataDao extends SQLiteOpenHelper {
    /**
     * Replaced when a different application context is passed in.
     */
    private static TTSDataDao instance;
    private final Context context;
    private final Gson gson = new Gson();

    private TTSDataDao(Context context) {
        // Version 1 database file; onUpgrade does nothing, so raising this number would leave the
        // old table as it is.
        super(context, "records.db", null, 1);
        this.context = context;
    }

    public static synchronized TTSDataDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares against the application context, not the caller's, so all activities share one
        // instance.
        if (instance == null || instance.context != app) {
            instance = new TTSDataDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, upload_id TEXT, user TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Updates the record's row, or inserts it when it has none. */
    public synchronized void save(TTSData data) {
        // An ID of 0 means the record was never inserted; a nonzero ID whose row is gone (update
        // returns false) is inserted again under a new ID.
        if (data.ID == 0 || !update(data)) {
            insert(data);
        }
    }

    public synchronized void insert(TTSData data) {
        ContentValues values = values(data);
        // The user is written only here; update leaves this column alone, so a record stays with
        // the user who first stored it.
        values.put("user", UserManager.getInstance(context).CURRENT_USER);
        // The new row id becomes the record's ID; the following update rewrites the JSON, which
        // was serialized before the ID was known and still held the old value.
        data.ID = (int) getWritableDatabase().insert("records", null, values);
        update(data);
    }

    /** False when the record has no row. */
    public synchronized boolean update(TTSData data) {
        return getWritableDatabase().update("records", values(data), "id = ?", new String[]{"" + data.ID}) > 0;
    }

    public synchronized void delete(TTSData data) {
        getWritableDatabase().delete("records", "id = ?", new String[]{"" + data.ID});
    }

    public ArrayList<TTSData> getAll() {
        return query(null, null);
    }

    public ArrayList<TTSData> queryByUser(String user) {
        // A null user is queried as the empty string, the value CURRENT_USER holds when signed
        // out.
        return query("user = ?", new String[]{user == null ? "" : user});
    }

    /** The record whose cloud id is given; null when none. */
    public TTSData queryById(String uploadId) {
        // upload_id is stored as text, so a record never uploaded is found under "0"; with several
        // matches the newest row wins, since query orders by id descending.
        ArrayList<TTSData> found = query("upload_id = ?", new String[]{uploadId});
        return found.isEmpty() ? null : found.get(0);
    }

    private ContentValues values(TTSData data) {
        ContentValues values = new ContentValues();
        // Stored as a decimal string so queryById can compare it with its string argument.
        values.put("upload_id", "" + data.uploadId);
        values.put("data", gson.toJson(data));
        return values;
    }

    private synchronized ArrayList<TTSData> query(String where, String[] args) {
        ArrayList<TTSData> list = new ArrayList<>();
        // Only the JSON column is read; the other columns serve only for filtering.
        try (Cursor cursor = getReadableDatabase().query("records", new String[]{"data"}, where, args, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), TTSData.class));
            }
        }
        return list;
    }
}
