// Stand-in for ActiveAndroid's query.From (no registry serves ActiveAndroid): the where clause and
// order of a SELECT * on a model's table, run on the app's SQLite database with the args as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return run(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Table table = Model.ensureTable(db, type);
        Cursor cursor = db.query(table.name(), null, where, args, null, null, orderBy, limit);
        try {
            return Model.fromCursor((Class<T>) type, cursor);
        } finally {
            cursor.close();
        }
    }
}
