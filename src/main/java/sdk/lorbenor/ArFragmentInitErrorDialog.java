/*
 * Shows a non-cancelable initialization error dialog for an ArFragment, replacing any error dialog
 * already on screen. Its only button closes the SDK session with the init error text. fragment and
 * message must be set before run is called.
 */
package sdk.lorbenor;

import android.app.AlertDialog;
import android.content.DialogInterface;

import sdk.lorbenor.ar.VideoPlayback.ArSurfaceException;
import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class ArFragmentInitErrorDialog implements Runnable {
    public ArFragment fragment;
    public String message;

    @Override
    public void run() {
        // Dismissing the previous dialog first keeps only one error dialog on screen.
        if (ArFragment.getErrorDialog(this.fragment) != null) {
            ArFragment.getErrorDialog(this.fragment).dismiss();
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this.fragment.activity);
        builder.setMessage(this.message)
                .setTitle(this.fragment.getString(R.string.INIT_ERROR))
                .setCancelable(false)
                .setIcon(0)
                .setPositiveButton(XorStringDecoder.replace("", 5),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // An ArSurfaceException from closing is ignored; the dialog is
                                // still dismissed by the button click.
                                try {
                                    ArFragment.getArLorbenor(fragment).closeWithError(fragment.getString(R.string.INIT_ERROR));
                                } catch (ArSurfaceException e) {
                                }
                            }
                        });
        // Stored on the fragment so that a later run can find and dismiss it.
        ArFragment.setErrorDialog(this.fragment, builder.create());
        ArFragment.getErrorDialog(this.fragment).show();
    }
}
