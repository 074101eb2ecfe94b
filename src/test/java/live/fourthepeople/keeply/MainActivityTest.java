/*
 * The app's jobs, run through MainActivity as it joins the WebView clients, the bridge and the
 * tasks. The WebView is Robolectric's: the tests call the clients the activity installed, as the
 * WebView would, and read what the activity asked of the WebView.
 */
package live.fourthepeople.keeply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ChromeClient;
import unnamed.JsBridge;
import unnamed.PageClient;
import unnamed.StringValueCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "https://app.example/";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    ShadowWebView shadowWeb;
    WebViewClient client;
    JsBridge bridge;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.webView;
        shadowWeb = shadowOf(web);
        client = shadowWeb.getWebViewClient();
        bridge = (JsBridge) shadowWeb.getJavascriptInterface("KeeplyApp");
    }

    /** One main-frame load of url, failing when error is set. */
    void load(String url, boolean error) {
        client.onPageStarted(web, url, null);
        if (error) {
            client.onReceivedError(web, request(url, true), new Error());
        }
        client.onPageFinished(web, url);
    }

    @Test
    public void startLoadsTheAppWithItsBridgeAndClients() {
        assertEquals(HOME, shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertSame(activity, bridge.activity);
        assertTrue(client instanceof PageClient);
        assertTrue(shadowWeb.getWebChromeClient() instanceof ChromeClient);
        assertTrue(secureFlag());
        assertEquals("idle", activity.exportState);
    }

    @Test
    public void failedMainFrameShowsOfflineScreenAndReloadReloads() {
        load(HOME, true);
        assertEquals(View.VISIBLE, activity.offlineLayout.getVisibility());
        activity.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());

        client.onPageStarted(web, HOME, null);
        client.onReceivedError(web, request(HOME + "style.css", false), new Error());
        client.onPageFinished(web, HOME);
        assertEquals(View.GONE, activity.offlineLayout.getVisibility());
        assertTrue(activity.isBusy);

        load("https://elsewhere.example/", false);
        assertFalse(activity.isBusy);
    }

    @Test
    public void goodLoadInjectsThePageScriptAndFlushesQueuedScripts() {
        load(HOME, false);
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("window.__keeplyApp = true"));
        assertTrue(activity.isPageLoaded);

        activity.pendingScripts.add("queued()");
        load(HOME, true);
        assertFalse(activity.isPageLoaded);
        assertEquals(1, activity.pendingScripts.size());
        load(HOME, false);
        assertEquals("queued()", shadowWeb.getLastEvaluatedJavascript());
        assertTrue(activity.pendingScripts.isEmpty());
    }

    @Test
    public void linksStayOnTheAppOrGoOutByScheme() {
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://APP.example/notes", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:a@b.example", true)));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("mailto:a@b.example"), out.getData());

        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://x#Intent;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://app.example/", true)));
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rendererCrashDropsTheWebViewAndRecreates() {
        assertTrue(client.onRenderProcessGone(web, new Gone()));
        assertTrue(activity.rendererGone);
        assertNull(web.getParent());
        assertTrue(shadowWeb.wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals(HOME, shadowOf(recreated.webView).getLastLoadedUrl());
    }

    @Test
    public void secureSettingIsStoredAndAppliedOnlyFromTheTrustedPage() {
        assertTrue(bridge.isSecure());
        bridge.setSecure(false);
        assertFalse(bridge.isSecure());
        assertFalse(secureFlag());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        web.loadUrl("https://elsewhere.example/");
        bridge.setSecure(true);
        assertFalse(bridge.isSecure());
        assertFalse(secureFlag());
    }

    @Test
    public void barColorsPaintTheBarsAndFallBackOnBadColours() {
        bridge.barColors("#112233", "blue?");
        assertEquals(0xFF112233, ((ColorDrawable) activity.content.getBackground()).getColor());
        assertEquals(activity.fallbackColor, ((ColorDrawable) activity.navStrip.getBackground()).getColor());
        assertEquals(16, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);

        bridge.barColors("#FFFFFF", "#000000");
        assertEquals(8, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
    }

    @Test
    public void shareSendsTextAndSubjectThroughAChooser() {
        bridge.share("the text", "the subject");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("the text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("the subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void toastShowsAtMost200Characters() {
        bridge.toast("x".repeat(250));
        assertEquals("x".repeat(200), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksThePageThenGoesBackOrMovesTheTaskBack() {
        activity.onBackPressed();
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("'keeplyback'"));
        assertTrue(shadowWeb.getLastEvaluatedJavascriptCallback() instanceof StringValueCallback);

        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"handled\"");
        assertEquals(0, shadowWeb.getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        shadowWeb.setCanGoBack(true);
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals(1, shadowWeb.getGoBackInvocations());

        shadowWeb.setCanGoBack(false);
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void insetsPadTheContentAndSizeTheNavStrip() {
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 800))
                .build();
        activity.content.dispatchApplyWindowInsets(insets);
        assertEquals(24, activity.content.getPaddingTop());
        assertEquals(800, activity.content.getPaddingBottom());
        assertEquals(48, activity.navStrip.getLayoutParams().height);
    }

    boolean secureFlag() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static final class Error extends WebResourceError {
        @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        @Override public CharSequence getDescription() { return "offline"; }
    }

    static final class Gone extends RenderProcessGoneDetail {
        @Override public boolean didCrash() { return true; }
        @Override public int rendererPriorityAtExit() { return 0; }
    }
}
