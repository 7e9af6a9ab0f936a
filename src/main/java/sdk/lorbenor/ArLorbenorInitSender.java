/*
 * Receives the collected device data, keeps its device info on the shared ArLorbenor instance and
 * posts the whole request as a JSON body to a fixed endpoint. ArLorbenorInitCallback gets this
 * object and reads its fields back, so the key, listener and statistics manager given here serve
 * the reply.
 */
package sdk.lorbenor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.models.InitRequest;
import sdk.lorbenor.models.InitializeInterface;

/**
 * Runs once device data is collected. It posts that data with the client key, and ArLorbenorInitCallback
 * handles the reply.
 */
public class ArLorbenorInitSender implements InitializeInterface {
    public final ArLorbenor arLorbenor;
    public final String clientKey;
    /**
     * May be null; both callback paths check it before use.
     */
    public final ArInitLorbenorInterface initListener;
    public final StatisticsManager statisticsManager;

    public ArLorbenorInitSender(ArLorbenor arLorbenor, String clientKey, ArInitLorbenorInterface initListener, StatisticsManager statisticsManager) {
        this.arLorbenor = arLorbenor;
        this.clientKey = clientKey;
        this.initListener = initListener;
        this.statisticsManager = statisticsManager;
    }

    @Override
    public void onInitialized(boolean z, InitRequest initRequest) {
        // Device info is stored before the request is sent, so it is kept whether or not the call
        // succeeds.
        ArLorbenor.instance.deviceInfo = initRequest.getDevice_info();
        ((Api) ApiCallBuilder.createCall(Api.class, XorStringDecoder.replace("mrsxz0$#z}!r}{}\u007ftd9{uunx2\u007fm/w3,", 2))).postInit(this.clientKey, (JsonObject) new JsonParser().parse(new Gson().toJson(initRequest))).enqueue(new ArLorbenorInitCallback(this));
    }
}
