/*
 * Listener with one callback, registered on ArLorbenor through setActionListener.
 */
package sdk.lorbenor;

public interface ArLorbenorActionInterface {
    void onFinishRequested();
}
