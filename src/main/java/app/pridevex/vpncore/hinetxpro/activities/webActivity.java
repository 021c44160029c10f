/*
 * Runs an in-app browser screen built from a URL bar, a WebView, a progress bar and spinner, a
 * pull-to-refresh layout and a popup menu. The starting URL arrives as an intent extra and is
 * written to preferences. setupWebView then reads it back and either loads it as-is when it
 * matches a pattern, or URL-encodes it and adds a prefix. The inner PageClient and ChromeClient
 * callbacks keep the URL field, title, favicon, progress colours and toolbar in step with the
 * page, reaching the activity through static bridge methods. The static urlLoadPending flag
 * decides whether a reload rebuilds the page from preferences, and a one-second scheduler clears
 * the back-press counter.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringResolver;
import unnamed.DeviceUtils;
import app.pridevex.vpncore.hinetxpro.R;

public class webActivity extends OpenVPNClientBase {
    public EditText urlField;
    public WebView webView;
    public TextView titleView;
    public ImageView backButton, menuButton, faviconView, clearButton, goButton;
    public ProgressBar loadingSpinner, progressBar;
    public SwipeRefreshLayout refreshLayout;
    public ImageView refreshButton;
    /**
     * Stays null until the first loading animation starts, which is why updateToolbarState checks
     * it before cancelling.
     */
    public RotateAnimation spinAnimation = null;
    /**
     * Counts back presses within the current one-second window, because the scheduler sets it to 0
     * every second; the initial -1 lasts only until the first scheduled reset, which runs with no
     * delay.
     */
    public int backPressCount = -1;
    /**
     * Single background thread created with the activity; onCreate starts the periodic reset on it
     * and onDestroy shuts it down.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Assigned in onCreate and used for the user agent and for starting external activities, so it
     * is null before onCreate runs.
     */
    public Context activityContext;
    /**
     * Static, so all instances share it; when true, the next reloadPage rebuilds the page through
     * setupWebView instead of calling WebView.reload.
     */
    public static boolean urlLoadPending;

    // Show the loading state and spin the refresh icon
    private void startLoadingAnimation() {
        // Each call builds a new animation that turns around a pivot at 0.37 of the parent in both
        // axes, taking 2000 ms per turn and repeating until updateToolbarState clears it.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(RotateAnimation.RESTART);

        // While loading, the clear and go buttons give way to the spinner, progress bar and
        // spinning refresh icon.
        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.startAnimation(spinAnimation);

        // Recomputed from the field text: the flag becomes true when the text contains either of
        // two fixed substrings. ChromeClient calls this method for every progress value between 0
        // and 100.
        urlLoadPending = urlField.getText().toString().contains(StringResolver.helper("", "")) ||
                urlField.getText().toString().contains(StringResolver.helper("", ""));
    }

    /**
     * Restores the idle toolbar: the keyboard is hidden, clear and go are shown only for a
     * non-empty field, and all loading indicators and the spin are stopped.
     */
    private void updateToolbarState() {
        hideKeyboard(urlField);
        clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        refreshButton.clearAnimation();
        if (spinAnimation != null) spinAnimation.cancel();

        urlLoadPending = urlField.getText().toString().contains(StringResolver.helper("", "")) ||
                urlField.getText().toString().contains(StringResolver.helper("", ""));
    }

    private void resetBackCounter() {
        backPressCount = 0;
    }

    /**
     * The scheduler thread calls this, so the reset is posted to the UI thread, where
     * onBackPressed reads and writes the same counter.
     */
    public final void postBackCounterReset() {
        runOnUiThread(this::resetBackCounter);
    }

    /**
     * When pending, setupWebView reloads the URL stored in preferences rather than the WebView's
     * current page; either way the flag is cleared afterwards.
     */
    public final void reloadPage() {
        if (urlLoadPending) {
            setupWebView();
        } else {
            webView.reload();
        }
        urlLoadPending = false;
    }

    /**
     * Returns false for empty text or text containing either fixed substring; callers only write a
     * URL to preferences when this returns true. For example, "" gives false.
     */
    public final boolean isValidUrl(String url) {
        if (url.contains(StringResolver.helper("", ""))) return false;
        if (url.contains(StringResolver.helper("", ""))) return false;
        return !url.isEmpty();
    }

    /**
     * A null bitmap falls back to the bundled default icon, so the view never keeps the previous
     * page's favicon.
     */
    public final void setFavicon(Bitmap icon) {
        if (icon != null) {
            faviconView.setImageBitmap(icon);
        } else {
            faviconView.setImageResource(R.drawable.ic_favicon_default);
        }
    }

    /**
     * Static bridges that let the inner client classes reach the activity's views and helpers.
     */
    public static ImageView getClearButton(webActivity instance) {
        return instance.clearButton;
    }

    public static ImageView getGoButton(webActivity instance) {
        return instance.goButton;
    }

    public static Context getContext(webActivity instance) {
        return instance.activityContext;
    }

    public static ProgressBar getLoadingSpinner(webActivity instance) {
        return instance.loadingSpinner;
    }

    public static ProgressBar getProgressBar(webActivity instance) {
        return instance.progressBar;
    }

    public static EditText getUrlField(webActivity instance) {
        return instance.urlField;
    }

    public static WebView getWebView(webActivity instance) {
        return instance.webView;
    }

    public static TextView getTitleView(webActivity instance) {
        return instance.titleView;
    }

    public static int progressColor(webActivity instance, int progress) {
        return instance.colorForProgress(progress);
    }

    /**
     * Only the exact values 10, 20 and so on up to 100 get a fixed colour; any other value falls
     * back to the theme accent. For example, 35 or 0 gives the accent colour.
     */
    public final int colorForProgress(int progress) {
        if (progress == 10) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 20) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 30) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 40) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 50) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 60) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 70) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 80) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 90) return Color.parseColor(StringResolver.helper("", ""));
        if (progress == 100) return Color.parseColor(StringResolver.helper("", ""));
        return getConfig().getAccentColor();
    }

    /**
     * The system service name is resolved at run time and cast to InputMethodManager; the flags
     * value of 0 requests a plain hide.
     */
    public void hideKeyboard(View editField) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(StringResolver.helper("", ""));
        inputManager.hideSoftInputFromWindow(editField.getWindowToken(), 0);
    }

    /**
     * A press increments the counter. The second press before the next one-second reset exits; any
     * other press goes back in web history if possible. For example, presses at 0.2 s and 0.6 s
     * give 1 then 2, and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        if (backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Order matters: the intent URL is stored before setupWebView reads it from preferences,
        // and the views must be bound before setupWebView touches them.
        super.onCreate(savedState);
        setContentView(R.layout.activity_web);
        activityContext = webActivity.this;

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString(StringResolver.helper("", ""));
        // A non-empty extra replaces the stored URL; an empty one leaves the previously stored URL
        // in place.
        if (!url.isEmpty()) {
            getEditor().putString(StringResolver.helper("", ""), url).apply();
        }

        initViews();
        setupWebView();
        // Starts with no delay and repeats every second, clearing backPressCount on the UI thread.
        scheduler.scheduleAtFixedRate(this::postBackCounterReset, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // Stops the periodic reset before the activity is torn down, so no further runnables are
        // posted.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * matches() requires the whole trimmed input to fit the trimmed pattern, not just part of it;
     * the pattern is compiled again on each call.
     */
    public final boolean matchesUrlPattern(String url) {
        String pattern = StringResolver.helper("", "").trim();
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url.trim());
        return matcher.matches();
    }

    /**
     * Binds every view first, then applies theme colours from getConfig, then attaches listeners.
     */
    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        urlField = findViewById(R.id.et_url);
        loadingSpinner = findViewById(R.id.pb_spinner);
        progressBar = findViewById(R.id.pb_progress);
        backButton = findViewById(R.id.btn_back);
        menuButton = findViewById(R.id.btn_more);
        faviconView = findViewById(R.id.iv_logo);
        webView = findViewById(R.id.wv_browser);
        refreshLayout = findViewById(R.id.sl_refresh);
        refreshButton = findViewById(R.id.iv_refresh);
        clearButton = findViewById(R.id.iv_reset);
        goButton = findViewById(R.id.iv_go);

        refreshButton.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.rl_toolbar).setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(R.id.ll_url_bar).setBackgroundTintList(ColorStateList.valueOf(getConfig().getSecondaryColor()));

        // The handler returns false, so the editor's default action handling still runs after
        // loading.
        urlField.setOnEditorActionListener((v, actionId, event) -> onUrlSubmitted(v, actionId, event));

        urlField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
            }

            public void afterTextChanged(Editable s) {
                // Every valid trimmed edit is written to preferences. Because PageClient sets this
                // field on navigation, the stored URL follows visited pages as well as typing.
                String url = urlField.getText().toString().trim();
                if (isValidUrl(url)) {
                    getEditor().putString(StringResolver.helper("", ""), url).apply();
                }
            }
        });

        // The range 0 to 100 matches the progress values WebChromeClient reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        refreshLayout.setOnRefreshListener(() -> refreshPage());
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> startDownload(downloadUrl, userAgent, contentDisposition, mimetype, contentLength));

        backButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        // The on-screen back button closes the screen at once, unlike the hardware back key, which
        // first walks web history.
        backButton.setOnClickListener(this::onBackClicked);
        menuButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showMenu);
        clearButton.setOnClickListener(this::clearUrlField);
        goButton.setOnClickListener(this::submitUrl);
    }

    /**
     * Sends the page's cookies and user agent as headers so the download request carries the same
     * session. The file name is guessed from the URL, Content-Disposition and MIME type, and used
     * both as the title and as the file name in the public Downloads folder.
     */
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.setMimeType(mimetype);
        String cookies = CookieManager.getInstance().getCookie(url);
        downloadRequest.addRequestHeader(StringResolver.helper("", ""), cookies);
        downloadRequest.addRequestHeader(StringResolver.helper("", ""), userAgent);
        downloadRequest.setDescription(StringResolver.helper("", ""));
        downloadRequest.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        downloadRequest.allowScanningByMediaScanner();
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager downloadManager = (DownloadManager) getSystemService(StringResolver.helper("", ""));
        downloadManager.enqueue(downloadRequest);
    }

    public final void setupWebView() {
        // Clients and settings are installed again on every call, including reloads triggered
        // through urlLoadPending.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The user agent is the platform default, then a fixed separator, then the app's
        // versionName.
        settings.setUserAgentString(WebSettings.getDefaultUserAgent(activityContext) + StringResolver.helper("", "") + getAppVersion(activityContext));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName(StringResolver.helper("", ""));
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Every space is removed, not just trimmed, so "exa mple.com" becomes "example.com".
        String url = getPref().getString(StringResolver.helper("", ""), "").replace(" ", "").trim();

        if (DeviceUtils.isNetworkAvailable(this)) {
            // A pattern match loads the text unchanged; anything else is URL-encoded and given one
            // of two prefixes.
            if (matchesUrlPattern(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    // If encoding fails, the stack trace is printed and the unencoded text is
                    // used.
                    url = URLEncoder.encode(url, StringResolver.helper("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Empty text loads a fixed fallback address instead of just a prefix.
                if (url.equals("")) {
                    url = StringResolver.helper("", "");
                } else {
                    // The prefix chosen depends on whether the encoded text contains a fixed
                    // substring.
                    if (url.contains(StringResolver.helper("", ""))) {
                        url = StringResolver.helper("", "") + url;
                    } else {
                        url = StringResolver.helper("", "") + url;
                    }
                }

                webView.loadUrl(url);
            }
        } else {
            // Offline, the indicators are hidden and the field re-enabled before a fixed page
            // loads.
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringResolver.helper("", ""));
        }

        // The field shows the URL actually loaded, such as the encoded and prefixed form, and the
        // text watcher may then store that form.
        urlField.setText(url);
        hideKeyboard(urlField);
    }

    public static void resetToolbar(webActivity instance) {
        instance.updateToolbarState();
    }

    public static boolean checkUrlValid(webActivity instance, String url) {
        return instance.isValidUrl(url);
    }

    public static void applyFavicon(webActivity instance, Bitmap icon) {
        instance.setFavicon(icon);
    }

    public static void showLoading(webActivity instance) {
        instance.startLoadingAnimation();
    }

    /**
     * Static so PageClient can mark the page for a full rebuild after a load error.
     */
    public static void setUrlLoadPending(boolean status) {
        urlLoadPending = status;
    }

    /**
     * Adding the BROWSABLE category and clearing the component and selector means the intent
     * resolves only through activities that accept browsable links, not a component named inside
     * the URL.
     */
    private static Intent asBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * Returns a fixed default string when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String version = StringResolver.helper("", "");
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Runs the same load steps as setupWebView, but reads the field text instead of preferences;
     * returning false leaves the editor's default action in place.
     */
    public final boolean onUrlSubmitted(TextView v, int actionId, KeyEvent event) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(url)) {
            getEditor().putString(StringResolver.helper("", ""), url).apply();
        }

        if (DeviceUtils.isNetworkAvailable(this)) {
            if (matchesUrlPattern(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    url = URLEncoder.encode(url, StringResolver.helper("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (url.equals("")) {
                    url = StringResolver.helper("", "");
                } else {
                    if (url.contains(StringResolver.helper("", ""))) {
                        url = StringResolver.helper("", "") + url;
                    } else {
                        url = StringResolver.helper("", "") + url;
                    }
                }

                webView.loadUrl(url);
            }
        } else {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringResolver.helper("", ""));
        }
        hideKeyboard(v);
        return false;
    }

    /**
     * The refresh indicator is switched off in the same call, since reloadPage only starts the
     * load; ChromeClient then shows the actual progress.
     */
    public final void refreshPage() {
        refreshLayout.setRefreshing(true);
        reloadPage();
        refreshLayout.setRefreshing(false);
    }

    public final void onBackClicked(View view) {
        finish();
    }

    /**
     * The item ids match those added in showMenu: 1 goes forward, 2 goes back, 3 reloads through
     * urlLoadPending, and 4 stops the load. Returning true marks each click as handled.
     */
    public final boolean onMenuAction(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case 2:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 3:
                reloadPage();
                break;
            case 4:
                // After stopping, the field is re-enabled and the progress views hidden by hand,
                // since onProgressChanged may not report 100.
                webView.stopLoading();
                urlField.setEnabled(true);
                loadingSpinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlField.length() > 0 ? View.VISIBLE : View.GONE);
                urlLoadPending = urlField.getText().toString().contains(StringResolver.helper("", "")) ||
                        urlField.getText().toString().contains(StringResolver.helper("", ""));
                break;
        }
        return true;
    }

    public final void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        // Group, id and order are all set to the same number, and the id is the one onMenuAction
        // switches on.
        popupMenu.getMenu().add(1, 1, 1, StringResolver.helper("", ""));
        popupMenu.getMenu().add(2, 2, 2, StringResolver.helper("", ""));
        popupMenu.getMenu().add(3, 3, 3, StringResolver.helper("", ""));
        popupMenu.getMenu().add(4, 4, 4, StringResolver.helper("", ""));
        popupMenu.setOnMenuItemClickListener(this::onMenuAction);
        popupMenu.show();
    }

    /**
     * Clears the stored URL first. Emptying the field then fires the text watcher, but
     * isValidUrl("") is false, so nothing is stored again.
     */
    public final void clearUrlField(View view) {
        getEditor().putString(StringResolver.helper("", ""), "").apply();
        urlField.getText().clear();
    }

    /**
     * Same load steps as onUrlSubmitted, triggered by the go button; the keyboard is hidden using
     * the clicked view's window token.
     */
    public final void submitUrl(View view) {
        String url = urlField.getText().toString().replace(" ", "").trim();
        if (isValidUrl(url)) {
            getEditor().putString(StringResolver.helper("", ""), url).apply();
        }

        if (DeviceUtils.isNetworkAvailable(this)) {
            if (matchesUrlPattern(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    url = URLEncoder.encode(url, StringResolver.helper("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (url.equals("")) {
                    url = StringResolver.helper("", "");
                } else {
                    if (url.contains(StringResolver.helper("", ""))) {
                        url = StringResolver.helper("", "") + url;
                    } else {
                        url = StringResolver.helper("", "") + url;
                    }
                }

                webView.loadUrl(url);
            }
        } else {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlField.setEnabled(true);
            webView.loadUrl(StringResolver.helper("", ""));
        }
        hideKeyboard(view);
    }

    /**
     * Keeps the URL field, favicon and title in step with navigation. Setting the field also runs
     * the text watcher, which stores valid URLs.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webActivity.applyFavicon(webActivity.this, view.getFavicon());
            webActivity.getUrlField(webActivity.this).setText(url);
            webActivity.getTitleView(webActivity.this).setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webActivity.getUrlField(webActivity.this).setText(url);
            webActivity.applyFavicon(webActivity.this, view.getFavicon());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the page for a full rebuild on the next reload, then shows one of two fixed
            // pages depending on network availability.
            webActivity.setUrlLoadPending(true);
            if (DeviceUtils.isNetworkAvailable(webActivity.this)) {
                webActivity.getWebView(webActivity.this).loadUrl(StringResolver.helper("", ""));
            } else {
                webActivity.getWebView(webActivity.this).loadUrl(StringResolver.helper("", ""));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webActivity.getUrlField(webActivity.this).setText(url);
            webActivity.applyFavicon(webActivity.this, view.getFavicon());

            if (url.contains(StringResolver.helper("", ""))) {
                try {
                    // Parses the URL as an intent URI, then narrows it with asBrowsableIntent
                    // before launching.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        asBrowsableIntent(intent);
                        webActivity.getContext(webActivity.this).startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (url.contains(StringResolver.helper("", ""))) {
                Intent intent = new Intent(StringResolver.helper("", ""), Uri.parse(url));
                try {
                    webActivity.getContext(webActivity.this).startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (url.contains(StringResolver.helper("", ""))) {
                Intent intent = new Intent(StringResolver.helper("", ""), Uri.parse(url));
                try {
                    webActivity.getContext(webActivity.this).startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (url.contains(StringResolver.helper("", "")) || url.startsWith(StringResolver.helper("", ""))) {
                try {
                    Intent intent = new Intent(StringResolver.helper("", ""), Uri.parse(url));
                    webActivity.getContext(webActivity.this).startActivity(intent);
                    System.out.println(StringResolver.helper("", ""));
                    return true;
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (url.contains(StringResolver.helper("", "")) || url.startsWith(StringResolver.helper("", ""))) {
                // For URLs containing a fixed marker, one substring is replaced and the text is
                // cut at the first index of another before it is used as the intent data.
                if (url.contains(StringResolver.helper("", ""))) {
                    String stripped = url.replace(StringResolver.helper("", ""), StringResolver.helper("", ""));
                    url = stripped.substring(0, stripped.indexOf(StringResolver.helper("", "")));
                }
                Intent intent = new Intent(StringResolver.helper("", ""), Uri.parse(url));
                try {
                    webActivity.getContext(webActivity.this).startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (url.contains(StringResolver.helper("", ""))) {
                Intent intent = new Intent(StringResolver.helper("", ""), Uri.parse(url));
                try {
                    webActivity.getContext(webActivity.this).startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // Ignore exception
                }
            } else if (!url.startsWith(StringResolver.helper("", "")) && !url.startsWith(StringResolver.helper("", ""))) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    // Ignore
                }
                if (intent != null) {
                    asBrowsableIntent(intent);
                    try {
                        webActivity.getContext(webActivity.this).startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Ignore exception
                    }
                }
            }
            return false;
        }
    }

    /**
     * Progress reports drive the tint colours, the progress bar values and the switch between
     * loading and idle toolbar states.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The same progress colour is applied to five tint lists, so the spinner and the bar
            // change colour together.
            webActivity.getLoadingSpinner(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(webActivity.progressColor(webActivity.this, progress)));
            webActivity.getLoadingSpinner(webActivity.this).setProgressTintList(ColorStateList.valueOf(webActivity.progressColor(webActivity.this, progress)));
            webActivity.getProgressBar(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(webActivity.progressColor(webActivity.this, progress)));
            webActivity.getProgressBar(webActivity.this).setProgressTintList(ColorStateList.valueOf(webActivity.progressColor(webActivity.this, progress)));
            webActivity.getProgressBar(webActivity.this).setSecondaryProgressTintList(ColorStateList.valueOf(webActivity.progressColor(webActivity.this, progress)));

            webActivity.getProgressBar(webActivity.this).setProgress(progress);
            // Secondary progress runs 5 ahead; for example, progress 40 shows secondary progress
            // 45.
            webActivity.getProgressBar(webActivity.this).setSecondaryProgress(progress + 5);
            // The title bar is hidden while the title text is empty.
            webActivity.getTitleView(webActivity.this).setVisibility(
                    Objects.equals(webActivity.getTitleView(webActivity.this).getText().toString(), "") ? View.GONE : View.VISIBLE);

            // Both 0 and 100 count as idle: the field is re-enabled and the toolbar reset. Other
            // values lock the field and restart the loading animation on each report.
            if (progress == 100 || progress == 0) {
                webActivity.getUrlField(webActivity.this).setEnabled(true);
                webActivity.resetToolbar(webActivity.this);
            } else {
                webActivity.getUrlField(webActivity.this).setEnabled(false);
                webActivity.showLoading(webActivity.this);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A received title also refreshes the favicon, which may already be available at this
            // point.
            super.onReceivedTitle(view, title);
            webActivity.applyFavicon(webActivity.this, view.getFavicon());
            webActivity.getTitleView(webActivity.this).setText(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            webActivity.applyFavicon(webActivity.this, icon);
        }
    }
}
