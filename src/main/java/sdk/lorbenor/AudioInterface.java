/*
 * Callbacks reporting readiness, the download start and completion for a BLKMarker, loading
 * percentage, failure and a need for permissions.
 */
package sdk.lorbenor;

public interface AudioInterface {
  void onReady();
  void onDownloading(BLKMarker marker);
  void onFailure();
  void onNeedPermissions();
  void onCompleted(BLKMarker marker);
  void onLoadingPercent(int percentLoaded);
}
