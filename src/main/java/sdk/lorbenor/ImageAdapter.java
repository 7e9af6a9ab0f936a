/*
 * Pager adapter that shows one zoomable PhotoView per name in imageUrls, with each image loaded
 * through Glide from the marker's target folder. Tapping any page flips toolbarVisible and
 * re-applies it to the host activity's toolbar, status bar view and fullscreen window flag. The
 * host ActionActivity's forceShowBars flag overrides a hide for one refresh and is cleared on
 * every refresh that shows the bars. The context must be an ActionActivity whose layout contains
 * the toolbar and statusBar views.
 */
package sdk.lorbenor;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.PlaybackFilterException;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Marker;

public class ImageAdapter extends PagerAdapter {
  private final View toolbar;
  private final View statusBar;
  private final ArrayList<String> imageUrls;
  private final Marker marker;
  public Context context;
  private ActionActivity activity;
  /**
   * Starts true, so the bars are shown when the adapter is created.
   */
  private boolean toolbarVisible = true;

  /**
   * A context that is not an ActionActivity fails the cast here; the closing updateBars call also
   * clears any pending forceShowBars.
   */
  public ImageAdapter(Context context, ArrayList<String> imageUrls, Marker marker) {
    this.context = context;
    this.activity = (ActionActivity) context;
    this.imageUrls = imageUrls;
    this.marker = marker;
    this.toolbar = this.activity.findViewById(R.id.toolbar);
    this.statusBar = this.activity.findViewById(R.id.statusBar);
    updateBars();
  }

  /**
   * Hides only when toolbarVisible is false and no force is pending. For example, with
   * toolbarVisible false and forceShowBars true, the bars are shown and the flag is reset, so the
   * next refresh hides them.
   */
  private void updateBars() {
    if (!this.toolbarVisible && !this.activity.forceShowBars) {
      this.statusBar.setVisibility(View.GONE);
      this.toolbar.setVisibility(View.GONE);
      // FLAG_FULLSCREEN hides the system status bar along with the app's own bar views.
      this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      return;
    }
    this.activity.forceShowBars = false;
    this.statusBar.setVisibility(View.VISIBLE);
    this.toolbar.setVisibility(View.VISIBLE);
    this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public void destroyItem(ViewGroup container, final int position, Object object) {
    try {
      container.removeView((PhotoView) object);
    } catch (PlaybackFilterException e) {
    }
  }

  @Override
  public int getCount() {
    try {
      return this.imageUrls.size();
    } catch (PlaybackFilterException e) {
      return 0;
    }
  }

  @Override
  public int getItemPosition(Object object) {
    try {
      return super.getItemPosition(object);
    } catch (PlaybackFilterException e) {
      return 0;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    PhotoView photoView = new PhotoView(this.context);
    StringBuilder builder = new StringBuilder();
    builder.append(LorbenorUtils.getTargetFolder(this.marker.getTarget().getN(), this.context).getAbsolutePath());
    builder.append("/");
    String imagePath = builder.append(this.imageUrls.get(position)).toString();
    photoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each tap flips the state and applies it at once through refreshBars.
        ImageAdapter.this.setToolbarVisible(!ImageAdapter.this.isToolbarVisible());
        ImageAdapter.this.refreshBars();
      }
    });
    DrawableTypeRequest<String> request = Glide.with(this.context).load(imagePath);
    float thumbnailSize = 0.0f;
    request.thumbnail(thumbnailSize).into(photoView);
    // The page view itself is returned as the key object, which isViewFromObject relies on.
    container.addView(photoView, 0);
    return photoView;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    boolean isSame;
    try {
      isSame = view == object;
    } catch (PlaybackFilterException e) {
      isSame = false;
    }
    return isSame;
  }

  public boolean isToolbarVisible() {
    return this.toolbarVisible;
  }

  /**
   * Stores the flag and returns it; the bars do not change until refreshBars runs.
   */
  public boolean setToolbarVisible(boolean visible) {
    try {
      this.toolbarVisible = visible;
      return visible;
    } catch (PlaybackFilterException e) {
      return false;
    }
  }

  public void refreshBars() {
    updateBars();
  }
}
