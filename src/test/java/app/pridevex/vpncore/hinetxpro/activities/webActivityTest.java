/*
 * Opens webActivity with a start URL in its intent and checks what its WebView loads, that mixed
 * content is refused, and that destroying the screen shuts its scheduler down. open builds the
 * controller first only to reach its base context, then registers the input-method service under
 * the name that StringResolver.helper returns. setup comes last, because it runs the lifecycle
 * that looks up that service.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;

import unnamed.StringResolver;

@RunWith(RobolectricTestRunner.class)
public class webActivityTest {

    static ActivityController<webActivity> open(String start) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), webActivity.class)
                .putExtra(StringResolver.helper("", ""), start);
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, intent);
        // hideKeyboard asks for the input service by its hidden name: serve it under that name
        Context base = controller.get().getBaseContext();
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(StringResolver.helper("", ""),
                base.getSystemService(Context.INPUT_METHOD_SERVICE));
        return controller.setup();
    }

    @Test
    public void start_page_and_typed_url_are_loaded() {
        String start = "http://127.0.0.1:8080/index.html";
        webActivity web = open(start).get();
        ShadowWebView page = shadowOf(web.webView);
        assertEquals(start, page.getLastLoadedUrl());

        String typed = "http://127.0.0.1:8080/second.html";
        web.urlField.setText(typed);
        web.goButton.performClick();
        // The typed URL must be loaded exactly as typed, with nothing added or changed.
        assertEquals(typed, page.getLastLoadedUrl());
    }

    @Test
    public void insecure_content_is_refused_and_closing_ends_the_scheduler() {
        ActivityController<webActivity> controller = open("http://127.0.0.1:8080/index.html");
        webActivity web = controller.get();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());

        // Runs the full teardown, pause through destroy, after which the scheduler must report
        // shutdown.
        controller.pause().stop().destroy();
        assertTrue(web.scheduler.isShutdown());
    }
}
