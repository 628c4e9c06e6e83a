/*
 * Submits the enter-draw form, with name, email and phone, for a council and reports the outcome
 * on the EventBus. The Request holds the form values until the framework runs it. The Listener
 * then posts EnterDrawFormSent on success, or an error event wrapping one on failure. No local
 * data is written.
 */
package com.weltevel.binovation.network;

import android.content.Context;

import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.EnterDrawFormSent;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

public class EnterDrawSend {
    public static class Response extends BinovationClient.ItemResponse<EnterDrawSend> {

    }


    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        private String mName;
        private String mEmail;
        private String mPhone;


        /**
         * The values are passed unchanged to the service; no trimming or checking happens here.
         */
        public Request(long councilId, String Name, String Email, String Phone ) {
            super(Response.class);
            mCouncilId = councilId;
            mName = Name;
            mEmail = Email;
            mPhone = Phone;

        }

        @Override
        protected Response doRequest() {
            return getService().sendEnterDrawForm(mCouncilId, mName, mEmail, mPhone);
        }
    }


    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context ) {
            mContext = context;

        }

        @Override
        public void onRequestFailure(SpiceException arg) {
            // Posts a RequestError with the exception's simple class name and message.
            EventBus.getDefault().post(new RequestError<EnterDrawFormSent>(new EnterDrawFormSent(), arg.getClass().getSimpleName(), arg.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            // The server answered with Status false, and its Error and Message go out as an
            // ApiError.
            if (!response.Status) {
                EventBus.getDefault().post(new ApiError<EnterDrawFormSent>(new EnterDrawFormSent(), response.Error, response.Message));
                return;
            }

            EventBus.getDefault().post(new EnterDrawFormSent());
        }
    }
}
