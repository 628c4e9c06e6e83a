/*
 * Downloads one council's bins, optionally only those changed since a given time, and saves them
 * through the content provider. Request calls the bins endpoint. Listener stores each Bin, plus
 * one BinProduct link row per product id, inside a single database transaction. It then notifies
 * observers of both tables and posts BinsUpdated. Failures post RequestError or ApiError instead,
 * each wrapping an empty BinsUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.Bin;
import com.weltevel.binovation.data.BinProduct;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.BinsUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class BinList {
    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        private String mChangedSince;

        public Request(long councilId, String changedSince) {
            super(BinList.Response.class);

            this.mCouncilId = councilId;
            this.mChangedSince = changedSince;
        }

        public Request(long councilId) {
            // Retrofit leaves a null changedSince out of the query, so this form asks for bins
            // with no change filter.
            this(councilId, null);
        }

        @Override
        protected Response doRequest() {
            return getService().bins(mCouncilId, mChangedSince);
        }
    }

    public static class Response extends BinovationClient.ListResponse<Bin> {
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(
                    new BinsUpdated(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new BinsUpdated(), response.Error, response.Message));
                return;
            }

            // With nothing to save, subscribers still get BinsUpdated, but no transaction is
            // opened and no change is notified.
            if (response.Data == null || response.Data.size() == 0) {
                EventBus.getDefault().post(new BinsUpdated());
                return;
            }

            // Get both Bin and BinProduct URIs so both can be notified after saving.
            Uri binsUri = ContentProvider.getUriForTable("Bin");
            Uri binProductUri = ContentProvider.getUriForTable("BinProduct");

            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);
            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            for (Bin bin : response.Data) {
                cupboard.put(binsUri, bin);

                // Each product id becomes its own BinProduct row linking bin._id to that product.
                // Null ids are skipped, so a list of three ids with one null adds two rows.
                for (Long productID : bin.ProductIDs) {
                    if (productID != null) {
                        BinProduct binProduct = new BinProduct();
                        binProduct.BinID = bin._id;
                        binProduct.ProductID = productID;
                        cupboard.put(binProductUri, binProduct);
                    }
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // The notifications come after endTransaction, once both tables have been written.
            mContext.getContentResolver().notifyChange(binsUri, null);
            mContext.getContentResolver().notifyChange(binProductUri, null);

            EventBus.getDefault().post(new BinsUpdated());
        }
    }

    private static final String TAG = "NETWORK DOWNLOAD BinList";
}
