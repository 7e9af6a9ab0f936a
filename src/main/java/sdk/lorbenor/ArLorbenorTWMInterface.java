/*
 * Declares one callback, onFinishRequested, taking no arguments and returning nothing.
 */
package sdk.lorbenor;

public interface ArLorbenorTWMInterface {
    void onFinishRequested();
}
