package sdk.lorbenor.ar.ArApplication.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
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
                return new Progress$ProgressResponseBody$1(this, source);
            }catch (PlaybackSeekException ex){
                return null;
            }
        }
    }
}
