/*
 * Downloads the full council list and stores the active, undeleted councils together with their
 * recycling centres and contact reasons. The Request calls the councils endpoint, and the Listener
 * turns failures into RequestError or ApiError events on the EventBus. For a non-empty successful
 * list, the Listener first empties the RecyclingCentre and ContactReason tables. It then writes
 * each kept council with its children, notifies observers of the three tables and posts
 * CouncilsUpdated.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.weltevel.binovation.data.ContactReason;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.RecyclingCentre;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.CouncilsUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class CouncilList {

    private static String TAG = "NETWORK DOWNLOAD CouncilList";

    /**
     * List envelope of councils; the listener reads Status, Error, Message and the Data list.
     */
    public static class Response extends BinovationClient.ListResponse<com.weltevel.binovation.data.Council> {}

    public static class Request extends BinovationRequest<Response> {

        public Request() {
            super(Response.class);
        }

        @Override
        protected Response doRequest() {
            // Takes no parameters, so the whole council list is requested each time.
            return getService().councils();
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
            EventBus.getDefault().post(new RequestError<CouncilsUpdated>(new CouncilsUpdated(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            // Status false is forwarded as an ApiError with the server's Error and Message, before
            // any table is touched.
            if (!response.Status) {
                EventBus.getDefault().post(new ApiError<CouncilsUpdated>(new CouncilsUpdated(), response.Error, response.Message));
                return;
            }

            // A null or empty list ends early with CouncilsUpdated, so the existing tables are
            // kept rather than emptied.
            if ((response.Data == null) || (response.Data.size() == 0)) {
                EventBus.getDefault().post(new CouncilsUpdated());
                return;
            }

            Uri councilUri = ContentProvider.getUriForTable("Council");
            Uri recyclingCentreUri = ContentProvider.getUriForTable("RecyclingCentre");
            Uri contactReasonUri = ContentProvider.getUriForTable("ContactReason");
            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);

            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();

            // empty the child tables before inserting the new data
            try {
                // These child tables are cleared for every council before the loop, so the
                // children of councils skipped below are gone afterwards. A failed delete is
                // ignored.
                db.delete("ContactReason", null, null);
                db.delete("RecyclingCentre", null, null);
            }
            catch (SQLiteException e){

            }

            db.beginTransaction();

            for (com.weltevel.binovation.data.Council council : response.Data) {
                // Keeps only councils with Active 1 and DeletedFlag 0. For example, a council with
                // Active 1 and DeletedFlag 1 gets no writes, and its existing Council row, which
                // is never deleted here, stays as it was.
                if ((council.Active == 1) && (council.DeletedFlag == 0)) {
                    cupboard.put(councilUri, council);



                    // Each centre is tagged with the council's _id so it links back to that
                    // council.
                    for (RecyclingCentre centre : council.RecyclingCentres) {
                        centre.CouncilID = council._id;
                        cupboard.put(recyclingCentreUri, centre);
                    }

                    if ((council.ContactSettings != null)) {

                        // Each contact setting becomes a ContactReason whose key and name are the
                        // trimmed map key and value.
                        for (Map.Entry<String, String> setting : council.ContactSettings.entrySet()) {

                            ContactReason reason = new ContactReason();
                            reason.CouncilID = council._id;
                            reason.ReasonKey = setting.getKey().trim();
                            reason.ReasonName = setting.getValue().trim();
                            cupboard.put(contactReasonUri, reason);
                        }
                    }

                }
            }

            // Marking success before endTransaction commits the work; the notifications and the
            // event follow only after the commit.
            db.setTransactionSuccessful();
            db.endTransaction();

            mContext.getContentResolver().notifyChange(councilUri, null);
            mContext.getContentResolver().notifyChange(recyclingCentreUri, null);
            mContext.getContentResolver().notifyChange(contactReasonUri, null);

            EventBus.getDefault().post(new CouncilsUpdated());
        }
    }
}
