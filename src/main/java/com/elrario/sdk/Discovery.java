package com.elrario.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elrario.sdk.parser.EMatchType;
import com.elrario.sdk.parser.MatchProvider;
import com.elrario.sdk.recorder.LocationUtils;
import com.elrario.sdk.state.AudioConfig;

/**
 * Listens through the microphone and has the recognition server recognize what it hears. The
 * server's address is the system property com.elrario.sdk.base_url. Each read of the microphone
 * joins the ring of the last WINDOW seconds, which is posted to the server as Base64 of 16-bit
 * little-endian samples; a reply that MatchProvider reads as a match is handed to onMatch. Every
 * callback runs on the main thread.
 */
public class Discovery {

	public static final String BASE_URL_PROPERTY = "com.elrario.sdk.base_url";
	private static final int DEFAULT_RATE = 8000;
	/** Seconds of sound sent with each request; a sound up to one second long fits whole in one. */
	private static final int WINDOW = 2;

	private final Context context;
	private final DiscoveryCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile AudioConfig audioConfig;
	/** The running session, null when none. */
	private volatile Session session;

	/**
	 * Loads the saved recorder settings in the background (choosing and saving them the first time),
	 * then calls onReady.
	 */
	public Discovery(Context context, DiscoveryCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				AudioConfig config = LocationUtils.loadRecordSettings(Discovery.this.context);
				if (config.ownerRate <= 0 || config.ownerBuffer <= 0) {
					config.ownerRate = DEFAULT_RATE;
					config.ownerBuffer = AudioRecord.getMinBufferSize(DEFAULT_RATE,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					LocationUtils.saveRecordSettings(Discovery.this.context, config);
				}
				audioConfig = config;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Discovery.this.callback.onReady();
					}
				});
			}
		}).start();
	}

	/**
	 * Starts listening, unless a session is already running.
	 */
	public void startSession(final SessionType type) {
		if (session != null) {
			return;
		}
		session = new Session(type);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSessionStarted(type);
			}
		});
		new Thread(session).start();
	}

	/**
	 * Stops listening; a match still on its way is dropped.
	 */
	public void stopSession() {
		final Session stopped = session;
		if (stopped == null) {
			return;
		}
		session = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSessionEnded(stopped.type);
			}
		});
	}

	private class Session implements Runnable {
		final SessionType type;

		Session(SessionType type) {
			this.type = type;
		}

		@Override
		public void run() {
			int rate = audioConfig.ownerRate;
			AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(audioConfig.ownerBuffer, rate * 2));
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				recorder.release();
				fail(FailureType.RECORDER);
				return;
			}
			recorder.startRecording();
			LocationUtils ring = new LocationUtils(WINDOW);
			short[] chunk = new short[rate];
			String url = System.getProperty(BASE_URL_PROPERTY) + "recognize";
			while (session == this) {
				int read = recorder.read(chunk, 0, chunk.length);
				if (read < 0) {
					fail(FailureType.RECORDER);
					break;
				}
				double[] samples = new double[read];
				for (int i = 0; i < read; i++) {
					samples[i] = chunk[i] / 32768.0;
				}
				ring.appendSamples(samples);
				String reply = LocationUtils.httpPost(url, encode(ring.readSamples(1, WINDOW)), "text/plain");
				if ("ERROR".equals(reply)) {
					fail(FailureType.NETWORK);
					break;
				}
				final MatchProvider match = new MatchProvider(reply);
				if (match.getLastResultType() != EMatchType.NO_MATCH) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (session == Session.this) {
								callback.onMatch(type, match);
							}
						}
					});
				}
			}
			recorder.stop();
			recorder.release();
		}

		/**
		 * Ends this session, if it still runs, and reports why.
		 */
		private void fail(final FailureType failure) {
			if (session != this) {
				return;
			}
			session = null;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(type, failure);
				}
			});
		}
	}

	private static String encode(double[] samples) {
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			int value = (int) Math.round(samples[i] * 32768.0);
			value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
			pcm[2 * i] = (byte) value;
			pcm[2 * i + 1] = (byte) (value >> 8);
		}
		return Base64.encodeToString(pcm, Base64.NO_WRAP);
	}
}
