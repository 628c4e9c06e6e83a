/*
 * Base for every API request: each subclass puts its single Retrofit call in doRequest, and
 * loadDataFromNetwork runs it on RoboSpice's worker.
 */
package com.weltevel.binovation.network;

import com.weltevel.binovation.events.DownloadFailed;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.greenrobot.event.EventBus;

public abstract class BinovationRequest<RESPONSE> extends RetrofitSpiceRequest<RESPONSE, BinovationInterface> {

    public BinovationRequest(Class<RESPONSE> responseType) {
        super(responseType, BinovationInterface.class);
    }

    abstract protected RESPONSE doRequest();

    @Override
    public RESPONSE loadDataFromNetwork() throws Exception {
        try {
            return doRequest();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            EventBus.getDefault().post(new DownloadFailed());
            // Rethrowing after recording the exception and posting DownloadFailed lets RoboSpice
            // still deliver the failure to the request's listener.
            throw e;
        }
    }
}
