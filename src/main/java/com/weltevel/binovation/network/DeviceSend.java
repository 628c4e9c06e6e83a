/*
 * Registers this device with the service for a council and collection route, sending its push
 * token and the current local time. The Listener posts DeviceSent on success, or an ApiError or
 * RequestError wrapping a DeviceSent on failure. Nothing is stored locally.
 */
package com.weltevel.binovation.network;

import android.content.Context;

import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.DeviceSent;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeviceSend {


    public static class Response extends  BinovationClient.ItemResponse<DeviceSend> {}

    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        private String mDeviceIdentifier;

        private long mCollectionRouteId;

        private String mFirebaseDeviceIdentifier;

        /**
         * token is kept in mFirebaseDeviceIdentifier, which is the identifier doRequest sends.
         */
        public Request(long councilId, String token, long collectionRoute) {
            super(Response.class);
            mCouncilId = councilId;
            mDeviceIdentifier = "";
            mCollectionRouteId = collectionRoute;
            mFirebaseDeviceIdentifier = token;
        }

        @Override
        protected Response doRequest() {
            // The timestamp is taken when the request runs, not when it is built. It is formatted
            // as yyyy-MM-dd HH:mm:ss in the device's default time zone.
            String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
            // Sends the fixed strings "3.0" and "Android", and passes the token in both identifier
            // positions.
            return getService().sendDevice("3.0", mCouncilId, "Android", mFirebaseDeviceIdentifier,mFirebaseDeviceIdentifier, mCollectionRouteId, dateText);
        }
    }


    public static final class Listener implements RequestListener<DeviceSend.Response> {

        private Context mContext;

        public Listener(Context context ) {
            mContext = context;

        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            // Posts a RequestError with the exception's simple class name and message.
            EventBus.getDefault().post(new RequestError<DeviceSent>(new DeviceSent(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(DeviceSend.Response response) {
            // Status false becomes an ApiError carrying the server's Error and Message.
            if (!response.Status) {
                EventBus.getDefault().post(new ApiError<DeviceSent>(new DeviceSent(), response.Error, response.Message));
                return;
            }

            EventBus.getDefault().post(new DeviceSent());
        }
    }
}
