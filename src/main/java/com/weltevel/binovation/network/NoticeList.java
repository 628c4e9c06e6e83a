/*
 * Downloads notices for a council, optionally limited to those changed since a given value, and
 * syncs them into the local Notice table. On failure the Listener posts RequestError or ApiError
 * wrapping NoticeUpdated. On success it upserts active notices and deletes inactive ones in one
 * transaction, then notifies observers of the Notice URI and posts NoticeUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Notice;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.NoticeUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class NoticeList {

    private final static String TAG = "NETWORK DOWNLOAD NewsList";

    public static class Response extends BinovationClient.ListResponse<Notice> {}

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
            return getService().notices(mCouncilId, mChangedSince);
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
            EventBus.getDefault().post(new RequestError<NoticeUpdated>(new NoticeUpdated(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                // Status false is forwarded as an ApiError carrying the server's Error and
                // Message.
                EventBus.getDefault().post(new ApiError<NoticeUpdated>(new NoticeUpdated(), response.Error, response.Message));
                return;
            }

            // An empty or missing list posts NoticeUpdated without opening a transaction or
            // notifying observers.
            if ((response.Data == null) || (response.Data.size() == 0)) {
                EventBus.getDefault().post(new NoticeUpdated());
                return;
            }

            Uri uri = ContentProvider.getUriForTable("Notice");

            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);

            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            for (Notice notice : response.Data) {
                // Active 1 upserts the notice, and any other value deletes the local row with its
                // _id. So a notice sent with Active 0 disappears from the table.
                if (notice.Active == 1) {
                    cupboard.put(uri, notice);
                } else {
                    cupboard.delete(uri, notice);
                }
            }

            // Marking success before endTransaction commits all the upserts and deletes together.
            db.setTransactionSuccessful();
            db.endTransaction();

            mContext.getContentResolver().notifyChange(uri, null);

            EventBus.getDefault().post(new NoticeUpdated());
        }
    }
}
