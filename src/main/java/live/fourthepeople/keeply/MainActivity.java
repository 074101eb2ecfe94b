/*
 * The app's only screen: a full-screen WebView on https://app.example/ with the offline layout
 * over it and a strip behind the navigation bar. The helper classes read and write its public
 * fields: PageClient tracks each load in isBusy, isPageLoaded and isHidden, JsBridge hands the
 * page's calls to applyUiState, which runs them only on the trusted page, and the export,
 * permission and file chooser state waits here for the results that come back.
 */
package live.fourthepeople.keeply;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.BackCallback;
import unnamed.BackCompat;
import unnamed.ChromeClient;
import unnamed.CommonUtils;
import unnamed.InsetsListener;
import unnamed.JsBridge;
import unnamed.PageClient;
import unnamed.PermissionTask;
import unnamed.PlatformCompat;
import unnamed.PrefsProvider;
import unnamed.Producer;
import unnamed.ReloadClickListener;
import unnamed.StringValueCallback;
import unnamed.SynchronizedLazy;
import unnamed.WindowStyling;

public final class MainActivity extends Activity {
    private static final String HOME = "https://app.example/";
    private static final String STOP_RECORDING = "live.fourthepeople.keeply.STOP_RECORDING";

    public WebView webView;
    public View content;
    public View navStrip;
    public View offlineLayout;
    /** True while the current main-frame load is https on app.example. */
    public boolean isBusy;
    public boolean isPageLoaded;
    /** True when the main frame failed during the current load. */
    public boolean isHidden;
    /**
     * The recording state last asked for, cleared when its start is refused; RecordingService runs
     * while it is true.
     */
    public boolean keepAlive;
    public boolean rendererGone;
    public boolean suppressErrors;
    /** "idle", "waiting", "ready" or "error", as saveState reports it. */
    public String exportState = "idle";
    public OutputStream outputStream;
    public Uri outputUri;
    public PermissionRequest pendingPermission;
    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;
    /** Scripts that wait for the next successful page load. */
    public ArrayList<String> pendingScripts = new ArrayList<>();
    public SynchronizedLazy preferences = new SynchronizedLazy(new PrefsProvider(this));
    public int fallbackColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowStyling.disableFitSystemWindows(window);
        PlatformCompat.disableNavBarContrast(window);
        if (((SharedPreferences) preferences.getValue()).getBoolean("secure", true)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_main);
        content = findViewById(R.id.content);
        navStrip = findViewById(R.id.nav_strip);
        offlineLayout = findViewById(R.id.offline);
        webView = findViewById(R.id.web);
        findViewById(R.id.reload).setOnClickListener(new ReloadClickListener(this));
        content.setOnApplyWindowInsetsListener(new InsetsListener(this));
        fallbackColor = getColor(R.color.fallback);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "KeeplyApp");
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCompat.registerBackCallback(getOnBackInvokedDispatcher(), new BackCallback(this));
        }
        handleStopRecording(getIntent());
        webView.loadUrl(HOME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleStopRecording(intent);
    }

    /** The notification's Stop action: tells the page, now or after the next good load. */
    private void handleStopRecording(Intent intent) {
        if (intent == null || !STOP_RECORDING.equals(intent.getAction())) {
            return;
        }
        String script = "window.dispatchEvent(new Event('keeplystop'));";
        if (isPageLoaded) {
            webView.evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    /** Runs the producer on the UI thread, and only while the trusted page is shown. */
    public void applyUiState(Producer producer) {
        runOnUiThread(new PermissionTask(this, producer));
    }

    public void applyColors(int top, int bottom) {
        content.setBackgroundColor(top);
        navStrip.setBackgroundColor(bottom);
        int appearance = (Color.luminance(top) > 0.5f ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0)
                | (Color.luminance(bottom) > 0.5f ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0);
        WindowStyling.applySystemBarsAppearance(getWindow().getInsetsController(), appearance);
    }

    /** Closes and deletes a half-written export and returns to "idle". */
    public void discardPendingExport() {
        OutputStream stream = outputStream;
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
        Uri uri = outputUri;
        if (uri != null) {
            try {
                DocumentsContract.deleteDocument(getContentResolver(), uri);
            } catch (Exception ignored) {
            }
        }
        outputStream = null;
        outputUri = null;
        exportState = "idle";
    }

    /** Asks the page first; it handles the back press when it cancels the keeplyback event. */
    public void handleBackPress() {
        webView.evaluateJavascript(
                "(function () { var e = new Event('keeplyback', { cancelable: true });"
                        + " return window.dispatchEvent(e) ? '' : 'handled'; })()",
                new StringValueCallback(this));
    }

    public void handleEmptyScriptResult() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            return;
        }
        PermissionRequest request = pendingPermission;
        pendingPermission = null;
        if (request == null) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            request.grant(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        } else {
            request.deny();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            answerFileChooser(resultCode, data);
        } else if (requestCode == 3) {
            Uri uri = data == null ? null : data.getData();
            if (resultCode != RESULT_OK || uri == null) {
                exportState = "idle";
                return;
            }
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                outputUri = uri;
                exportState = "ready";
            } catch (Exception e) {
                exportState = "error";
            }
        }
    }

    private void answerFileChooser(int resultCode, Intent data) {
        ValueCallback<Uri[]> callback = filePathCallback;
        Uri camera = cameraUri;
        filePathCallback = null;
        cameraUri = null;
        if (callback == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (resultCode == RESULT_OK && uris.isEmpty() && camera != null
                && CommonUtils.captureFile(this, camera).length() > 0) {
            uris.add(camera);
        }
        callback.onReceiveValue(uris.isEmpty() ? null : uris.toArray(new Uri[0]));
    }

    @Override
    protected void onDestroy() {
        suppressErrors = true;
        if (!rendererGone) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
