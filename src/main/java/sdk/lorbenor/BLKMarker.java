/*
 * Holds a marker's id, title, preview image name, share texture name and first-reading date,
 * copied from a Marker model's target. Both share methods build the texture's path as the marker's
 * target folder plus "/" plus the texture name, set the sharing flags on the ArLorbenor singleton,
 * and pass the path to Utils.shareBitmap. The Fragment variant shares only when storage write
 * permission is held. Without it, on API 23 and above, it requests the permission and sets
 * storagePermissionRequested instead of sharing.
 */
package sdk.lorbenor;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.Date;

import sdk.lorbenor.ar.VideoPlayback.PlaybackQueueException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.Utils;
import sdk.lorbenor.models.Marker;

public class BLKMarker {
  // Set when sharing from a fragment had to ask for the storage permission first.
  public static boolean storagePermissionRequested;
  private String markerId;
  private String title;
  private String previewImage;
  private String texture;
  private Date date;

  public BLKMarker() {
  }

  /**
   * With a null target, id, title, preview and texture all stay null and only the date is filled.
   * The texture is set only when sharing is enabled on the target; it uses condivisione_img unless
   * that is null or whitespace, so a blank " " falls back to getTx().
   */
  public BLKMarker(Marker marker) {
    if (marker.getTarget() != null) {
      this.markerId = marker.getTarget().getN();
      this.title = marker.getTarget().getMt();
      this.previewImage = marker.getTarget().getIpre();
      if (marker.getTarget().isCondivisione()) {
        this.texture = Utils.isNullOrWhiteSpaces(marker.getTarget().getCondivisione_img()) ? marker.getTarget().getTx() : marker.getTarget().getCondivisione_img();
      }
    }
    // The first-reading value is read as milliseconds since the epoch, so 0 gives the epoch
    // itself.
    this.date = new Date(marker.getFirstReadingDate());
  }

  public Date getDate() {
    return this.date;
  }

  public String getMarkerId() {
    return this.markerId;
  }

  public String getPreviewImage() {
    return this.previewImage;
  }

  public String getTexture() {
    return this.texture;
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * False for any marker built from a null target or a target with sharing disabled, because the
   * texture is never set for them.
   */
  public boolean isSharable() {
    return !Utils.isNullOrWhiteSpaces(this.texture);
  }

  public void setDate(Date date) {
    try {
      this.date = date;
    } catch (PlaybackQueueException e) {
    }
  }

  public void setMarkerId(String markerId) {
    try {
      this.markerId = markerId;
    } catch (PlaybackQueueException e) {
    }
  }

  public void setPreviewImage(String previewImage) {
    try {
      this.previewImage = previewImage;
    } catch (PlaybackQueueException e) {
    }
  }

  public void setTexture(String texture) {
    try {
      this.texture = texture;
    } catch (PlaybackQueueException e) {
    }
  }

  public void setTitle(String title) {
    try {
      this.title = title;
    } catch (PlaybackQueueException e) {
    }
  }

  /**
   * Shares directly, with no permission check, using the Activity both to locate the target folder
   * and to run the share.
   */
  public void share(Activity activity) {
    ArLorbenor instance = ArLorbenor.getInstance();
    if (Integer.parseInt("0") == 0) {
      // The flags live on the shared ArLorbenor instance, so other code reading isSharing or
      // shareLaunched sees this share.
      instance.isSharing = true;
      ArLorbenor.getInstance().shareLaunched = true;
    }
    StringBuilder builder = new StringBuilder();
    File targetFolder = LorbenorUtils.getTargetFolder(this.markerId, activity);
    String name;
    if (Integer.parseInt("0") != 0) {
      name = null;
    } else {
      builder.append(targetFolder.getAbsolutePath());
      builder.append("/");
      name = this.texture;
    }
    // No preparing interface is passed, because no ArFragment is involved in this variant.
    Utils.shareBitmap(builder.append(name).toString(), 30040, activity, null);
  }

  public void share(Fragment fragment) {
    boolean isArFragment = fragment instanceof ArFragment;
    BLKMarker marker = null;
    // A preparing interface is passed to shareBitmap only when the caller is an ArFragment; for
    // any other fragment it is null.
    ArFragment.PreparingInterface preparingInterface = isArFragment ? ((ArFragment) fragment).getPreparingInterface() : null;
    ArLorbenor instance = ArLorbenor.getInstance();
    String state = "0";
    int step;
    if (Integer.parseInt("0") != 0) {
      step = 7;
    } else {
      instance.isSharing = true;
      ArLorbenor.getInstance().shareLaunched = true;
      step = 12;
      state = "0";
    }
    FragmentActivity activity;
    StringBuilder builder;
    String id;
    if (step != 0) {
      builder = new StringBuilder();
      id = this.markerId;
      activity = fragment.getActivity();
      state = "0";
    } else {
      id = null;
      activity = null;
      builder = null;
    }
    if (Integer.parseInt(state) == 0) {
      builder.append(LorbenorUtils.getTargetFolder(id, activity).getAbsolutePath());
      builder.append("/");
      marker = this;
    }

    String path = builder.append(marker.texture).toString();

    // The permission is checked against the fragment's current activity; when it is held, the
    // share happens immediately.
    if (Utils.hasWriteStoragePermission(fragment.getActivity())) {
      Utils.shareBitmap(path, 30040, fragment.getActivity(), preparingInterface);
    } else if (Build.VERSION.SDK_INT >= 23) {
      storagePermissionRequested = true;
      // The result arrives in the fragment's onRequestPermissionsResult under request code 30040;
      // this method does not retry the share itself.
      fragment.requestPermissions(new String[]{XorCharDecoder.getChars(4, "")}, 30040);
    }
  }
}
