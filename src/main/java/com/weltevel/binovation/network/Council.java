/*
 * Fetches one council by id from the service and mirrors it into the local database. The request
 * framework runs a Request, and its Listener receives the Response. A transport failure or a
 * server-reported failure becomes an error event on the EventBus. A successful payload empties the
 * RecyclingCentre, ContactReason, ReportClassification, ContactBinovation and GameStatus tables,
 * writes the council row, and then refills those tables with that council's children.
 * CouncilUpdated is posted after the write, and the optional CouncilResult is told only after a
 * full successful write.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.weltevel.binovation.data.ContactBinovation;
import com.weltevel.binovation.data.ContactReason;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.GameStatus;
import com.weltevel.binovation.data.RecyclingCentre;
import com.weltevel.binovation.data.ReportClassification;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.CouncilUpdated;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.ProviderCompartment;

public class Council {

    private static String TAG ="NETWORK DOWNLOAD Council";

    /**
     * Wraps a single council in the item envelope; the listener reads its Status, Error, Message
     * and Data fields.
     */
    public static class Response extends BinovationClient.ItemResponse<com.weltevel.binovation.data.Council> {}

    /**
     * Lets a caller learn that the council was stored; Success is invoked as the last step of
     * onRequestSuccess, after the writes and notifications.
     */
    public interface CouncilResult {
        void Success();
        void error();
    }

    public static class Request extends BinovationRequest<Response> {
        /**
         * Id of the council to fetch, passed straight to the service call.
         */
        private long mCouncilId;

        public Request(long councilId) {
            super(Response.class);
            mCouncilId = councilId;
        }

        @Override
        protected Response doRequest() {
            // Runs the service call for this council; the framework hands the returned Response to
            // the Listener.
            return getService().council(mCouncilId);
        }
    }


    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        /**
         * May be null, and is checked before use.
         */
        private CouncilResult councilResult;

        public Listener(Context context,CouncilResult _councilResult) {
            mContext = context;
            councilResult = _councilResult;
        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            EventBus.getDefault().post(new RequestError<CouncilUpdated>(new CouncilUpdated(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            // Status false means the server answered but reported an error. It is forwarded as an
            // ApiError with the server's Error and Message, without touching the database.
            if (!response.Status) {
                EventBus.getDefault().post(new ApiError<CouncilUpdated>(new CouncilUpdated(), response.Error, response.Message));
                return;
            }

            // With no council in the payload, listeners are told the update finished and the
            // existing tables are left as they were.
            if (response.Data == null) {
                EventBus.getDefault().post(new CouncilUpdated());
                return;
            }


            Uri councilUri = ContentProvider.getUriForTable("Council");
            Uri recyclingCentreUri = ContentProvider.getUriForTable("RecyclingCentre");
            Uri contactReasonUri = ContentProvider.getUriForTable("ContactReason");
            Uri reportClassificationUri = ContentProvider.getUriForTable("ReportClassification");
            Uri contactBinovationUri = ContentProvider.getUriForTable("ContactBinovation");
            Uri gameStatusUri = ContentProvider.getUriForTable("GameStatus");
            ProviderCompartment cupboard = CupboardFactory.cupboard().withContext(mContext);
            // Writable database from the helper, used both for the clearing deletes and for the
            // transaction around the writes.
            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();

            // empty the child tables before inserting the new data
            try {
                // Every row of these child tables is removed, not only this council's, so after
                // the inserts they hold just this council's children. A failed delete is ignored
                // and the inserts still run.
                db.delete("ContactReason", null, null);
                db.delete("RecyclingCentre", null, null);
                db.delete("ReportClassification", null, null);
                db.delete("ContactBinovation", null, null);
                db.delete("GameStatus", null, null);
            }
            catch (SQLiteException e){

            }

            // The writes below sit between beginTransaction and endTransaction;
            // setTransactionSuccessful must come before endTransaction, or the transaction is
            // rolled back.
            db.beginTransaction();

            com.weltevel.binovation.data.Council council = response.Data;

            // The council row is written first, and each child below is tagged with council._id so
            // it links back to this council.
            CupboardFactory.cupboard().withContext(mContext).put(councilUri, council);


            // A response may leave out RecyclingCentres, GameStatus or ReportClassifications.
            if (council.RecyclingCentres != null) {
                for (RecyclingCentre centre : council.RecyclingCentres) {
                    centre.CouncilID = council._id;
                    cupboard.put(recyclingCentreUri, centre);
                }
            }

            if ((council.ContactSettings != null)) {

                // Each settings entry becomes one ContactReason with its key and value trimmed.
                // For example, an entry mapping " bulky " to " Bulky waste " is stored as key
                // "bulky" and name "Bulky waste".
                for (Map.Entry<String, String> setting : council.ContactSettings.entrySet()) {

                    ContactReason reason = new ContactReason();
                    reason.CouncilID = council._id;
                    reason.ReasonKey = setting.getKey().trim();
                    reason.ReasonName = setting.getValue().trim();
                    cupboard.put(contactReasonUri, reason);
                }
            }

            //Game Status
            if (council.GameStatus != null) {
                for (GameStatus status : council.GameStatus) {
                    status.CouncilID = council._id;
                    cupboard.put(gameStatusUri, status);
                }
            }


            if (council.ReportClassifications != null) {
                for (ReportClassification classification : council.ReportClassifications) {
                    classification.CouncilID = council._id;
                    cupboard.put(reportClassificationUri, classification);
                }
            }

            if(council.ContactBinovationOptions!=null) {


                for (ContactBinovation contactBinovation : council.ContactBinovationOptions) {

                    contactBinovation.CouncilID = council._id;
                    // Only options with Active equal to 1 are stored. Because the table was
                    // emptied above, inactive options vanish locally.
                    if(contactBinovation.Active==1) {
                        cupboard.put(contactBinovationUri,contactBinovation);

                    }
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            // Change notifications go only to the council, recycling centre, contact reason and
            // report classification URIs.
            mContext.getContentResolver().notifyChange(councilUri, null);
            mContext.getContentResolver().notifyChange(recyclingCentreUri, null);
            mContext.getContentResolver().notifyChange(contactReasonUri, null);
            mContext.getContentResolver().notifyChange(reportClassificationUri, null);
            EventBus.getDefault().post(new CouncilUpdated());

            // Runs after the event is posted, and only when a callback was given.
            if (councilResult != null) {
                councilResult.Success();
            }
        }
    }
}
