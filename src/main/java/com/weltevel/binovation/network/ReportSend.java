/*
 * Builds a report submission, sends it through the service, and turns the outcome into event-bus
 * events. The Request gathers every field in its constructor, and any photo is prepared there too:
 * the image is resampled, its orientation is corrected, it is compressed and Base64-encoded. That
 * image work runs on whatever thread builds the Request, not in doRequest. doRequest then hands
 * the stored fields to sendReportForm. The Listener posts RequestError when the transport fails,
 * ApiError when the server answers with Status false, and otherwise a plain ReportSent.
 */
package com.weltevel.binovation.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.ReportSent;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.helpers.ImageUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

public class ReportSend {

    public static class Response extends BinovationClient.ItemResponse<ReportSend> {
    }

    public static class Request extends BinovationRequest<Response> {

        private String mImage;
        private long mCouncilId;
        private String mLocation;
        private String mEmail;
        private String mNote;
        private String mReason;
        private String mDeviceID;

        public Request(long councilId, String location, String email, String note,
                       String reason, String imagePath, String deviceID) {
            super(Response.class);
            this.mCouncilId = councilId;
            this.mLocation = location;
            this.mEmail = email;
            this.mNote = note;
            this.mReason = reason;
            this.mDeviceID = deviceID;
            // With no image path, mImage stays null and is passed to sendReportForm as null.
            if (imagePath != null) {
                Bitmap bitmap = ImageUtils.resampleImage(imagePath);
                bitmap = ImageUtils.correctOrientation(bitmap, imagePath);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality on the resampled bitmap. Base64.DEFAULT
                // wraps the encoded text with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                this.mImage = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            }
        }

        @Override
        protected Response doRequest() {
            // The arguments are passed by position, so this order must match the parameters of
            // sendReportForm.
            return getService().sendReportForm(this.mCouncilId, this.mLocation, this.mEmail,
                    this.mNote, this.mReason, this.mImage, this.mDeviceID);
        }
    }

    public static final class Listener implements RequestListener<ReportSend.Response> {

        private Context mContext;

        public Listener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The ReportSent instance tags which operation failed, alongside the exception's
            // simple class name and its message.
            EventBus.getDefault().post(new RequestError<>(new ReportSent(),
                    spiceException.getClass().getSimpleName(), spiceException.getMessage()));
        }

        @Override
        public void onRequestSuccess(Response response) {
            //Failure
            if ( !response.Status ) {
                // The return keeps a rejected report from also posting the success event below.
                EventBus.getDefault().post(new ApiError<>(new ReportSent(), response.Error, response.Message));
                return;
            }

            //Success
            EventBus.getDefault().post(new ReportSent());
        }

    }
}
