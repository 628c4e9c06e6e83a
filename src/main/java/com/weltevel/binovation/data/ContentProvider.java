/*
 * Exposes the Cupboard-registered tables through an Android content provider and hands out shared
 * database handles. onCreate stores the singleton DbHelper in a static field and registers the URI
 * patterns, and the static accessors such as read() and write() depend on that having run. A URI
 * that names a registered entity maps to its table, with a /# suffix selecting one row by _id.
 * When the path is not an entity, query falls back to a fixed set of join queries. Returned
 * cursors are tagged with the request URI for change notification.
 */
package com.weltevel.binovation.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Collection;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class ContentProvider extends android.content.ContentProvider {

    // content provider authority
    public static String AUTHORITY  = "com.weltevel.binovation.data.contentprovider";


    // constant defined for uri
    private static final int PRODUCTS_IN_CATEGORY_IN_BIN = 999;
    /**
     * Custom query codes sit far above 100 plus the entity count, so getTable rejects them and
     * query reaches its switch.
     */
    private static final int REMINDERS_WITH_BINS = 998;
    private static final int BINS_IN_PRODUCT = 997;
    private static final int PRODUCT_SEARCH = 996;
    private static final int COUNCIL_COUNTRIES = 995;
    private static final int COUNCIL_WITH_COUNTRY = 994;

    /**
     * Static, so all provider instances share it; setUriPatterns fills it.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate; read(), write() and the compartment getters dereference it, so calling them
     * earlier throws NullPointerException.
     */
    protected static DbHelper sDbHelper = null;


    // add paths for the custom queries and for every registered cupboard entity to uriMatcher
    protected static void setUriPatterns() {
        sUriMatcher.addURI(AUTHORITY, "ProductsInCategoryInBin", PRODUCTS_IN_CATEGORY_IN_BIN);
        sUriMatcher.addURI(AUTHORITY, "RemindersWithBins", REMINDERS_WITH_BINS);
        sUriMatcher.addURI(AUTHORITY, "BinsInProduct", BINS_IN_PRODUCT);
        sUriMatcher.addURI(AUTHORITY, "ProductSearch", PRODUCT_SEARCH);
        sUriMatcher.addURI(AUTHORITY, "CouncilCountries", COUNCIL_COUNTRIES);
        sUriMatcher.addURI(AUTHORITY, "CouncilWithCountry", COUNCIL_WITH_COUNTRY);

        // Entity codes start at 1 in the order getRegisteredEntities returns them, so the first
        // entity's list path gets 1 and its /5 path gets 101. getTable indexes the same
        // collection, so both must see the same order.
        int i = 1;
        for (Class<?> entity : CupboardFactory.cupboard().getRegisteredEntities()) {
            sUriMatcher.addURI(AUTHORITY, entity.getSimpleName(), i);
            sUriMatcher.addURI(AUTHORITY, entity.getSimpleName() + "/#", i + 100);
            i++;
        }




    }

    @Override
    // create helper instance
    public boolean onCreate() {
        // getInstance loads DbHelper, whose static block registers the entities, so setUriPatterns
        // runs after the registered list is filled.
        sDbHelper = DbHelper.getInstance(getContext().getApplicationContext());
        setUriPatterns();
        return true;
    }



    public static DbHelper getHelper(){
        return sDbHelper;
    }
    /**
     * Wraps the helper's readable database in a Cupboard compartment for typed queries, as used by
     * Council's getters.
     */
    public static DatabaseCompartment getReadableCompartment() {
        return CupboardFactory.cupboard().withDatabase(getHelper().getReadableDatabase());
    }

    public static DatabaseCompartment getWriteableCompartment() {
        return CupboardFactory.cupboard().withDatabase(getHelper().getWritableDatabase());
    }

    public static SQLiteDatabase write(){
        return sDbHelper.getWritableDatabase();
    }

    public static SQLiteDatabase read(){
        return sDbHelper.getReadableDatabase();
    }




    @Override
    public String getType(Uri uri) {
        TableTarget target = getTable(uri);
        // For example, Bin/3 gives
        // vnd.android.cursor.item/com.weltevel.binovation.data.contentprovider.Bin, and Bin alone
        // gives the dir form; a custom-query URI throws from getTable.
        return "vnd.android.cursor." + (target.single ? "item" : "dir") + "/" + AUTHORITY + "." + target.tableName;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // replace() inserts the row or overwrites one with the same key, so re-inserting synced
        // data updates it; the returned row id is appended to the request URI.
        long id = write().replace(getTable(uri).tableName, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {


        // Entity URIs are tried first. getTable throws IllegalArgumentException for any other
        // code; that exception is swallowed here, so control falls through to the custom queries.
        try {
            TableTarget target = getTable(uri);

            // For a /# URI, the caller's selection is discarded and replaced by the id taken from
            // the path.
            if (target.single) {
                selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                selection = "_ID = ?";
            }
            Cursor mCursor  = read().query(target.tableName, projection, selection, selectionArgs, null, null, sortOrder);

            // Lets the cursor observe this URI, so it sees changes announced for it.
            mCursor.setNotificationUri(getContext().getContentResolver(), uri);

            return mCursor;
        } catch (IllegalArgumentException e)
        {
        }
        // Custom queries pass selectionArgs straight through, so callers must supply them in the
        // order of the ? placeholders. sortOrder is pasted into ORDER BY as SQL text.
        switch (sUriMatcher.match(uri)) {
            // Arguments are the category id, then the bin id.
            case PRODUCTS_IN_CATEGORY_IN_BIN:
                Cursor productsCursor  = read().rawQuery(" " +
                        "SELECT DISTINCT Product.* FROM Product  " +
                        "INNER JOIN Category ON Category._id = Product.CategoryID " +
                        "INNER JOIN BinProduct ON BinProduct.ProductID = Product._id " +
                        "INNER JOIN Bin ON Bin._id = BinProduct.BinID " +
                        "WHERE Category._id = ? AND Bin._id = ? ORDER BY " + sortOrder, selectionArgs);

                productsCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return productsCursor;
            // Reminder._id is aliased to ReminderID because Bin.* brings its own _id. The query
            // has no placeholder, so selectionArgs must be null or empty, since Android rejects
            // extra bind arguments.
            case REMINDERS_WITH_BINS:
                Cursor remindersCursor = read().rawQuery(" " +
                        "SELECT DISTINCT Reminder._id AS ReminderID, Reminder.*, Bin.*  FROM Reminder  " +
                        "INNER JOIN Bin ON Bin._id = Reminder.BinID " +
                        "ORDER BY "+sortOrder, selectionArgs);

                remindersCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return remindersCursor;
            // Arguments are the product id, then the residency type; bins marked Both always
            // match.
            case BINS_IN_PRODUCT:
                Cursor binsCursor = read().rawQuery(" " +
                        "SELECT DISTINCT Bin.* FROM BinProduct  " +
                        "INNER JOIN Bin ON Bin._id = BinProduct.BinID " +
                        "WHERE BinProduct.ProductID = ? AND (Bin.ResidencyType = ? OR Bin.ResidencyType = \"Both\") " +
                        "ORDER BY "+sortOrder, selectionArgs);

                binsCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return binsCursor;
            // Arguments are the name pattern, the tags pattern and the residency type. No %
            // wildcard is added here, and sortOrder is ignored.
            case PRODUCT_SEARCH:
                Cursor searchCursor = read().rawQuery(
                                "SELECT DISTINCT Product.* FROM Product " +
                                " INNER JOIN BinProduct ON Product._id = BinProduct.ProductID "+
                                "INNER JOIN Bin ON Bin._id = BinProduct.BinID " +
                                " WHERE (Product.ProductName LIKE ? OR Product.SearchTags LIKE ?) " +
                                " AND (Bin.ResidencyType = ? OR Bin.ResidencyType = \"Both\") " +
                                "ORDER BY Product.ProductName ASC " ,
                        selectionArgs);
                searchCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return searchCursor;
            // Grouping by Country yields one Council row per country, with the country that has
            // the most councils first. There is no placeholder, so the arguments must be null or
            // empty.
            case COUNCIL_COUNTRIES:
                Cursor countriesCursor  = read().rawQuery(
                        "SELECT DISTINCT Council.* FROM Council " +
                        " GROUP BY Council.Country " +
                        " ORDER BY COUNT(Council.Country) DESC " ,selectionArgs);

                countriesCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return countriesCursor;
            // The argument is the country; GROUP BY CouncilName folds councils that share a name
            // into one row, listed alphabetically.
            case COUNCIL_WITH_COUNTRY:
                Cursor councilsCursor  = read().rawQuery(
                        "SELECT DISTINCT Council.* FROM Council " +
                        " WHERE Council.Country = ? " +
                        " GROUP BY Council.CouncilName " +
                        " ORDER BY Council.CouncilName ASC " ,selectionArgs);

                councilsCursor.setNotificationUri(getContext().getContentResolver(), uri);

                return councilsCursor;
        }

        // Reached only when the URI matches neither an entity nor a custom query.
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A /# URI replaces the caller's selection with the id from the path. A custom-query URI
        // throws IllegalArgumentException here, uncaught.
        TableTarget target = getTable(uri);
        if (target.single) {
            selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
            selection = "_ID = ?";
        }
        return write().update(getTable(uri).tableName, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Applies the same single-row id rule as update.
        if (getTable(uri).single) {
            selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
            selection = "_ID = ?";
        }
        return write().delete(getTable(uri).tableName, selection, selectionArgs);
    }




    /**
     * Turns a matched code back into an entity: any code above 100 means a single row, so 103
     * becomes 3 with single set to true. Codes outside 1 to the entity count throw
     * IllegalArgumentException; that includes NO_MATCH (-1) and the custom codes 994–999, which
     * drop to 894–899.
     */
    protected TableTarget getTable(Uri uri) {
        TableTarget target = new TableTarget();
        int type = sUriMatcher.match(uri);
        if (type > 100) {
            type -= 100;
            target.single = true;
        }

        Collection<Class<?>> entities = CupboardFactory.cupboard().getRegisteredEntities();
        if (type > 0 && type <= entities.size()) {
            // The index is the code minus one, because the codes start at 1.
            target.entity = (Class<?>) entities.toArray()[type - 1];
            target.tableName = target.entity.getSimpleName();
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return target;
    }

    /**
     * Result of getTable: the entity class, its simple name used as the table name, and whether
     * one row by id was addressed.
     */
    public class TableTarget {
        Class entity;
        String tableName;
        boolean single = false;
    }

    public static Uri getUriForTable(String tableName) {
        return  Uri.parse("content://" + AUTHORITY + "/" + tableName);
    }

    /**
     * Appends the row id so the URI matches the /# pattern.
     */
    public static Uri getUriForTable(String tableName, long id) {
        return  Uri.parse("content://" + AUTHORITY + "/" + tableName+ "/" + id);
    }
}
