/*
 * Sends one form-encoded POST with 15-second connect and read timeouts and turns its outcome into
 * exactly one listener callback. start enqueues the call, and OkHttp's callback thread reads the
 * body. A non-2xx status goes to onError, a JSON object body to onResponse, a body that doesn't
 * parse to onError, an interrupted I/O to onTimeout and any other I/O error to onFailure. Every
 * answer passes through post, so calling release after start silences any answer that has not yet
 * run on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Posts the login form to the login server on OkHttp's thread and answers the listener on the main thread.
public final class LoginRequest {

    public interface Listener {
        void onError(String debugMessage);

        void onResponse(String state, String message);

        void onTimeout();

        void onFailure();
    }

    public final String url;
    public final String body;
    public final OkHttpClient client;
    /**
     * Bound to the main looper, so listener methods always run on the UI thread whatever thread
     * OkHttp calls back on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Listener listener;
    public Call call;

    public LoginRequest(String url, String body, String mode, boolean useProxy, Listener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
    }

    public void start() {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(body, MediaType.get("application/x-www-form-urlencoded")))
                .build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // A failure while reading the body is routed to this callback's own onFailure,
                    // so a read timeout here also ends in onTimeout.
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally frees the connection on every path; code() is read
                    // afterwards from the already-received Response.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // For example, a 503 with body "busy" reaches the listener as "HTTP 503 busy".
                    String error = "HTTP " + response.code() + " " + text;
                    post(() -> listener.onError(error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    // optString gives the supplied default for a missing key instead of throwing,
                    // so only a body that is not a JSON object reaches the catch.
                    String state = json.optString("state", "");
                    String message = json.optString("message", "");
                    post(() -> listener.onResponse(state, message));
                } catch (Exception e) {
                    post(() -> listener.onError(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // SocketTimeoutException extends InterruptedIOException, so OkHttp's connect and
                // read timeouts take this branch.
                if (e instanceof InterruptedIOException) {
                    post(() -> listener.onTimeout());
                } else {
                    post(() -> listener.onFailure());
                }
            }
        });
    }

    // Answers the listener on the main thread unless the request was released meanwhile
    public void post(Runnable answer) {
        // The listener is checked when the runnable runs, not when it is queued, which catches a
        // release that happens in between.
        mainHandler.post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }

    public void release() {
        if (call != null) {
            call.cancel();
        }
        // Nulling the listener is what makes post drop pending answers, because cancelling still
        // fires onFailure with an IOException.
        listener = null;
    }
}
