/*
 * Downloads a remote JSON configuration and hands the section keyed by the app's package name to a
 * Listener. startFetch checks connectivity and launches FetchTask on an IO coroutine scope.
 * FetchTask calls fetch, which enqueues an OkHttp request to the URL held in VpnPreferences, and
 * ResponseCallback passes the body text to parseResponse. Every error path goes through
 * reportError, which posts to the main thread, while onConfig is called directly on the OkHttp
 * callback thread. The static start entry point separately fills the preferences' config URL
 * through FetchUrlCoroutine.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RemoteConfigFetcher {
	public static final Companion Companion = new Companion(null);
	public final Context appContext;
	public final VpnPreferences config;
	public final Handler mainHandler;
	public final CoroutineScope scope;
	public final OkHttpClient client;
	/**
	 * Holds only the most recent launch from startFetch, so cancelFetch cannot reach any earlier
	 * job.
	 */
	public Job fetchJob;
	/**
	 * Null until setListener is called, and while it is null both config results and errors are
	 * dropped.
	 */
	public Listener listener;

	public interface Listener {
		void onConfig(boolean success, String status, String description, String proxyAddress, String proxyHost, boolean enabled, String serverUrl);

		void onError(String errorMessage);
	}

	public RemoteConfigFetcher(Context context, String proxyName, boolean useSocks5Proxy, VpnPreferences config) {
		Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
		Intrinsics.checkNotNullParameter(proxyName, StringDecoder.decode("", ""));
		Intrinsics.checkNotNullParameter(config, StringDecoder.decode("", ""));
		this.appContext = context;
		this.config = config;
		this.mainHandler = new Handler(Looper.getMainLooper());
		// The added Job gives every coroutine in this scope one shared parent, and the IO
		// dispatcher keeps the network setup off the main thread.
		this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job((Job) null)));
		this.client = buildClient(proxyName, useSocks5Proxy);
	}

	public final OkHttpClient buildClient(String proxyName, boolean useSocks5Proxy) {
		// Connect and read each wait up to 60 seconds, redirects are followed, and failed
		// connections are retried.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true);
		Proxy proxy = null;
		// A SOCKS proxy is used only when one is requested and proxyName matches one of two names,
		// which select port 10808 or 1080. Any other name leaves the client on a direct
		// connection.
		if (useSocks5Proxy) {
			if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
			} else {
				if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
					proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
				}
			}
		}
		if (proxy != null) {
			builder.proxy(proxy);
		}
		return builder.build();
	}

	public static final void start(Context context, VpnPreferences config) {
		Companion.launchInit(context, config);
	}

	public final void setListener(Listener listener) {
		Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
		this.listener = listener;
	}

	public final void startFetch() {
		if (DeviceUtils.isNetworkAvailable(this.appContext)) {
			// The job ends as soon as fetch has enqueued the request, so the HTTP call itself
			// continues on OkHttp's threads.
			this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchTask(null));
		} else {
			// Without connectivity no request is made, and the listener gets onError on the main
			// thread.
			reportError(StringDecoder.decode("", ""));
		}
	}

	/**
	 * Cancels only the coroutine job. Once fetch has enqueued the call, this code does not cancel
	 * the HTTP request.
	 */
	public final void cancelFetch() {
		Job job = this.fetchJob;
		if (job != null) {
			job.cancel((CancellationException) null);
		}
	}

	public final void fetch() {
		// The stored URL is passed through Cipher.decode first. A null result fails checkNotNull,
		// and FetchTask turns that into an "Error: " report.
		String url = Cipher.decode(this.config.getConfigUrl());
		Request.Builder builder = new Request.Builder();
		Intrinsics.checkNotNull(url);
		Request request = builder.url(url).addHeader(StringDecoder.decode("", ""), getUserAgent()).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
		// enqueue returns at once, and the outcome arrives later in ResponseCallback.
		this.client.newCall(request).enqueue(new ResponseCallback());
	}

	public final String getUserAgent() {
		return StringDecoder.decode("", "");
	}

	public final void parseResponse(String response) {
		if (response == null) {
			reportError(StringDecoder.decode("", ""));
			return;
		}
		String packageName = this.appContext.getPackageName();
		try {
			JSONObject jsonResponse = new JSONObject(response);
			// status is read from the top-level object, with a fallback when it is absent.
			String status = jsonResponse.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			// The app's own section must exist under its package name. For example, a response
			// holding only other packages' keys yields onError, not onConfig.
			if (!jsonResponse.has(packageName)) {
				reportError(StringDecoder.decode("", ""));
				return;
			}
			JSONObject appConfig = jsonResponse.getJSONObject(packageName);
			// Missing flags default to false and missing texts to empty strings, so an empty {}
			// section still produces onConfig.
			boolean adEnabled = appConfig.optBoolean(StringDecoder.decode("", ""), false);
			boolean urlEnabled = appConfig.optBoolean(StringDecoder.decode("", ""), false);
			String btnTxt = appConfig.optString(StringDecoder.decode("", ""), "");
			String adText = btnTxt != null ? btnTxt : "";
			String btnTxt2 = appConfig.optString(StringDecoder.decode("", ""), "");
			String adText2 = btnTxt2 != null ? btnTxt2 : "";
			String btnTxt3 = appConfig.optString(StringDecoder.decode("", ""), "");
			String customUrl = btnTxt3 != null ? btnTxt3 : "";
			String btnTxt4 = appConfig.optString(StringDecoder.decode("", ""), "");
			String broughtByUrl = btnTxt4 != null ? btnTxt4 : "";
			Listener listener = this.listener;
			if (listener != null) {
				Intrinsics.checkNotNull(status);
				// Values are passed to onConfig by position, and the call runs on the current
				// thread rather than through mainHandler.
				listener.onConfig(adEnabled, status, adText, adText2, customUrl, urlEnabled, broughtByUrl);
			}
		} catch (Exception e) {
			// Malformed JSON, or a non-object value under the package key, lands here as "Failed
			// to parse data: " plus the exception message.
			reportError("Failed to parse data: " + e.getMessage());
		}
	}

	public final void reportError(String errorMessage) {
		// Posting moves delivery to the main looper, so onError runs on the main thread whichever
		// thread reported the error.
		this.mainHandler.post(() -> {
			deliverError(this, errorMessage);
		});
	}

	public static final void deliverError(RemoteConfigFetcher this$0, String errorMessage) {
		Intrinsics.checkNotNullParameter(this$0, StringDecoder.decode("", ""));
		Intrinsics.checkNotNullParameter(errorMessage, StringDecoder.decode("", ""));
		Listener listener = this$0.listener;
		if (listener != null) {
			listener.onError(errorMessage);
		}
	}

	/**
	 * These static bridges let FetchTask and ResponseCallback call the outer instance's methods.
	 */
	public static final void callFetch(RemoteConfigFetcher this$0) {
		this$0.fetch();
	}

	public static final void callParse(RemoteConfigFetcher this$0, String response) {
		this$0.parseResponse(response);
	}

	public static final void callReportError(RemoteConfigFetcher this$0, String errorMessage) {
		this$0.reportError(errorMessage);
	}

	public final class FetchTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
		public int label;

		public FetchTask(Continuation completion) {
			super(2, completion);
		}

		@Override
		public final Continuation create(Object value, Continuation<?> completion) {
			return new FetchTask(completion);
		}

		@Override
		public final Object invokeSuspend(Object value) {
			IntrinsicsKt.getCOROUTINE_SUSPENDED();
			// The body is single-state with no suspension, so a non-zero label means a second
			// resume and is rejected.
			if (this.label != 0) {
				throw new IllegalStateException(StringDecoder.decode("", ""));
			}
			ResultKt.throwOnFailure(value);
			// Exceptions from fetch, such as an invalid URL rejected by Request.Builder or a null
			// decoded URL, become an "Error: " message instead of failing the coroutine.
			try {
				RemoteConfigFetcher.callFetch(RemoteConfigFetcher.this);
			} catch (Exception e) {
				RemoteConfigFetcher.callReportError(RemoteConfigFetcher.this, "Error: " + e.getMessage());
			}
			return Unit.INSTANCE;
		}

		@Override
		public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
			return ((FetchTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
		}
	}

	public static final class Companion {
		public Companion() {
		}

		public final void launchInit(Context pCtx, VpnPreferences pPrefs) {
			Intrinsics.checkNotNullParameter(pCtx, StringDecoder.decode("", ""));
			Intrinsics.checkNotNullParameter(pPrefs, StringDecoder.decode("", ""));
			// Each call uses a fresh IO scope whose job is not kept, so this launch cannot be
			// cancelled through cancelFetch.
			BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchUrlCoroutine(pPrefs, pCtx, null));
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	public final class ResponseCallback implements Callback {
		@Override
		public void onResponse(Call call, Response response) {
			Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
			Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
			RemoteConfigFetcher fetcher = RemoteConfigFetcher.this;
			// Both the body and the response are closed, each with the failure that ended its use
			Throwable failure = null;
			try {
				// Only a 2xx response with a body is parsed. For example, a 404 is reported as
				// "HTTP error: 404".
				if (response.isSuccessful() && response.body() != null) {
					ResponseBody body = response.body();
					String text = null;
					if (body != null) {
						Throwable bodyFailure = null;
						try {
							// Reads the whole body as text. closeFinally then closes the body and,
							// if the read failed, attaches any close error to that failure as
							// suppressed.
							text = body.string();
						} catch (Throwable th) {
							bodyFailure = th;
							throw rethrow(th);
						} finally {
							CloseableKt.closeFinally(body, bodyFailure);
						}
					}
					if (text == null) {
						// A null text is replaced with a fixed fallback, so parseResponse always
						// receives a string.
						text = StringDecoder.decode("", "");
					}
					callParse(fetcher, text);
				} else {
					callReportError(fetcher, "HTTP error: " + response.code());
				}
			} catch (Throwable th) {
				failure = th;
				throw rethrow(th);
			} finally {
				// The response is closed on every path, including when parsing or reporting
				// throws.
				CloseableKt.closeFinally(response, failure);
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {
			Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
			Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
			// Network-level failures such as timeouts or refused connections report their message
			// through reportError.
			RemoteConfigFetcher.callReportError(RemoteConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
		}

		// Rethrows any throwable without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
