/*
 * Callback receiving a success flag and a result, such as a built link.
 */
package sdk.lorbenor.lib;

public interface ResultInterface {
    void onResult(boolean result, Object object);
}
