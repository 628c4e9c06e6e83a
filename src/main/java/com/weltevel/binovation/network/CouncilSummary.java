/*
 * Fetches council summaries and upserts each one into the Council table inside a transaction. The
 * Listener forwards transport failures as RequestError and server-reported failures as ApiError,
 * each wrapping a CouncilsFound. Once the rows are written, it posts a plain CouncilsFound.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.CouncilsFound;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class CouncilSummary {

    public static class Response extends BinovationClient.ListResponse<com.weltevel.binovation.data.Council> {}

    public static class Request extends BinovationRequest<Response> {

        public Request() {
            super(Response.class);
        }


        @Override
        protected Response doRequest() {
            // Calls the summary endpoint with a fixed argument of 0.
            return getService().councilSummary(0);
        }
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            // Posts a RequestError with the exception's simple class name and message; nothing is
            // written.
            EventBus.getDefault().post(new RequestError<CouncilsFound>(new CouncilsFound(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            // On Status false, the server's Error and Message are forwarded and nothing is stored.
            if (!response.Status) {
                EventBus.getDefault().post(new ApiError<CouncilsFound>(new CouncilsFound(), response.Error, response.Message));
                return;
            }

            Uri councilUri = ContentProvider.getUriForTable("Council");
            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);

            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            db.beginTransaction();

            // Every returned council is written. Unlike CouncilList, there is no Active or
            // DeletedFlag filter and no child table is touched.
            for (com.weltevel.binovation.data.Council council : response.Data) {

                    cupboard.put(councilUri, council);

            }

            // No notifyChange follows the commit, so completion is signalled only through the
            // CouncilsFound event.
            db.setTransactionSuccessful();
            db.endTransaction();

            EventBus.getDefault().post(new CouncilsFound());
        }
    }
}
