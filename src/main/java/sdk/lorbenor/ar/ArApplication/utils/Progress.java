package sdk.lorbenor.ar.ArApplication.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSeekException;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;

public final class Progress
{
    interface ProgressListener
    {
        void update(long bytesRead, long contentLength, boolean done);
    }

    public void run(final String url) throws Exception {
        final Request request = new Request.Builder().url(url)
                .build();

        final Progress.ProgressListener progressListener = new Progress.ProgressListener() {
            @Override
            public void update(final long bytesRead, final long contentLength, final boolean done) {
                System.out.println(bytesRead);
                System.out.println(contentLength);
                System.out.println(done);
                if (contentLength > 0L) {
                    System.out.format(XorStringDecoder.replace("\"l,/+hb`j\u001a", 4), bytesRead * 100L / contentLength);
                }
            }
        };
        final Response response = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(final Chain chain) throws IOException {
                try {
                    final Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
                }catch (PlaybackSeekException ex){
                    return null;
                }
            }
        }).build().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                String message = XorCharDecoder.getChars(2, "\u0003'972pkoket$5)%3");
                throw new IOException(message + response);
            }
            System.out.println(response.body().string());
        }
        finally {
            if (response != null) {
                response.close();
            }
        }
    }
    static class ProgressResponseBody extends ResponseBody {
        private BufferedSource cachedSource;
        private final ProgressListener listener;
        private final ResponseBody responseBody;

        public ProgressResponseBody(final ResponseBody responseBody, final ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        public static ResponseBody getResponseBody(ProgressResponseBody body) {
            return body.responseBody;
        }

        public static ProgressListener getListener(ProgressResponseBody body) {
            return body.listener;
        }

        @Override
        public long contentLength() {
            try {
                return this.responseBody.contentLength();
            }catch (PlaybackSeekException ex){
                return 0;
            }
        }

        @Override
        public MediaType contentType() {
            try {
                return this.responseBody.contentType();
            }catch (PlaybackSeekException ex){
                return null;
            }
        }

        @Override
        public BufferedSource source() {
            if (this.cachedSource == null) {
                this.cachedSource = Okio.buffer(this.wrapSource(this.responseBody.source()));
            }
            return this.cachedSource;
        }

        private Source wrapSource(Source source) {
            try {
                return new ProgressSource(this, source);
            }catch (PlaybackSeekException ex){
                return null;
            }
        }
    }

    /** The body's source that tells the body's listener of each read. */
    static class ProgressSource extends ForwardingSource
    {
        public final ProgressResponseBody body;
        public long bytesRead = 0L;

        public ProgressSource(final ProgressResponseBody body, final Source source) {
            super(source);
            this.body = body;
        }

        @Override
        public long read(final Buffer sink, final long n) throws IOException {
            final long read = super.read(sink, n);
            // read returns -1 at end of stream. Adding 0 then keeps bytesRead equal to the bytes
            // actually delivered.
            this.bytesRead += read != -1L ? read : 0L;
            // Fires on every read, including the final one, where done is true.
            ProgressResponseBody.getListener(body).update(this.bytesRead, ProgressResponseBody.getResponseBody(body).contentLength(), read == -1L);
            return read;
        }
    }
}
