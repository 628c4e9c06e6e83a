/*
 * Sends a contact form for one council to the API and reports the outcome as events. Request keeps
 * the eight form values and passes them in order to sendContactForm. Listener posts
 * ContactFormSent on success, ApiError when the server sets Status false, and RequestError on a
 * transport failure; the last two wrap an empty ContactFormSent. Nothing is stored locally.
 */
package com.weltevel.binovation.network;

import android.content.Context;

import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.ContactFormSent;
import com.weltevel.binovation.events.RequestError;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

public class ContactSend {
    public static class Request extends BinovationRequest<Response> {
        private long mCouncilId;
        private String mName;
        private String mEmail;
        private String mPhone;
        private String mComments;
        private String mReason;
        private String mContactBinovationReason;
        private String mContactType;

        /**
         * The bin argument is sent as the ContactBinovationReason field and contactFormType as
         * ContactType. The other arguments go to fields with matching names.
         */
        public Request(long council, String name, String email, String phone, String comments, String reason, String bin, String contactFormType) {
            super(Response.class);

            this.mCouncilId = council;
            this.mName = name;
            this.mEmail = email;
            this.mPhone = phone;
            this.mComments = comments;
            this.mReason = reason;
            this.mContactBinovationReason = bin;
            this.mContactType = contactFormType;
        }

        @Override
        protected Response doRequest() {
            return getService().sendContactForm(mCouncilId, mName, mEmail, mPhone, mComments, mReason, mContactBinovationReason, mContactType);
        }
    }

    /**
     * Data is typed as ContactSend, but the listener never reads it; only Status, Error and
     * Message are used.
     */
    public static class Response extends BinovationClient.ItemResponse<ContactSend> {
    }

    public static final class Listener implements RequestListener<Response> {

        private Context mContext;

        public Listener(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EventBus.getDefault().post(
                    new RequestError<>(new ContactFormSent(), spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            if (!response.Status) {
                EventBus.getDefault().post(
                        new ApiError<>(new ContactFormSent(), response.Error, response.Message));
                return;
            }

            // Success carries no data: the event only signals that the server accepted the form.
            EventBus.getDefault().post(new ContactFormSent());
        }
    }
}
