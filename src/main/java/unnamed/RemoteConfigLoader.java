/*
 * Fetches a JSON configuration over HTTP and reports, through a ResultListener, whether this app's
 * package is allowed, along with an app name. fetchWhenConnected checks connectivity and launches
 * a coroutine on an IO scope that calls fetchConfig. fetchConfig builds a request from the address
 * stored in VpnPreferences and enqueues it on an OkHttpClient, which can be routed through a local
 * SOCKS proxy. The response body goes to parseConfig, and each failure along the way becomes a
 * text message posted to the main thread by postStatus. Results arriving while no listener is set
 * are dropped, so setListener belongs before any fetch.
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

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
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

public final class RemoteConfigLoader {
    public static final Companion companion = new Companion(null);

    public final Context context;
    public final OkHttpClient client;
    /**
     * Bound to the main looper so that posted status messages reach the listener on the UI thread.
     */
    public final Handler handler;
    public ResultListener listener;
    /**
     * IO-dispatched scope with its own Job; the fetch launched in it is kept in fetchJob.
     */
    public final CoroutineScope scope;
    public Job fetchJob;
    public final VpnPreferences prefs;

    public RemoteConfigLoader(Context context, String proxyName, boolean useProxy, VpnPreferences prefs) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyName, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(prefs, StringDecoder.decode("", ""));
        this.context = context;
        this.prefs = prefs;
        this.handler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job((Job) null)));
        this.client = createClient(proxyName, useProxy);
    }

    public static final void launchAddressSync(VpnPreferences prefs) {
        companion.launchAddressSync(prefs);
    }

    public final OkHttpClient createClient(String proxyName, boolean useProxy) {
        // Connect and read timeouts are 60 s each; failed connections are retried and redirects
        // are followed.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true);

        Proxy proxy = null;
        if (useProxy) {
            if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                // The proxy name picks the local SOCKS port: one name maps to 10808, another to
                // 1080. Any other name, or useProxy false, leaves the client on a direct
                // connection.
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        if (proxy != null) {
            builder.proxy(proxy);
        }

        return builder.build();
    }

    /**
     * Cancels only the coroutine. fetchConfig returns as soon as the request is enqueued, so an
     * enqueued HTTP call keeps running and can still deliver results.
     */
    public final void cancelFetch() {
        Job job = this.fetchJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
    }

    public final void fetchConfig() {
        String addressUrl = prefs.getAddressUrl();
        // The stored address passes through Cipher.encode to form the request URL; a null result
        // throws here before any request is built.
        String url = Cipher.encode(addressUrl);
        Intrinsics.checkNotNull(url);

        Request request = new Request.Builder()
                .url(url)
                .addHeader(StringDecoder.decode("", ""), getUserAgent())
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .build();

        // enqueue is asynchronous: the callbacks below run on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));

                // The response and its body are both closed once handled
                Throwable failure = null;
                try {
                    // A non-2xx status or a missing body is reported with the numeric code, e.g.
                    // "HTTP error: 404", and nothing is parsed.
                    if (!response.isSuccessful() || response.body() == null) {
                        postStatus("HTTP error: " + response.code());
                        return;
                    }

                    String body = null;
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        Throwable bodyFailure = null;
                        try {
                            body = responseBody.string();
                        } catch (Throwable t) {
                            bodyFailure = t;
                            throw t;
                        } finally {
                            // closeFinally closes the body and, if reading failed, attaches any
                            // close error to the original exception as a suppressed one.
                            CloseableKt.closeFinally(responseBody, bodyFailure);
                        }
                    }
                    if (body == null) {
                        // Falls back to a fixed string when no body text was read.
                        body = StringDecoder.decode("", "");
                    }

                    parseConfig(body);
                } catch (Throwable t) {
                    failure = t;
                    throw t;
                } finally {
                    // Closes the response whether parsing succeeded, returned early or threw.
                    CloseableKt.closeFinally(response, failure);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
                postStatus("Failed to fetch data: " + e.getMessage());
            }
        });
    }

    public final String getUserAgent() {
        return StringDecoder.decode("", "");
    }

    /**
     * Null input becomes a status message; otherwise the JSON root must hold a key equal to this
     * app's package name.
     */
    public final void parseConfig(String rawJson) {
        if (rawJson == null) {
            postStatus(StringDecoder.decode("", ""));
            return;
        }

        String packageName = context.getPackageName();
        try {
            JSONObject root = new JSONObject(rawJson);
            // The app name falls back to a fixed default when its key is absent.
            String appName = root.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            if (!root.has(packageName)) {
                postStatus(StringDecoder.decode("", ""));
                return;
            }

            // An absent allow flag counts as false. onResult is called directly on the current
            // thread, which is the OkHttp thread when coming from fetchConfig, whereas onMessage
            // is posted to the main thread.
            boolean isAllow = root.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
            ResultListener listener = this.listener;
            if (listener != null) {
                Intrinsics.checkNotNull(appName);
                listener.onResult(isAllow, appName);
            }
        } catch (Exception e) {
            // Malformed JSON, or a non-object value under the package key, ends up here as a
            // status message.
            postStatus("Failed to parse data: " + e.getMessage());
        }
    }

    public final void postStatus(String message) {
        handler.post(() -> notifyListener(this, message));
    }

    public static final void notifyListener(RemoteConfigLoader loader, String message) {
        Intrinsics.checkNotNullParameter(loader, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
        // The listener is read when the posted task runs, so a listener set after postStatus still
        // receives the message; with none set, the message is dropped.
        ResultListener resultListener = loader.listener;
        if (resultListener != null) {
            resultListener.onMessage(message);
        }
    }

    public final void setListener(ResultListener listener) {
        Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * Without a network, a fixed status message is posted and nothing is launched.
     */
    public final void fetchWhenConnected() {
        if (DeviceUtils.isNetworkAvailable(context)) {
            // Runs fetchConfig on the IO scope and reports any failure as a status message
            final class RefreshCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                public int label;

                public RefreshCoroutine(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(Object obj, Continuation<?> continuation) {
                    return new RefreshCoroutine(continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // Single-state body: any resume after the first throws.
                    if (this.label != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    ResultKt.throwOnFailure(obj);
                    // Only synchronous failures from building or enqueuing the request are caught
                    // here; HTTP and parse failures are reported through the callback instead.
                    try {
                        fetchConfig();
                    } catch (Exception e) {
                        postStatus("Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
                    return ((RefreshCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                }
            }
            // The job is stored so cancelFetch can reach it; a later call overwrites the reference
            // to an earlier job.
            fetchJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshCoroutine(null));
        } else {
            postStatus(StringDecoder.decode("", ""));
        }
    }

    public interface ResultListener {
        void onMessage(String message);

        void onResult(boolean allowed, String appName);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Launches FetchAddressCoroutine in a new IO scope on each call; the job is not stored, so
         * cancelFetch has no effect on it.
         */
        public final void launchAddressSync(VpnPreferences prefs) {
            Intrinsics.checkNotNullParameter(prefs, StringDecoder.decode("", ""));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchAddressCoroutine(prefs, null));
        }

        public Companion() {}
    }
}
