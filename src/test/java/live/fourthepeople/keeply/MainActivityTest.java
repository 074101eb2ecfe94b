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

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ChromeClient;
import unnamed.JsBridge;
import unnamed.PageClient;
import unnamed.StringValueCallback;

/**
 * Each test starts from a freshly set-up MainActivity and reaches its parts only as the WebView
 * would: it calls the installed PageClient and ChromeClient callbacks directly, calls JsBridge
 * methods without going through JavaScript, and reads back what the activity asked of
 * Robolectric's ShadowWebView, activity and content resolver. The load helper replays one
 * main-frame load in the callback order the WebView uses. Results from pickers, permission prompts
 * and notifications come in through receiveResult, onRequestPermissionsResult and
 * controller.newIntent. The small nested subclasses return fixed values, so the platform callbacks
 * can be called with objects the tests control.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "https://app.example/";

    /**
     * Kept as well as the activity: the renderer test reads the recreated instance from it, and
     * newIntent delivers intents through it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    ShadowWebView shadowWeb;
    WebViewClient client;
    JsBridge bridge;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so onCreate has already
        // installed the clients and bridge and loaded HOME before any test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.webView;
        shadowWeb = shadowOf(web);
        // These are the very client and bridge objects the activity installed. The bridge is cast
        // so tests can call its methods directly.
        client = shadowWeb.getWebViewClient();
        bridge = (JsBridge) shadowWeb.getJavascriptInterface("KeeplyApp");
    }

    /** One main-frame load of url, failing when error is set. */
    void load(String url, boolean error) {
        // The order started, then error, then finished matches a real load. The error is flagged
        // as main-frame, so PageClient counts the whole load as failed.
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
        // The reload button's listener reloads the WebView exactly once.
        activity.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());

        client.onPageStarted(web, HOME, null);
        // A failed subresource (mainFrame false) does not fail the page: the offline screen stays
        // hidden, and isBusy stays true because the load is https on app.example.
        client.onReceivedError(web, request(HOME + "style.css", false), new Error());
        client.onPageFinished(web, HOME);
        assertEquals(View.GONE, activity.offlineLayout.getVisibility());
        assertTrue(activity.isBusy);

        // A load on another host clears isBusy.
        load("https://elsewhere.example/", false);
        assertFalse(activity.isBusy);
    }

    @Test
    public void goodLoadInjectsThePageScriptAndFlushesQueuedScripts() {
        load(HOME, false);
        // A good load on HOME injects the page script, which sets window.__keeplyApp.
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("window.__keeplyApp = true"));
        assertTrue(activity.isPageLoaded);

        activity.pendingScripts.add("queued()");
        // A failed load leaves the queued script waiting and clears isPageLoaded. The next good
        // load runs the script and empties the queue.
        load(HOME, true);
        assertFalse(activity.isPageLoaded);
        assertEquals(1, activity.pendingScripts.size());
        load(HOME, false);
        assertEquals("queued()", shadowWeb.getLastEvaluatedJavascript());
        assertTrue(activity.pendingScripts.isEmpty());
    }

    @Test
    public void linksStayOnTheAppOrGoOutByScheme() {
        // The host is matched without regard to case. Returning false keeps the load in the
        // WebView, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://APP.example/notes", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A non-web scheme is handled by the app and sent out as an ACTION_VIEW intent carrying
        // the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:a@b.example", true)));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("mailto:a@b.example"), out.getData());

        // An intent: URI is consumed (true), but nothing is started for it.
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://x#Intent;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes startActivity fail when nothing resolves the intent. An http
        // (not https) link to app.example is sent out, and with no handler the no_app toast shows.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://app.example/", true)));
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rendererCrashDropsTheWebViewAndRecreates() {
        // Returning true tells the WebView the app has dealt with the crash. The WebView is
        // detached and destroyed, and rendererGone keeps onDestroy from destroying it a second
        // time.
        assertTrue(client.onRenderProcessGone(web, new Gone()));
        assertTrue(activity.rendererGone);
        assertNull(web.getParent());
        assertTrue(shadowWeb.wasDestroyCalled());
        // Idling the main looper runs the queued recreate. controller.get then returns a new
        // instance that has loaded HOME again.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals(HOME, shadowOf(recreated.webView).getLastLoadedUrl());
    }

    @Test
    public void secureSettingIsStoredAndAppliedOnlyFromTheTrustedPage() {
        // The secure setting defaults to true. setSecure(false) clears FLAG_SECURE now and is
        // stored in preferences, so a later activity also starts without it.
        assertTrue(bridge.isSecure());
        bridge.setSecure(false);
        assertFalse(bridge.isSecure());
        assertFalse(secureFlag());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // After navigating to another host, the bridge call is dropped because applyUiState only
        // runs on the trusted page. Both the stored value and the flag stay false.
        web.loadUrl("https://elsewhere.example/");
        bridge.setSecure(true);
        assertFalse(bridge.isSecure());
        assertFalse(secureFlag());
    }

    @Test
    public void barColorsPaintTheBarsAndFallBackOnBadColours() {
        // "blue?" cannot be parsed, so the nav strip gets fallbackColor. The mask 24 keeps
        // APPEARANCE_LIGHT_STATUS_BARS (8) and APPEARANCE_LIGHT_NAVIGATION_BARS (16). The dark
        // #112233 sets no status bit, and the test expects the fallback to be light, which gives
        // 16.
        bridge.barColors("#112233", "blue?");
        assertEquals(0xFF112233, ((ColorDrawable) activity.content.getBackground()).getColor());
        assertEquals(activity.fallbackColor, ((ColorDrawable) activity.navStrip.getBackground()).getColor());
        assertEquals(16, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);

        // White on top has luminance above 0.5, so it sets 8; black at the bottom adds nothing.
        bridge.barColors("#FFFFFF", "#000000");
        assertEquals(8, activity.getWindow().getInsetsController().getSystemBarsAppearance() & 24);
    }

    @Test
    public void shareSendsTextAndSubjectThroughAChooser() {
        bridge.share("the text", "the subject");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("the text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("the subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void toastShowsAtMost200Characters() {
        // A 250-character message is cut to its first 200 characters.
        bridge.toast("x".repeat(250));
        assertEquals("x".repeat(200), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksThePageThenGoesBackOrMovesTheTaskBack() {
        // The back press goes to the page as a script, and its result comes back through
        // StringValueCallback.
        activity.onBackPressed();
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("'keeplyback'"));
        assertTrue(shadowWeb.getLastEvaluatedJavascriptCallback() instanceof StringValueCallback);

        // evaluateJavascript hands back JSON-encoded strings, so "handled" arrives quoted. When
        // the page cancels the event, neither goBack nor moveTaskToBack happens.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"handled\"");
        assertEquals(0, shadowWeb.getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        shadowWeb.setCanGoBack(true);
        // An empty result means the page did not handle the event, so the WebView goes back while
        // it can.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals(1, shadowWeb.getGoBackInvocations());

        shadowWeb.setCanGoBack(false);
        // A null result is treated like an empty one. With no history, the task moves to the back.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void insetsPadTheContentAndSizeTheNavStrip() {
        // The bars are 24 at the top and 48 at the bottom, and the IME is 800 at the bottom. The
        // content is padded 24 on top and 800 below, while the nav strip keeps the bar height of
        // 48.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 800))
                .build();
        activity.content.dispatchApplyWindowInsets(insets);
        assertEquals(24, activity.content.getPaddingTop());
        assertEquals(800, activity.content.getPaddingBottom());
        assertEquals(48, activity.navStrip.getLayoutParams().height);
    }

    @Test
    public void microphoneIsAskedForThenGrantedByThePermissionResult() {
        // A request from the HOME origin asks for RECORD_AUDIO and POST_NOTIFICATIONS under code
        // 1. The WebView request is held in pendingPermission until the result comes in.
        Request request = new Request(HOME);
        shadowWeb.getWebChromeClient().onPermissionRequest(request);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS},
                asked.requestedPermissions);
        assertSame(request, activity.pendingPermission);

        // onRequestPermissionsResult checks the real permission with checkSelfPermission and
        // ignores grantResults, so granting it on the shadow application is what makes this a
        // grant.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {0, 0});
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE}, request.granted);
        assertNull(activity.pendingPermission);
    }

    @Test
    public void microphoneIsDeniedOffTheAppOrWithoutThePermission() {
        // A request from another origin is denied at once, with no prompt.
        Request stranger = new Request("https://elsewhere.example/");
        shadowWeb.getWebChromeClient().onPermissionRequest(stranger);
        assertTrue(stranger.denied);

        Request cancelled = new Request(HOME);
        shadowWeb.getWebChromeClient().onPermissionRequest(cancelled);
        // Cancelling clears the held request, so a later result has nothing to answer.
        shadowWeb.getWebChromeClient().onPermissionRequestCanceled(cancelled);
        assertNull(activity.pendingPermission);

        Request refused = new Request(HOME);
        shadowWeb.getWebChromeClient().onPermissionRequest(refused);
        // RECORD_AUDIO was never granted in this test, so the held request is denied even though
        // grantResults was passed.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});
        assertTrue(refused.denied);
        assertNull(refused.granted);
    }

    @Test
    public void fileChooserHandsOverPickedFilesOrTheCameraPhoto() throws Exception {
        // A camera app is registered so the chooser can offer a capture intent. The provider is
        // registered under the capture authority so writes to the photo URI land in the captures
        // file.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(CaptureProvider.class, "live.fourthepeople.keeply.capture");

        Uri[][] received = new Uri[1][];
        // Returning true means the app has taken the callback. The chooser is started under
        // request code 2.
        assertTrue(shadowWeb.getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, new Params()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        // The first initial intent is the camera shot, and its EXTRA_OUTPUT is the cameraUri the
        // activity remembers.
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals(activity.cameraUri, photo);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            // Writing three bytes makes the capture file non-empty. answerFileChooser only falls
            // back to the camera URI for an empty RESULT_OK result when the file has length above
            // 0.
            out.write(new byte[] {1, 2, 3});
        }
        // A RESULT_OK with no data returns just the photo, and both pending fields are cleared.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, received[0]);
        assertNull(activity.filePathCallback);
        assertNull(activity.cameraUri);

        Uri a = Uri.parse("content://files.example/a");
        Uri b = Uri.parse("content://files.example/b");
        shadowWeb.getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, new Params());
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // When ClipData is present it wins over getData. Data a plus clip items a and b gives [a,
        // b], not [a, a, b].
        ClipData picked = ClipData.newRawUri("files", a);
        picked.addItem(new ClipData.Item(b));
        Intent result = new Intent().setData(a);
        result.setClipData(picked);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[] {a, b}, received[0]);

        shadowWeb.getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, new Params());
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled chooser sends null to the page, not an empty array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void recordingKeepsTheServiceAliveUntilStopAndStopReachesThePage() {
        load(HOME, false);
        // After a good load, recording(true) starts RecordingService.
        bridge.recording(true);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RecordingService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. The service then posts an ongoing
        // foreground notification and holds a wake lock.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, started)
                .create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.recording_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        Notification.Action stop = notification.actions[0];
        assertEquals(activity.getString(R.string.recording_stop), stop.title.toString());
        // The Stop action's saved intent arrives through newIntent. Since the page is loaded,
        // keeplystop is evaluated immediately instead of being queued.
        controller.newIntent(shadowOf(stop.actionIntent).getSavedIntent());
        assertEquals("window.dispatchEvent(new Event('keeplystop'));", shadowWeb.getLastEvaluatedJavascript());

        // recording(false) stops the service, and destroying the service releases the wake lock.
        bridge.recording(false);
        assertEquals(RecordingService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(lock.isHeld());

        // When a page load follows recording(true), recording ends: keepAlive is false again and a
        // stop of RecordingService is recorded.
        bridge.recording(true);
        load(HOME, false);
        assertFalse(activity.keepAlive);
        assertEquals(RecordingService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stopBeforeThePageLoadsWaitsForIt() {
        // A Stop intent that arrives before any page load is queued, and the first good load then
        // runs it.
        controller.newIntent(new Intent(activity, MainActivity.class).setAction("live.fourthepeople.keeply.STOP_RECORDING"));
        assertEquals(1, activity.pendingScripts.size());
        load(HOME, false);
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("keeplystop"));
    }

    @Test
    public void exportWritesTheChunksToTheChosenDocument() {
        load(HOME, false);
        // A chunk is refused while no export is ready.
        assertFalse(bridge.saveChunk("aGVsbG8="));
        // "/" and "?" in the name each become "_", giving "my_report_.zip". The picker uses
        // request code 3, and the state is "waiting" until it answers.
        bridge.saveBegin("my/report?.zip", "application/zip");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("my_report_.zip", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("application/zip", picker.intent.getType());
        assertEquals("waiting", bridge.saveState());

        Uri document = Uri.parse("content://documents.example/report");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        // RESULT_OK with a document opens its output stream and moves the state to "ready".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("ready", bridge.saveState());
        // Each chunk is decoded on its own: "aGVs" gives "hel" and "bG8=" gives "lo", written in
        // order as "hello". saveEnd closes the stream and returns the state to "idle".
        assertTrue(bridge.saveChunk("aGVs"));
        assertTrue(bridge.saveChunk("bG8="));
        assertTrue(bridge.saveEnd());
        assertEquals("hello", written.toString());
        assertEquals("idle", bridge.saveState());
        assertNull(activity.outputStream);
    }

    @Test
    public void exportIsCancelledByThePickerThePageOrANavigation() {
        load(HOME, false);
        // A blank name falls back to "Keeply-export.zip", and an invalid type falls back to
        // application/octet-stream.
        bridge.saveBegin("   ", "not a type");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Keeply-export.zip", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("application/octet-stream", picker.intent.getType());
        // A cancelled picker returns the state to "idle".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("idle", bridge.saveState());

        Uri document = Uri.parse("content://documents.example/report");
        bridge.saveBegin("report.zip", "application/zip");
        picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, new ByteArrayOutputStream());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        // saveCancel closes and deletes the half-written document through discardPendingExport, so
        // a later saveEnd has nothing to finish and returns false.
        bridge.saveCancel();
        assertEquals("idle", bridge.saveState());
        assertNull(activity.outputStream);
        assertFalse(bridge.saveEnd());

        // A main-frame load starting on another host leaves saveState reporting "error".
        client.onPageStarted(web, "https://elsewhere.example/", null);
        assertEquals("error", bridge.saveState());
    }

    /**
     * Tests the FLAG_SECURE bit in the current window attributes.
     */
    boolean secureFlag() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Every request here is a GET with a gesture, no redirect and no headers; only the URL and the
     * frame vary.
     */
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

    /**
     * A host-lookup error, which PageClient sees as a failed load when it is reported for the main
     * frame.
     */
    static final class Error extends WebResourceError {
        @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        @Override public CharSequence getDescription() { return "offline"; }
    }

    /**
     * Reports a crash rather than a kill, for the renderer-gone path.
     */
    static final class Gone extends RenderProcessGoneDetail {
        @Override public boolean didCrash() { return true; }
        @Override public int rendererPriorityAtExit() { return 0; }
    }

    /**
     * Records grant and deny so tests can check which answer the activity gave. It only asks for
     * audio capture.
     */
    static final class Request extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;

        Request(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[] {RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    static final class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
