/*
 * Searches for addresses by postcode and house number within one council. Request sends the three
 * values to the addressSearch endpoint on a RoboSpice worker, and Listener turns the outcome into
 * an event. It posts RequestError on a transport failure, ApiError when the server sets Status
 * false, and otherwise AddressesFound carrying the matches. Nothing is stored locally.
 */
package com.weltevel.binovation.network;

import android.content.Context;

import com.weltevel.binovation.events.AddressesFound;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

public class AddressSearch {
    public static class Request extends BinovationRequest<Response> {
        private String mPostcode;
        private String mNumber;
        private long mCouncilId;

        public Request(String postcode, String number, long councilId) {
            super(AddressSearch.Response.class);

            this.mPostcode = postcode;
            this.mNumber = number;
            this.mCouncilId = councilId;
        }

        @Override
        protected Response doRequest() {
            return getService().addressSearch(mPostcode, mNumber, mCouncilId);
        }
    }

    /**
     * This list envelope's Data holds the matching addresses.
     */
    public static class Response extends BinovationClient.ListResponse<com.weltevel.binovation.data.Address> {
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(new RequestError<>(
                    new AddressesFound(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new AddressesFound(), response.Error, response.Message));
                return;
            }

            // The list is passed on exactly as received, so subscribers must handle a null or
            // empty result themselves.
            EventBus.getDefault().post(new AddressesFound(response.Data));
        }
    }
}
