/*
 * Opens the app's SQLite database through a lazily created singleton and builds or migrates its
 * schema from SQL kept in string resources. onCreate runs one statement for each resource named in
 * db_tables. onUpgrade runs each numbered schema update between the old and new versions. Raising
 * db_version is what triggers onUpgrade on devices that already hold the database.
 */
package com.lantazo.gos.core.dao;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantazo.gos.R;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.util.StringUtils;

import java.lang.ref.WeakReference;

public class SqlLiteHelper extends SQLiteOpenHelper {

    private static final String db_name = "gos.db";
    private final static Integer db_version = 4;
    static volatile SqlLiteHelper instance;

    WeakReference<Context> ctx;

    private SqlLiteHelper(Context ctx) {
        super(ctx, db_name, null, db_version);
        // Held weakly; getInstance passes the application context, which lives as long as the app.
        this.ctx = Ref.weak(ctx);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Resources res = ctx().getResources();
        String tables = res.getString(R.string.db_tables).trim();

        // db_tables is a space-separated list of resource names; an unknown name resolves to id 0,
        // getString then throws, and creation stops.
        String[] tableIds = tables.split(" ");
        for(String id : tableIds) {
            Integer resourceId = res.getIdentifier("com.lantazo.gos:string/" + id.trim(), null, null);
            String sql = ctx().getResources().getString(resourceId);

            System.out.printf("-- executing %s\n", sql);
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Resources res = ctx().getResources();
        // For example, upgrading from 2 to 4 runs schema_update_3 and then schema_update_4; a
        // missing resource is caught and skipped.
        for(int i = oldVersion+1; i<=newVersion; i++) {
            System.out.printf("-- Upgrading db schema to version %d\n", i);
            Integer resourceId = res.getIdentifier("com.lantazo.gos:string/schema_update_" + i, null, null);
            try {
                String sql = ctx().getResources().getString(resourceId);

                if (!StringUtils.isEmpty(sql)) {
                    // Each statement separated by ";" runs on its own, and tryExecute only prints
                    // failures, so one bad statement does not stop the rest.
                    String[] statements = sql.split(";");
                    for (String s : statements) {
                        tryExecute(db, s);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    void tryExecute(SQLiteDatabase db, String sql)
    {
        try
        {
            System.out.printf("-- executing %s\n", sql);
            db.execSQL(sql);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    Context ctx()
    {
        return ctx.get();
    }

    public static synchronized SqlLiteHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new SqlLiteHelper(ctx.getApplicationContext());
        }
        return instance;
    }
}
