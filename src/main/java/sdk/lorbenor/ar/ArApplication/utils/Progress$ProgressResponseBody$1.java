package sdk.lorbenor.ar.ArApplication.utils;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class Progress$ProgressResponseBody$1 extends ForwardingSource
{
    public final Progress.ProgressResponseBody this$0;
    public long bytesRead = 0L;

    public Progress$ProgressResponseBody$1(final Progress.ProgressResponseBody this$0, final Source source) {
        super(source);
        this.this$0 = this$0;
    }

    @Override
    public long read(final Buffer sink, final long n) throws IOException {
        final long read = super.read(sink, n);
        // read returns -1 at end of stream. Adding 0 then keeps bytesRead equal to the bytes
        // actually delivered.
        this.bytesRead += read != -1L ? read : 0L;
        // Fires on every read, including the final one, where done is true.
        Progress.ProgressResponseBody.getListener(this$0).update(this.bytesRead, Progress.ProgressResponseBody.getResponseBody(this$0).contentLength(), read == -1L);
        long total = this.bytesRead;
        long contentLength = Progress.ProgressResponseBody.getResponseBody(this$0).contentLength();
        int comparison = total < contentLength ? -1 : total == contentLength ? 0 : 1;
        return read;
    }
}
