/*
 * Handles the init reply posted by ArLorbenorInitSender. On success, the reply's fields are copied
 * into the shared init object and the client key used for the request is set on it. Storage is
 * then saved, markers are refreshed from the stored startup data, the listener hears success and
 * statistics start. Any other status becomes onFailure, with the error body as the message.
 * onFailure reports false and starts statistics only when a client secret is already stored.
 */
package sdk.lorbenor;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.Utils;
import sdk.lorbenor.models.Init;

public class ArLorbenorInitCallback implements Callback<Init> {
    public final ArLorbenorInitSender initSender;

    public ArLorbenorInitCallback(ArLorbenorInitSender initSender) {
        this.initSender = initSender;
    }

    @Override
    public void onResponse(Call<Init> call, Response<Init> response) {
        if (response.isSuccessful()) {
            Utils.copyProperties(response.body(), this.initSender.arLorbenor.init);
            // The key is set after the copy, so the key that was sent is the one kept and saved.
            this.initSender.arLorbenor.init.setClient_key(this.initSender.clientKey);
            ArLorbenor.getStorage(this.initSender.arLorbenor).update();
            ArLorbenor.updateMarkers(this.initSender.arLorbenor, this.initSender.arLorbenor.startup.getMarkers());
            if (this.initSender.initListener != null) {
                this.initSender.initListener.onStarted(true, null);
            }
            this.initSender.statisticsManager.start();
            return;
        }
        // Unauthorized: reset the stored init data
        if (response.code() == 401) {
            // A new Init is copied over the shared one to reset its fields before storage is
            // saved. onFailure starts statistics only if a client secret remains afterwards.
            Utils.copyProperties(new Init(), this.initSender.arLorbenor.init);
            ArLorbenor.getStorage(this.initSender.arLorbenor).update();
        }
        try {
            onFailure(call, new Throwable(response.errorBody().string()));
        } catch (IOException e) {
            // If the error body cannot be read, a fixed message takes its place so the listener
            // still hears the failure.
            onFailure(call, new Throwable(XorCharDecoder.getChars(6, "\u001f?2<4")));
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<Init> call, Throwable throwable) {
        if (this.initSender.initListener != null) {
            this.initSender.initListener.onStarted(false, throwable.getMessage());
        }
        // A failed init still starts statistics when an earlier init left a client secret.
        if (!Utils.isNullOrWhiteSpaces(this.initSender.arLorbenor.init.getClient_secret())) {
            this.initSender.statisticsManager.start();
        }
    }
}
