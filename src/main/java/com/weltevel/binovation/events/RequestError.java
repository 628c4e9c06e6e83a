/*
 * Wraps the event whose network request failed and logs a Crashlytics line naming its class,
 * message and detail; the event must be non-null.
 */
package com.weltevel.binovation.events;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RequestError<T>
{
    private T mEvent;

    public RequestError( T event, String errorMessage, String errorDetail )
    {
        mEvent = event;

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        String eventName = event.getClass().getSimpleName();
        crashlytics.log( "Network request error occurred for " + eventName + ": " + errorMessage + " (" + errorDetail + ")" );
    }

    public T getEvent()
    {
        return mEvent;
    }
}
