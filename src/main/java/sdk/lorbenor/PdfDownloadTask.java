/*
 * Downloads a file through the shared async downloader and, when the download ends, opens pdfFile
 * in the owner's PDF view. The view pages vertically, allows double-tap zoom, starts on the first
 * page and skips annotation rendering. The owner's progress bar is hidden both when loading
 * completes and when it fails. On failure the error message also appears in a short toast.
 */
package sdk.lorbenor;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;

import sdk.lorbenor.ar.VideoPlayback.ArTextureException;
import sdk.lorbenor.lib.UtilFiles;

public class PdfDownloadTask extends UtilFiles.AsyncDownloader
{
    private final File pdfFile;
    private final ActionActivity owner;

    /**
     * url and downloadFile are passed unchanged to the downloader. pdfFile is the file later loaded
     * into the PDF view.
     */
    public PdfDownloadTask(ActionActivity target, Context context, String url, File downloadFile, File pdfFile)
    {
        super(context, url, downloadFile);

        owner = target;
        this.pdfFile = pdfFile;
    }

    @Override
    public void onDownloadFinished(Boolean result)
    {
        // The superclass handler runs first, and loading then starts whatever value result holds.
        super.onDownloadFinished(result);
        // pdfView and progressBar are read from the owner when each call runs, so the owner must
        // have set them up before the download ends.
        owner.pdfView.fromFile(pdfFile)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(new OnLoadCompleteListener()
                {
                    @Override
                    public void loadComplete(int nbPages)
                    {
                        try
                        {
                            owner.progressBar.setVisibility(View.GONE);
                        } catch (ArTextureException ex)
                        {
                        }
                    }
                })
                .onError(new OnErrorListener()
                {
                    @Override
                    public void onError(Throwable t)
                    {
                        // The error path hides the progress bar just as the success path does,
                        // then shows the throwable's message on the owner's activity.
                        owner.progressBar.setVisibility(View.GONE);
                        Toast.makeText(ActionActivity.getActivity(owner), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();
    }
}
