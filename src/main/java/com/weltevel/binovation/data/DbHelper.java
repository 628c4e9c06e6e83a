/*
 * Opens the app's SQLite database and lets Cupboard create or upgrade a table for each registered
 * entity. The static block registers the entities when the class first loads. That must happen
 * before table creation and before ContentProvider's URI setup reads the registered list.
 * getInstance hands out one shared helper.
 */
package com.weltevel.binovation.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.qbusict.cupboard.CupboardFactory;

public class DbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 25;
    private static final String DATABASE_NAME = "database.db";

    protected static DbHelper  sInstance = null;

    static {
        // register all entities here
        CupboardFactory.cupboard().register(Council.class);
        CupboardFactory.cupboard().register(BinProduct.class);
        CupboardFactory.cupboard().register(Bin.class);
        CupboardFactory.cupboard().register(Product.class);
        CupboardFactory.cupboard().register(RecyclingCentre.class);
        CupboardFactory.cupboard().register(News.class);
        CupboardFactory.cupboard().register(Tip.class);
        CupboardFactory.cupboard().register(ContactReason.class);
        CupboardFactory.cupboard().register(Category.class);
        CupboardFactory.cupboard().register(Reminder.class);
        CupboardFactory.cupboard().register(Address.class);
        CupboardFactory.cupboard().register(CollectionRoute.class);
        CupboardFactory.cupboard().register(ReportClassification.class);
        CupboardFactory.cupboard().register(Notice.class);
        CupboardFactory.cupboard().register(ContactBinovation.class);
        CupboardFactory.cupboard().register(GameStatus.class);

    }

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // Creates a table for each registered entity the first time the database file is opened.
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when DATABASE_VERSION exceeds the stored version; Cupboard's upgradeTables creates
        // missing tables and adds new columns.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }


    /**
     * Creates the helper lazily on the first call and returns that same instance afterwards,
     * ignoring any later context.
     */
    public static DbHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

}
