/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method returns a Call that the caller
 * runs synchronously or asynchronously. Relative paths resolve against the Retrofit base URL, and
 * JsonObject bodies are sent as JSON.
 */
package sdk.lorbenor.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import sdk.lorbenor.models.BarcodeFinder;
import sdk.lorbenor.models.Init;
import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Session;
import sdk.lorbenor.models.SoundCheck;
import sdk.lorbenor.models.Startup;

public interface Api {

    @POST("init")
    Call<Init> postInit(@Header("client-key") String clientKey, @Body JsonObject params);

    @FormUrlEncoded
    @POST("startup")
    Call<Startup> postStartup(@Field("aid") int aid);

    @POST("markerfinder")
    Call<Marker> postMarkerFinder(@Body JsonObject params);

    @POST("session")
    Call<Session> postSession(@Body JsonObject params);

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Sent as a POST despite the get prefix.
     */
    @POST("soundcheck")
    Call<SoundCheck> getSoundCheck(@Body JsonObject params);


    @POST("read")
    Call<BarcodeFinder> postBarcodeFinder(@Header("client-key") String clientKey,  @Body JsonObject params);
}
