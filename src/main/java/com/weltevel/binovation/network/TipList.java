/*
 * Fetches the tips for a council, optionally only those changed since a given value, and mirrors
 * them into the local content provider. The Listener handles three outcomes in order. A response
 * with Status false posts ApiError. A null or empty list posts TipsUpdated without touching
 * storage. Otherwise each tip is inserted, updated or deleted by its Active flag inside a database
 * transaction, observers of the tip URI are notified, and TipsUpdated is posted. A transport
 * failure posts RequestError.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Tip;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.events.TipsUpdated;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class TipList {

    public static class Response extends BinovationClient.ListResponse<Tip> {
    }

    public static class Request extends BinovationRequest<Response> {

        private long mCouncilId;
        /**
         * Null means no change filter, and it is forwarded to the service as null.
         */
        private String mChangedSince = null;

        public Request(long councilId) {
            // Delegates with a null filter, so the service is asked for all tips of the council.
            this(councilId, null);
        }

        public Request(long councilId, String changedSince) {
            super(Response.class);
            this.mCouncilId = councilId;
            this.mChangedSince = changedSince;
        }

        @Override
        protected Response doRequest() {
            return getService().tips(this.mCouncilId, this.mChangedSince);
        }
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(new TipsUpdated(),
                    spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            //Failure
            if ( !response.Status ) {
                EventBus.getDefault().post(new ApiError<>(new TipsUpdated(), response.Error, response.Message));
                return;
            }

            //No Data, or, no data found
            if ( response.Data == null || response.Data.size() == 0 ) {
                EventBus.getDefault().post(new TipsUpdated());
                return;
            }

            //Data Found
            Uri uri = ContentProvider.getUriForTable("Tip");
            // Rows are written through the content provider at uri, while the transaction below is
            // opened on the provider helper's writable database.
            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);
            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();

            //Set
            db.beginTransaction();
            {
                for (Tip tip : response.Data) {
                    // Only Active == 1 keeps a tip: put inserts or replaces it. Any other value,
                    // such as 0, deletes the matching local row.
                    if (tip.Active == 1) {
                        cupboard.put(uri, tip);
                    }

                    else {
                        cupboard.delete(uri, tip);
                    }
                }
            }
            // Marking success before endTransaction is what commits; endTransaction alone would
            // roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
            // One notifyChange after the whole batch, so observers re-query once rather than once
            // per tip.
            mContext.getContentResolver().notifyChange(uri, null);

            EventBus.getDefault().post(new TipsUpdated());
        }

    }
}
