package sdk.lorbenor.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The system property sdk.lorbenor.base_url, when set, is the base
 * URL of every service; otherwise the caller's URL is. Replies are handed on on the main thread.
 */
public class ApiCallBuilder {

    public static <T> T createCall(Class<T> service, String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("sdk.lorbenor.base_url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(service);
    }
}
