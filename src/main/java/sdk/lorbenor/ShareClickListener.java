/*
 * Builds the path of the image on the pager's current page and passes it to Utils.shareBitmap,
 * with no permission check.
 */
package sdk.lorbenor;

import android.view.View;

import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.Utils;

/**
 * Shares the image currently shown in the pager of an {@link ActionActivity}.
 */
public class ShareClickListener implements View.OnClickListener {

  private final ActionActivity activity;

  public ShareClickListener(ActionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    StringBuilder builder = new StringBuilder();
    builder.append(LorbenorUtils.getTargetFolder(this.activity.marker.getTarget().getN(), this.activity).getAbsolutePath());
    builder.append("/");
    // The pager's current index selects the entry in the action's argument list, so pages and
    // arguments must stay in the same order.
    builder.append(this.activity.action.getArg().get(this.activity.pager.getCurrentItem()));
    Utils.shareBitmap(builder.toString(), 30040, this.activity, null);
  }
}
