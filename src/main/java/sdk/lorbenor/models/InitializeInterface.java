package sdk.lorbenor.models;

/**
 * Told once the device data for the init request is collected.
 */
public interface InitializeInterface {
    void onInitialized(boolean success, InitRequest initRequest);
}
