// Stand-in for ActiveAndroid (no registry serves it): opens the app's SQLite database on Android's
// own android.database.sqlite. Tables are made from the @Table/@Column models as they are used; when the
// database is made, the app's script assets/migrations/1.sql (version 1) runs and the rows of
// assets/migrations/1.json ({"table": [row, ...]}) are inserted as values.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        final AssetManager assets = context.getAssets();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                runScript(db, assets, "migrations/1.sql");
                insertRows(db, assets, "migrations/1.json");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Runs each ';'-ended statement of the asset script; a missing script is skipped. */
    private static void runScript(SQLiteDatabase db, AssetManager assets, String path) {
        String script = readAsset(assets, path);
        if (script == null) {
            return;
        }
        for (String statement : script.split(";\\s*\\n")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    /** Inserts each row of the asset's tables; a missing file is skipped. */
    private static void insertRows(SQLiteDatabase db, AssetManager assets, String path) {
        String text = readAsset(assets, path);
        if (text == null) {
            return;
        }
        try {
            JSONObject tables = new JSONObject(text);
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String table = names.next();
                JSONArray rows = tables.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        values.put(column, row.get(column).toString());
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static String readAsset(AssetManager assets, String path) {
        try {
            InputStream in = assets.open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        Model.tablesMade.clear();
    }

    /** The open database; for Model and the query classes. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }
}
