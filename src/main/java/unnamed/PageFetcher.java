package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public final class PageFetcher {

    public interface Callback {
        void onError(String reason);
        void onSuccess(String configText);
    }

    public final l6 scope;
    public final String name;
    public final Callback callback;
    public final Oe client;

    public PageFetcher(String name, String proxyName, boolean useProxy, Callback callback) {
        this.name = name;
        this.callback = callback;

        scope = m6.a(m7.b().I(Tl.b(null, 1, null)));

        Proxy proxy = null;
        if (useProxy) {
            if (Fb.a(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Fb.a(proxyName, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }

        Oe.a builder = new Oe.a();
        if (proxy != null) {
            builder.I(proxy);
        }
        client = builder.b(60, TimeUnit.SECONDS)
                .J(60, TimeUnit.SECONDS)
                .K(60, TimeUnit.SECONDS)
                .d(true)
                .c(true)
                .a();
    }

    public final void launchFetch() {
        final class FetchTask extends Zl implements ta {
            public int label;

            public FetchTask(Y5 completion) {
                super(2, completion);
            }

            @Override
            public final Y5 a(Object value, Y5 completion) {
                return new FetchTask(completion);
            }

            @Override
            public final Object h(Object result) {
                Object marker = Hb.c();
                int state = this.label;
                if (state == 0) {
                    Dj.b(result);
                    try {
                        PageFetcher fetcher = PageFetcher.this;
                        String url = Cipher.transform(fetcher.name);
                        String text = fetcher.fetchBody(url);
                        yd dispatcher = m7.c();
                        this.label = 1;
                        if (W2.c(dispatcher, new DeliverResult(text, fetcher, null), this) == marker) {
                            return marker;
                        }
                        return ho.a;
                    } catch (CancellationException e) {
                        Logger.error(StringDecoder.decode("", ""));
                        return ho.a;
                    } catch (Exception e2) {
                        // handled by the failure callback below
                    }
                } else if (state == 1) {
                    try {
                        Dj.b(result);
                        return ho.a;
                    } catch (CancellationException e3) {
                        Logger.error(StringDecoder.decode("", ""));
                        return ho.a;
                    } catch (Exception e4) {
                        // handled by the failure callback below
                    }
                } else if (state == 2) {
                    Dj.b(result);
                    return ho.a;
                } else {
                    throw new IllegalStateException(StringDecoder.decode("", ""));
                }
                Logger.error(StringDecoder.decode("", ""));
                yd dispatcher = m7.c();
                this.label = 2;
                if (W2.c(dispatcher, new DeliverFailure(PageFetcher.this, null), this) == marker) {
                    return marker;
                }
                return ho.a;
            }

            public Object j(Object coroutineScope, Object continuation) {
                return execute((l6) coroutineScope, (Y5) continuation);
            }

            public final Object execute(l6 coroutineScope, Y5 continuation) {
                return ((FetchTask) a(coroutineScope, continuation)).h(ho.a);
            }
        }
        W2.b(scope, null, null, new FetchTask(null), 3, null);
    }

    public final void cancel() {
        m6.d(scope, StringDecoder.decode("", ""), null, 2, null);
    }

    public final String fetchBody(String url) {
        try {
        kj request = new kj.a()
                    .g(url)
                    .b(StringDecoder.decode("", ""), getUserAgent())
                    .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .b(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .a();
        xj response = client.v(request).b();
            String string;
            try {
                if (!response.y()) {
                    string = StringDecoder.decode("", "");
                } else {
                    zj body = response.a();
                    if (body == null) {
                        string = StringDecoder.decode("", "");
                    } else {
                        // the body is closed whether reading it succeeds or not
                        try {
                            string = body.h();
                        } catch (Throwable t) {
                            Y3.a(body, t);
                            throw t;
                        }
                        Y3.a(body, null);
                        if (string == null) {
                            string = StringDecoder.decode("", "");
                        }
                    }
                }
            } catch (Throwable t) {
                Y3.a(response, t);
                throw t;
            }
            Y3.a(response, null);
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
    public static final class DeliverResult extends Zl implements ta {
        public int label;
        public final String text;
        public final PageFetcher fetcher;

        public DeliverResult(String text, PageFetcher fetcher, Y5 completion) {
            super(2, completion);
            this.text = text;
            this.fetcher = fetcher;
        }

        @Override
        public final Y5 a(Object value, Y5 completion) {
            return new DeliverResult(text, fetcher, completion);
        }

        @Override
        public final Object h(Object result) {
            Hb.c();
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            Dj.b(result);
            if (Nl.B(text, StringDecoder.decode("", ""), false, 2, null)) {
                fetcher.callback.onError(text);
            } else {
                fetcher.callback.onSuccess(text);
            }
            return ho.a;
        }

        public Object j(Object coroutineScope, Object continuation) {
            return execute((l6) coroutineScope, (Y5) continuation);
        }

        public final Object execute(l6 coroutineScope, Y5 continuation) {
            return ((DeliverResult) a(coroutineScope, continuation)).h(ho.a);
        }
    }

    // Reports a failed fetch to the callback
    public static final class DeliverFailure extends Zl implements ta {
        public int label;
        public final PageFetcher fetcher;

        public DeliverFailure(PageFetcher fetcher, Y5 completion) {
            super(2, completion);
            this.fetcher = fetcher;
        }

        @Override
        public final Y5 a(Object value, Y5 completion) {
            return new DeliverFailure(fetcher, completion);
        }

        @Override
        public final Object h(Object result) {
            Hb.c();
            if (label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            Dj.b(result);
            fetcher.callback.onError(StringDecoder.decode("", ""));
            return ho.a;
        }

        public Object j(Object coroutineScope, Object continuation) {
            return execute((l6) coroutineScope, (Y5) continuation);
        }

        public final Object execute(l6 coroutineScope, Y5 continuation) {
            return ((DeliverFailure) a(coroutineScope, continuation)).h(ho.a);
        }
    }
}
