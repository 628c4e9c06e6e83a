/*
 * Configures the RoboSpice service that runs every Binovation request through Retrofit. One Gson
 * converter, built in the constructor, handles both response parsing and the cache persister.
 * onCreate registers BinovationInterface, getServerUrl supplies the base URL from a string
 * resource, and an interceptor adds the same headers to each call. The nested ListResponse and
 * ItemResponse classes are the envelopes that each endpoint's Response extends.
 */
package com.weltevel.binovation.network;

import android.app.Application;
import android.util.Base64;

import com.weltevel.binovation.R;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.lang.reflect.Modifier;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class BinovationClient extends RetrofitGsonSpiceService {
    /**
     * Because it is static, the URL is read from resources once and then shared by all instances.
     */
    private static String sApiUrl;
    private String credentials = ":";
    private String basic = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

    private Converter mConverter;

    public BinovationClient() {
        GsonBuilder builder = new GsonBuilder();
        // This replaces Gson's default exclusions, leaving out only static fields. As a result,
        // transient fields are parsed and cached while static ones never are.
        builder.excludeFieldsWithModifiers(Modifier.STATIC);
        mConverter = new GsonConverter(builder.create());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(BinovationInterface.class);
    }

    @Override
    protected String getServerUrl() {
        if (sApiUrl == null) {
            sApiUrl = getString(R.string.api_url);
        }

        return sApiUrl;
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new RetrofitObjectPersisterFactory(application, mConverter, getCacheFolder()));
        return cacheManager;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();

        builder.setConverter(mConverter);
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Every call carries the Basic Authorization header, computed once per instance,
                // and asks for JSON.
                request.addHeader("Authorization", basic);
                request.addHeader("Accept", "application/json");
            }
        });

        return builder;
    }

    public static abstract class ListResponse<T> {
        boolean Status;
        /**
         * These defaults remain when the JSON omits the keys, so an ApiError built from them still
         * has text.
         */
        String Message = "No message";
        String Error = "Unspecified error";
        List<T> Data;
    }

    public static abstract class ItemResponse<T> {
        boolean Status;
        String Message = "No message";
        String Error = "Unspecified error";
        T Data;
    }
}
