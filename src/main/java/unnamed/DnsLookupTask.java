/*
 * Runs a DNS lookup in the background through AsyncTask. The first parameter is the domain and the
 * second is a record type name. The task yields either the answer records separated by blank lines
 * or a message string that describes the failure. The result goes to a callback held only weakly,
 * so a pending task does not keep that callback alive.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Data;
import org.minidns.record.Record;

@SuppressWarnings("deprecation")
public class DnsLookupTask extends AsyncTask<String, Void, String> {
    /**
     * If the callback has been garbage-collected before onPostExecute, the result is dropped
     * silently.
     */
    public final WeakReference<DnsCallback> callbackRef;

    public DnsLookupTask(DnsCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public String doInBackground(String... params) {
        return query(params);
    }

    @Override
    public void onPostExecute(String result) {
        deliverResult(result);
    }

    public String query(String... params) {
        try {
            String domain = params[0];
            String type = params[1];

            ResolverResult<?> result;
            try {
                // An unknown type name makes valueOf throw. The outer catch turns that into the
                // exception's string rather than a resolver message.
                Class<? extends Data> dataClass = Record.TYPE.valueOf(type).getDataClass();
                if (dataClass == null) {
                    return StringResolver.resolve("", "") + type + StringResolver.resolve("", "");
                }
                result = ResolverApi.INSTANCE.resolve(domain, dataClass);
            } catch (IOException e) {
                return StringResolver.resolve("", "") + type + StringResolver.resolve("", "") + e.getMessage();
            }

            // A completed query with an unsuccessful response returns a message that includes its
            // response code.
            if (!result.wasSuccessful()) {
                return StringResolver.resolve("", "") + type + StringResolver.resolve("", "") + result.getResponseCode();
            }

            Set<?> answers = result.getAnswers();
            if (answers.isEmpty()) {
                return StringResolver.resolve("", "") + type;
            }

            StringBuilder sb = new StringBuilder();
            for (Object r : answers) {
                // Each record is followed by two newlines, so answers a and b produce
                // "a\n\nb\n\n".
                sb.append(r.toString()).append("\n\n");
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    public void deliverResult(String result) {
        try {
            // A null result is never passed to the callback.
            if (result == null) {
                return;
            }
            DnsCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onLookupResult(result);
            }
        } catch (Exception ignored) {
        }
    }
}
