/*
 * Handles the outcome of a permission request made for an ActionActivity. On a true result it
 * records the grant on the activity and its AR object, then sends the stored intent as a local
 * broadcast and finishes the activity. The permission listener is cleared whatever the result.
 */
package sdk.lorbenor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import sdk.lorbenor.lib.ResultInterface;

public class BroadcastOnResult implements ResultInterface
{
    private final Intent intent;
    private final ActionActivity owner;

    public BroadcastOnResult(ActionActivity target, Intent intent)
    {
        this.owner = target;
        this.intent = intent;
    }

    @Override
    public void onResult(boolean result, Object data)
    {
        if (result)
        {
            // The assignment marks the permission as granted and passes the same true to
            // setPermissionGranted.
            ActionActivity.setPermissionGranted(this.owner, ActionActivity.getArLorbenor(this.owner).permissionGranted = true);
            // sendBroadcast and finish run in one runnable on the UI thread, so the broadcast is
            // sent before the activity closes.
            this.owner.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    LocalBroadcastManager.getInstance(ActionActivity.getActivity(owner)).sendBroadcast(intent);
                    ActionActivity.getActivity(owner).finish();
                }
            });
        }
        // Reached for both true and false results, detaching the listener from the AR object.
        ActionActivity.getArLorbenor(owner).setPermissionListener(null);
    }

}
