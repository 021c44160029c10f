package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class RemoteConfigFetcher {
	public static final Companion Companion = new Companion(null);
	public final Context appContext;
	public final VpnPreferences config;
	public final Handler mainHandler;
	public final l6 scope;
	public final Oe client;
	public bc fetchJob;
	public Listener listener;

	public interface Listener {
		void onConfig(boolean enabled, String message, String adText, String customUrl, String btnText, boolean broughtByEnabled, String broughtByUrl);

		void onError(String errorMessage);
	}

	public RemoteConfigFetcher(Context context, String userAgent, boolean useSocks5Proxy, VpnPreferences config) {
		Fb.e(context, StringDecoder.decode("", ""));
		Fb.e(userAgent, StringDecoder.decode("", ""));
		Fb.e(config, StringDecoder.decode("", ""));
		this.appContext = context;
		this.config = config;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.scope = m6.a(m7.b().I(Tl.b(null, 1, null)));
		this.client = buildClient(userAgent, useSocks5Proxy);
	}

	public final Oe buildClient(String userAgent, boolean useSocks5Proxy) {
		Oe.a builder = new Oe.a().b(60L, TimeUnit.SECONDS).J(60L, TimeUnit.SECONDS).d(true).c(true);
		Proxy proxy = null;
		if (useSocks5Proxy) {
			if (Fb.a(userAgent, StringDecoder.decode("", ""))) {
				proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
			} else {
				if (Fb.a(userAgent, StringDecoder.decode("", ""))) {
					proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
				}
			}
		}
		if (proxy != null) {
			builder.I(proxy);
		}
		return builder.a();
	}

	public static final void start(Context context, VpnPreferences config) {
		Companion.launchInit(context, config);
	}

	public final void setListener(Listener listener) {
		Fb.e(listener, StringDecoder.decode("", ""));
		this.listener = listener;
	}

	public final void startFetch() {
		if (DeviceUtils.isNetworkAvailable(this.appContext)) {
			this.fetchJob = W2.b(this.scope, null, null, new FetchTask(null), 3, null);
		} else {
			reportError(StringDecoder.decode("", ""));
		}
	}

	public final void cancelFetch() {
		bc job = this.fetchJob;
		if (job != null) {
			bc.a.a(job, null, 1, null);
		}
	}

	public final void fetch() {
		String encoded = Cipher.decode(this.config.getTitleText());
		kj.a builder = new kj.a();
		Fb.b(encoded);
		kj request = builder.g(encoded).b(StringDecoder.decode("", ""), getEndpoint()).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).a();
		this.client.v(request).e(new ResponseCallback());
	}

	public final String getEndpoint() {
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
			String status = jsonResponse.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			if (!jsonResponse.has(packageName)) {
				reportError(StringDecoder.decode("", ""));
				return;
			}
			JSONObject appConfig = jsonResponse.getJSONObject(packageName);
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
				Fb.b(status);
				listener.onConfig(adEnabled, status, adText, adText2, customUrl, urlEnabled, broughtByUrl);
			}
		} catch (Exception e) {
			reportError("Failed to parse data: " + e.getMessage());
		}
	}

	public final void reportError(String errorMessage) {
		this.mainHandler.post(() -> {
			deliverError(this, errorMessage);
		});
	}

	public static final void deliverError(RemoteConfigFetcher this$0, String errorMessage) {
		Fb.e(this$0, StringDecoder.decode("", ""));
		Fb.e(errorMessage, StringDecoder.decode("", ""));
		Listener listener = this$0.listener;
		if (listener != null) {
			listener.onError(errorMessage);
		}
	}

	public static final void callFetch(RemoteConfigFetcher this$0) {
		this$0.fetch();
	}

	public static final void callParse(RemoteConfigFetcher this$0, String response) {
		this$0.parseResponse(response);
	}

	public static final void callReportError(RemoteConfigFetcher this$0, String errorMessage) {
		this$0.reportError(errorMessage);
	}

	public final class FetchTask extends Zl implements ta {
		public int label;

		public FetchTask(Y5 completion) {
			super(2, completion);
		}

		@Override
		public final Y5 a(Object value, Y5 completion) {
			return new FetchTask(completion);
		}

		@Override
		public final Object h(Object value) {
			Hb.c();
			if (this.label != 0) {
				throw new IllegalStateException(StringDecoder.decode("", ""));
			}
			Dj.b(value);
			try {
				RemoteConfigFetcher.callFetch(RemoteConfigFetcher.this);
			} catch (Exception e) {
				RemoteConfigFetcher.callReportError(RemoteConfigFetcher.this, "Error: " + e.getMessage());
			}
			return ho.a;
		}

		@Override
		public Object j(Object obj, Object obj2) {
			return invoke((l6) obj, (Y5) obj2);
		}

		public final Object invoke(l6 coroutineScope, Y5 continuation) {
			return ((FetchTask) a(coroutineScope, continuation)).h(ho.a);
		}
	}

	public static final class Companion {
		public Companion() {
		}

		public final void launchInit(Context pCtx, VpnPreferences pPrefs) {
			Fb.e(pCtx, StringDecoder.decode("", ""));
			Fb.e(pPrefs, StringDecoder.decode("", ""));
			W2.b(m6.a(m7.b()), null, null, new FetchUrlCoroutine(pPrefs, pCtx, null), 3, null);
		}

		public Companion(K6 defaultConstructorMarker) {
			this();
		}
	}

	public final class ResponseCallback implements j3 {
		@Override
		public void a(g3 call, xj response) {
			Fb.e(call, StringDecoder.decode("", ""));
			Fb.e(response, StringDecoder.decode("", ""));
			RemoteConfigFetcher fetcher = RemoteConfigFetcher.this;
			// Both the body and the response are closed, each with the failure that ended its use
			Throwable failure = null;
			try {
				if (response.y() && response.a() != null) {
					zj body = response.a();
					String text = null;
					if (body != null) {
						Throwable bodyFailure = null;
						try {
							text = body.h();
						} catch (Throwable th) {
							bodyFailure = th;
							throw rethrow(th);
						} finally {
							Y3.a(body, bodyFailure);
						}
					}
					if (text == null) {
						text = StringDecoder.decode("", "");
					}
					callParse(fetcher, text);
				} else {
					callReportError(fetcher, "HTTP error: " + response.h());
				}
				ho unit = ho.a;
			} catch (Throwable th) {
				failure = th;
				throw rethrow(th);
			} finally {
				Y3.a(response, failure);
			}
		}

		@Override
		public void b(g3 call, IOException e) {
			Fb.e(call, StringDecoder.decode("", ""));
			Fb.e(e, StringDecoder.decode("", ""));
			RemoteConfigFetcher.callReportError(RemoteConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
		}

		// Rethrows any throwable without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
