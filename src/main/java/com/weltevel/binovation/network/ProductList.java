/*
 * Downloads products for a council, optionally limited to those changed since a given value, and
 * upserts them into the local Product table. On failure the Listener posts RequestError or
 * ApiError wrapping ProductsUpdated. On success it writes every product in one transaction, then
 * notifies observers of the Product URI and posts ProductsUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Product;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.ProductsUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class ProductList {

    private final static String TAG = "NETWORK DOWNLOAD ProductList";

    public static class Response extends BinovationClient.ListResponse<Product> {}

    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        /**
         * Passed through to the service unchanged; it is null when the request is built with the
         * one-argument constructor.
         */
        private String mChangedSince;

        public Request(long councilId, String changedSince) {
            super(Response.class);
            mCouncilId = councilId;
            mChangedSince = changedSince;
        }

        public Request(long councilId) {
            // Delegates with changedSince set to null.
            this(councilId, null);
        }

        @Override
        protected Response doRequest() {
            return getService().products(mCouncilId, mChangedSince);
        }
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            // Posts a RequestError with the exception's simple class name and message; no table is
            // changed.
            EventBus.getDefault().post(new RequestError<ProductsUpdated>(new ProductsUpdated(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                // Status false is forwarded as an ApiError carrying the server's Error and
                // Message.
                EventBus.getDefault().post(new ApiError<ProductsUpdated>(new ProductsUpdated(), response.Error, response.Message));
                return;
            }

            // An empty or missing list posts ProductsUpdated without opening a transaction or
            // notifying observers.
            if ((response.Data == null) || (response.Data.size() == 0)) {
                EventBus.getDefault().post(new ProductsUpdated());
                return;
            }

            Uri uri = ContentProvider.getUriForTable("Product");

            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);

            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            // Every product is upserted with no Active check. Unlike NewsList and NoticeList, no
            // local row is deleted here.
            for (Product product : response.Data) {
                cupboard.put(uri, product);
            }

            // Marking success before endTransaction commits the writes, and the notification
            // follows only after that commit.
            db.setTransactionSuccessful();
            db.endTransaction();

            mContext.getContentResolver().notifyChange(uri, null);

            EventBus.getDefault().post(new ProductsUpdated());
        }
    }
}
