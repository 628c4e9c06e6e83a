/*
 * Downloads news items for a council, optionally only those changed since a given value, and syncs
 * them into the local News table. On failure the Listener posts RequestError or ApiError wrapping
 * NewsUpdated. On success it upserts active items and deletes inactive ones in one transaction,
 * then notifies observers of the News URI and posts NewsUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.News;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.NewsUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class NewsList {

    private final static String TAG = "NETWORK DOWNLOAD NewsList";

    public static class Response extends BinovationClient.ListResponse<News> {}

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
            return getService().news(mCouncilId, mChangedSince);
        }
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            EventBus.getDefault().post(new RequestError<NewsUpdated>(new NewsUpdated(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                // Status false is forwarded as an ApiError, and the News table is left unchanged.
                EventBus.getDefault().post(new ApiError<NewsUpdated>(new NewsUpdated(), response.Error, response.Message));
                return;
            }

            // An empty or missing list posts NewsUpdated without opening a transaction or
            // notifying observers.
            if ((response.Data == null) || (response.Data.size() == 0)) {
                EventBus.getDefault().post(new NewsUpdated());
                return;
            }

            Uri uri = ContentProvider.getUriForTable("News");

            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);

            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            for (News news : response.Data) {
                // Active 1 upserts the item, and any other value deletes the local row with that
                // item's _id. So an item sent with Active 0 is removed rather than kept.
                if (news.Active == 1) {
                    cupboard.put(uri, news);
                } else {
                    cupboard.delete(uri, news);
                }
            }

            // The success mark must come before endTransaction for the writes to commit.
            db.setTransactionSuccessful();
            db.endTransaction();

            mContext.getContentResolver().notifyChange(uri, null);

            EventBus.getDefault().post(new NewsUpdated());
        }
    }
}
