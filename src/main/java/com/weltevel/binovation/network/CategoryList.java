/*
 * Downloads categories, optionally only those changed since a given time, and saves them through
 * the content provider. Request calls the categories endpoint. Listener writes every returned
 * Category inside one database transaction, notifies observers of the Category table and posts
 * CategoriesUpdated. A transport failure posts RequestError and a Status of false posts ApiError,
 * each wrapping an empty CategoriesUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.Category;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.CategoriesUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class CategoryList {
    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        private String mChangedSince;

        public Request(long councilId, String changedSince) {
            super(CategoryList.Response.class);

            this.mCouncilId = councilId;
            this.mChangedSince = changedSince;
        }

        public Request(long councilId) {
            this(councilId, null);
        }

        @Override
        protected Response doRequest() {
            // The council id is passed in the endpoint's CategoryID query slot, and a null
            // changedSince is left out of the URL.
            return getService().categories(mCouncilId, mChangedSince);
        }
    }

    public static class Response extends BinovationClient.ListResponse<Category> {
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(
                    new CategoriesUpdated(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new CategoriesUpdated(), response.Error, response.Message));
                return;
            }

            // With no rows, the database is never touched, but CategoriesUpdated is still posted
            // so subscribers hear that the request has finished.
            if (response.Data == null || response.Data.size() == 0) {
                EventBus.getDefault().post(new CategoriesUpdated());
                return;
            }

            Uri categoryUri = ContentProvider.getUriForTable("Category");

            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);
            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            for (Category category : response.Data) {
                cupboard.put(categoryUri, category);
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // A single change notification covers the whole batch and is sent after
            // endTransaction.
            mContext.getContentResolver().notifyChange(categoryUri, null);

            EventBus.getDefault().post(new CategoriesUpdated());
        }
    }

    private static String TAG = "NETWORK DOWNLOAD CategoryList";
}
