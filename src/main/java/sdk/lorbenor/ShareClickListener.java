package sdk.lorbenor;

import android.view.View;

import java.util.ArrayList;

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
    int i;
    String str;
    ShareClickListener listener;
    String str2;
    if (Integer.parseInt("0") != 0) {
      i = 4;
      str = "0";
      listener = null;
      str2 = null;
    } else {
      str2 = this.activity.marker.getTarget().getN();
      i = 6;
      str = "13";
      listener = this;
    }
    int step;
    if (i != 0) {
      builder.append(LorbenorUtils.getTargetFolder(str2, ActionActivity.getActivity(listener.activity)).getAbsolutePath());
      str2 = "/";
      step = 0;
      str = "0";
    } else {
      step = i + 15;
    }
    ShareClickListener currentListener;
    ArrayList<String> images;
    if (Integer.parseInt(str) != 0) {
      step += 14;
      currentListener = null;
      images = null;
    } else {
      builder.append(str2);
      images = this.activity.action.getArg();
      step += 12;
      currentListener = this;
    }
    if (step != 0) {
      builder.append(images.get(currentListener.activity.pager.getCurrentItem()));
    }
    Utils.shareBitmap(builder.toString(), 30040, ActionActivity.getActivity(this.activity), null);
  }
}
