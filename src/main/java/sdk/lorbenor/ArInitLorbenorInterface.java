/*
 * Callbacks reporting start-up success or error text, readiness, loading percentage and loading
 * failure.
 */
package sdk.lorbenor;

public interface  ArInitLorbenorInterface {
  void onStarted (boolean success, String error);

  void onReady ();

  void onLoadingPercent(int percent);

  void onLoadingError ();
}
