/*
 * Builds a new Retrofit instance on each call, whose OkHttp client puts the saved authorization
 * value on every outgoing request and whose Gson converter maps the JSON bodies.
 */
package org.valbelor.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.constants.Constants;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiClientInterface. The base URL is the string resource base_url.
 */
public class ApiClient {

    /**
     * Each call builds a fresh client and Retrofit; callers create their ApiClientInterface from
     * the returned instance.
     */
    public static Retrofit getApiClient(Context context) {
        // The application context is kept, so the interceptor does not hold on to an activity.
        final SaveData saveData = new SaveData(context.getApplicationContext());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Read on every request, because TokenRefreshService replaces the key
                        // while the app runs.
                        Request request = chain.request().newBuilder()
                                .header(Constants.KEY_AUTHORIZATION, saveData.getString(Constants.HEADER_AUTHORIZATION))
                                .build();
                        // header() above replaces any value of that name already on the request
                        // instead of adding a second one.
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
