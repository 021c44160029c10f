/*
 * Downloads a page over HTTP with OkHttp, optionally through a local SOCKS proxy, and reports the
 * text to a Callback on the main thread. The constructor builds the client and an IO-dispatcher
 * scope. launchFetch starts a coroutine that derives the URL from encodedUrl with
 * Cipher.transform, reads it with fetchBody and then switches to the main dispatcher to run
 * DeliverResult, or DeliverFailure when an exception escapes. fetchBody turns its own failures
 * into returned strings rather than exceptions. cancel stops the scope, after which no callback
 * runs for a fetch in progress.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PageFetcher {

    /**
     * Both methods are invoked on the main dispatcher; onError receives either the fetched text or
     * a fixed reason.
     */
    public interface Callback {
        void onError(String reason);
        void onSuccess(String configText);
    }

    /**
     * Built with a fresh parentless Job, so fetches outlive any caller's lifecycle until cancel is
     * called.
     */
    public final CoroutineScope scope;
    /**
     * Decoded with Cipher.transform at each fetch, not at construction.
     */
    public final String encodedUrl;
    public final Callback callback;
    public final OkHttpClient client;

    /**
     * Only the two decoded proxy names select a SOCKS proxy, on port 10808 or 1080; any other
     * name, or useProxy false, leaves the client connecting directly.
     */
    public PageFetcher(String encodedUrl, String proxyName, boolean useProxy, Callback callback) {
        this.encodedUrl = encodedUrl;
        this.callback = callback;

        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job((Job) null)));

        Proxy proxy = null;
        if (useProxy) {
            if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        // Connect, read and write each time out after 60 seconds; failed connections are retried
        // and redirects followed.
        client = builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .build();
    }

    /**
     * Each call launches a separate coroutine, so repeated calls run concurrent fetches that each
     * report to the callback.
     */
    public final void launchFetch() {
        // A state machine keyed by label: 0 runs the fetch, 1 resumes after DeliverResult, 2
        // resumes after DeliverFailure.
        final class FetchTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            public int label;

            public FetchTask(Continuation completion) {
                super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation<?> completion) {
                return new FetchTask(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
                Object marker = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                int state = this.label;
                // fetchBody blocks the IO thread for the whole request, which is why the scope
                // uses the IO dispatcher.
                if (state == 0) {
                    ResultKt.throwOnFailure(result);
                    try {
                        PageFetcher fetcher = PageFetcher.this;
                        String url = Cipher.transform(fetcher.encodedUrl);
                        String text = fetcher.fetchBody(url);
                        MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                        // Set before withContext so that, if it suspends, the resumed
                        // invokeSuspend enters state 1.
                        this.label = 1;
                        if (BuildersKt.withContext(dispatcher, new DeliverResult(text, fetcher, null), this) == marker) {
                            return marker;
                        }
                        return Unit.INSTANCE;
                    } catch (CancellationException e) {
                        Logger.error(StringDecoder.decode("", ""));
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        // handled by the failure callback below
                    }
                } else if (state == 1) {
                    // throwOnFailure rethrows what DeliverResult threw, for example from
                    // onSuccess, so a throwing callback is followed by onError through the failure
                    // path.
                    try {
                        ResultKt.throwOnFailure(result);
                        return Unit.INSTANCE;
                    } catch (CancellationException e3) {
                        Logger.error(StringDecoder.decode("", ""));
                        return Unit.INSTANCE;
                    } catch (Exception e4) {
                        // handled by the failure callback below
                    }
                } else if (state == 2) {
                    // The outcome of DeliverFailure is final; an exception from it is rethrown,
                    // not retried.
                    ResultKt.throwOnFailure(result);
                    return Unit.INSTANCE;
                } else {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                // Reached only when a non-cancellation exception was caught in state 0 or state 1.
                Logger.error(StringDecoder.decode("", ""));
                MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                this.label = 2;
                if (BuildersKt.withContext(dispatcher, new DeliverFailure(PageFetcher.this, null), this) == marker) {
                    return marker;
                }
                return Unit.INSTANCE;
            }

            @Override
            public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
                // Each invocation builds a fresh task through create and starts it at state 0.
                return ((FetchTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
        // DEFAULT start schedules the task on the IO dispatcher at once.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchTask(null));
    }

    public final void cancel() {
        // A blocking execute already running is not interrupted; the withContext that follows it
        // then throws CancellationException, which FetchTask catches, so no callback runs.
        CoroutineScopeKt.cancel(scope, StringDecoder.decode("", ""), null);
    }

    /**
     * Catches IOException and every other Exception and returns a decoded string in their place; a
     * non-success status or missing body also yields a decoded string instead of the body.
     */
    public final String fetchBody(String url) {
        try {
        // The first header carries the value from getUserAgent; the other two are fixed decoded
        // pairs.
        Request request = new Request.Builder()
                    .url(url)
                    .addHeader(StringDecoder.decode("", ""), getUserAgent())
                    .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .build();
        Response response = client.newCall(request).execute();
            String string;
            try {
                if (!response.isSuccessful()) {
                    string = StringDecoder.decode("", "");
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        string = StringDecoder.decode("", "");
                    } else {
                        // the body is closed whether reading it succeeds or not
                        try {
                            string = body.string();
                        } catch (Throwable t) {
                            // closeFinally closes the body and attaches any close failure to t as
                            // suppressed before t is rethrown.
                            CloseableKt.closeFinally(body, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(body, null);
                        if (string == null) {
                            string = StringDecoder.decode("", "");
                        }
                    }
                }
            } catch (Throwable t) {
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            // The response is closed on the success path too, after its body has been read into
            // memory.
            CloseableKt.closeFinally(response, null);
            return string;
        } catch (IOException e) {
            return StringDecoder.decode("", "");
        } catch (Exception e2) {
            return StringDecoder.decode("", "");
        }
    }

    public final String getUserAgent() {
        return StringDecoder.decode("", "");
    }

    // Hands the fetched text to the callback
    public static final class DeliverResult extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        /**
         * Stays 0 because this block never suspends; any other value is rejected.
         */
        public int label;
        public final String text;
        public final PageFetcher fetcher;

        public DeliverResult(String text, PageFetcher fetcher, Continuation completion) {
            super(2, completion);
            this.text = text;
            this.fetcher = fetcher;
        }

        @Override
        public final Continuation create(Object value, Continuation<?> completion) {
            return new DeliverResult(text, fetcher, completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultKt.throwOnFailure(result);
            // A case-sensitive prefix test sends matching text to onError and all other text,
            // including fetchBody's fallback strings without that prefix, to onSuccess.
            if (StringsKt.startsWith(text, StringDecoder.decode("", ""), false)) {
                fetcher.callback.onError(text);
            } else {
                fetcher.callback.onSuccess(text);
            }
            return Unit.INSTANCE;
        }

        @Override
        public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
            return ((DeliverResult) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    // Reports a failed fetch to the callback
    public static final class DeliverFailure extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        public int label;
        public final PageFetcher fetcher;

        public DeliverFailure(PageFetcher fetcher, Continuation completion) {
            super(2, completion);
            this.fetcher = fetcher;
        }

        @Override
        public final Continuation create(Object value, Continuation<?> completion) {
            return new DeliverFailure(fetcher, completion);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultKt.throwOnFailure(result);
            // Passes a fixed decoded reason; the caught exception's details never reach the
            // callback.
            fetcher.callback.onError(StringDecoder.decode("", ""));
            return Unit.INSTANCE;
        }

        @Override
        public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
            return ((DeliverFailure) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }
}
