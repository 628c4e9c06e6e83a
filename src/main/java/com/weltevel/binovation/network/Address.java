/*
 * Loads one collection address by id from the API and turns the reply into app state. Request
 * calls the address endpoint on a RoboSpice worker, and the result goes to one of two listeners.
 * Listener only posts AddressFound with the address. SaveListener stores the address and its
 * collection routes locally and creates an automatic reminder for each route that has none. Both
 * listeners post RequestError on a transport failure and ApiError when the server sets Status
 * false.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltevel.binovation.data.CollectionRoute;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Reminder;
import com.weltevel.binovation.events.AddressFound;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.GregorianCalendar;

import nl.qbusict.cupboard.DatabaseCompartment;

import org.apache.commons.lang3.StringUtils;

public class Address {
    public static class Request extends BinovationRequest<Response> {
        private long mCollectionAddressId;

        public Request(long collectionAddressId) {
            super(Response.class);

            this.mCollectionAddressId = collectionAddressId;
        }

        @Override
        protected Response doRequest() {
            return getService().address(mCollectionAddressId);
        }
    }

    /**
     * This single-object envelope's Data holds the address together with its CollectionRoutes.
     */
    public static class Response extends BinovationClient.ItemResponse<com.weltevel.binovation.data.Address> {
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(
                    new AddressFound(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            // A Status of false means the server answered but refused. The empty AddressFound
            // inside ApiError tells subscribers which request failed, and Error and Message keep
            // the envelope's defaults when the JSON leaves them out.
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new AddressFound(), response.Error, response.Message));
                return;
            }

            EventBus.getDefault().post(new AddressFound(response.Data));
        }
    }

    public static final class SaveListener implements RequestListener<Response> {
        private Context mContext;

        public SaveListener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(
                    new AddressFound(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new AddressFound(), response.Error, response.Message));
                return;
            }

            DatabaseCompartment cupboard = ContentProvider.getWriteableCompartment();
            SQLiteDatabase db = ContentProvider.getHelper().getWritableDatabase();
            // Every write below shares one transaction on the helper's writable database. The
            // address, its routes and any new reminders are committed together only when
            // setTransactionSuccessful runs before endTransaction.
            db.beginTransaction();

            cupboard.put(response.Data);

            GregorianCalendar calendar = new GregorianCalendar();
            for (CollectionRoute collectionRoute : response.Data.CollectionRoutes) {
                // Dates is flattened into AllDates before the route is stored, so three dates
                // become one text value with two commas.
                collectionRoute.AllDates = StringUtils.join(collectionRoute.Dates, ",");
                cupboard.put(collectionRoute);

                // check for existing reminders before making new
                Cursor remindersCursor = cupboard.query(Reminder.class).withSelection("CollectionRouteID = " + collectionRoute._id + " AND Frequency = 'Automatic' AND BinID = " + collectionRoute.BinID).getCursor();
                // Only the count is needed, so the cursor is closed at once. A count of zero means
                // this route and bin have no automatic reminder yet, which stops repeated saves
                // from adding duplicates.
                int numRows = remindersCursor.getCount();
                remindersCursor.close();

                if (numRows == 0) {
                    Reminder newAutomaticReminder = new Reminder();
                    newAutomaticReminder.CollectionRouteID = collectionRoute._id;
                    newAutomaticReminder.Frequency = "Automatic";
                    newAutomaticReminder.BinID = collectionRoute.BinID;

                    String[] date = collectionRoute.NextCollection.split("-");
                    // NextCollection is read as year-month-day. Calendar months start at zero, so
                    // a month part of 03 becomes 2, and the time is set to 00:00:00.
                    calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]), 0, 0, 0);
                    newAutomaticReminder.CollectionRouteDate = calendar.getTime();
                    // Going back five hours from midnight puts the reminder at 19:00 on the day
                    // before collection. OffsetSeconds records the same shift, since 5 × 3600 =
                    // 18000.
                    calendar.add(GregorianCalendar.HOUR_OF_DAY, -5);
                    newAutomaticReminder.ReminderDate = calendar.getTime();
                    newAutomaticReminder.OffsetSeconds = -18000;

                    cupboard.put(newAutomaticReminder);

                    // Asks the stored reminder to set its notification alarm, passing the
                    // application context.
                    newAutomaticReminder.setNotificationAlarm(mContext.getApplicationContext());
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
