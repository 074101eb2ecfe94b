/*
 * Tracks each main-frame load for MainActivity and decides which URLs stay in the WebView.
 * onPageStarted sets isBusy only for https pages on app.example, resets the load flags and stops
 * RecordingService when keepAlive was set. onReceivedError records a failed main-frame load in
 * isHidden, which onPageFinished reads to show or hide the offline layout. A successful finish
 * injects the page script, then runs the scripts queued in pendingScripts. A dead renderer leads
 * to recreating the activity, and links off app.example go to outside apps for a short list of
 * schemes.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

import live.fourthepeople.keeply.MainActivity;
import live.fourthepeople.keeply.R;
import live.fourthepeople.keeply.RecordingService;

public final class PageClient extends WebViewClient {

    public final MainActivity activity;

    public PageClient(MainActivity activity) {
        this.activity = activity;
    }

    /** Marks a main-frame load failure; onPageFinished then shows the
     *  offline screen. Failures of subresources are ignored. */
    @Override
    public void onReceivedError(
        WebView view,
        WebResourceRequest request,
        WebResourceError error
    ) {
        assert view != null;
        assert request != null;
        assert error != null;
        if (request.isForMainFrame())
            activity.isHidden = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        assert view != null;

        // A null URL is parsed as an empty string, whose scheme is null, so isBusy becomes false.
        Uri requestUri = Uri.parse(url == null ? "" : url);
        boolean isHttps = requestUri != null
            && CommonUtils.equalsNullSafe(requestUri.getScheme(), "https");
        activity.isBusy = isHttps
            && "app.example".equalsIgnoreCase(requestUri.getHost());

        activity.discardPendingExport();
        activity.isPageLoaded = false;
        // Cleared here so an error from the previous load can't mark this one; only
        // onReceivedError during this load sets it again.
        activity.isHidden = false;

        // The flag is cleared along with the stop, so a later navigation does not stop the service
        // again unless keepAlive is set anew.
        if (activity.keepAlive) {
            activity.keepAlive = false;
            activity.stopService(new Intent(activity, RecordingService.class));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        assert view != null;
        ArrayList<String> scripts = activity.pendingScripts;

        // The offline layout is visible exactly when the main frame failed during this load.
        activity.offlineLayout.setVisibility((activity.isHidden) ? View.VISIBLE : View.GONE);

        if (!activity.isHidden) {
            // Patches MediaRecorder.prototype.start so the page reports
            // recordings through window.KeeplyApp.recording(); the
            // window.__keeplyApp marker keeps it from running twice on one
            // page.

            // The page's background colours at the top and bottom edge are
            // sampled every 600 ms and sent through barColors() when they
            // change.
            String script = "\n"
                + "(function () {\n"
                + "  if (window.__keeplyApp || !window.KeeplyApp) return;\n"
                + "  window.__keeplyApp = true;\n"
                + "  var A = window.KeeplyApp;\n"
                + "\n"
                + "  if (window.MediaRecorder) {\n"
                + "    var P = MediaRecorder.prototype, start = P.start, live = 0;\n"
                + "    P.start = function () {\n"
                + "      var result = start.apply(this, arguments);\n"
                + "      live++; A.recording(true);\n"
                + "      this.addEventListener('stop', function () {\n"
                + "        live = Math.max(0, live - 1);\n"
                + "        if (!live) A.recording(false);\n"
                + "      }, { once: true });\n"
                + "      return result;\n"
                + "    };\n"
                + "  }\n"
                + "\n"
                + "  function hex(p) {\n"
                + "    return '#' + p.slice(0, 3).map(function (v) {\n"
                + "      return ('0' + Math.round(v).toString(16)).slice(-2);\n"
                + "    }).join('');\n"
                + "  }\n"
                + "  function solid(el) {\n"
                + "    for (; el && el.nodeType === 1; el = el.parentElement) {\n"
                + "      var m = getComputedStyle(el).backgroundColor.match(/rgba?\\(([^)]+)\\)/);\n"
                + "      if (!m) continue;\n"
                + "      var p = m[1].split(/[\\s,\\/]+/).filter(Boolean).map(parseFloat);\n"
                + "      if (p.length < 4 || p[3] >= 0.98) return hex(p);\n"
                + "    }\n"
                + "    return null;\n"
                + "  }\n"
                + "  function at(y) {\n"
                + "    return solid(document.elementFromPoint(innerWidth / 2, y)) ||\n"
                + "      solid(document.body) || solid(document.documentElement) || '';\n"
                + "  }\n"
                + "  var last = '';\n"
                + "  function tick() {\n"
                + "    if (document.hidden) return;\n"
                + "    var top = at(1), bottom = at(innerHeight - 2);\n"
                + "    if (top + bottom !== last) { last = top + bottom; A.barColors(top, bottom); }\n"
                + "  }\n"
                + "  tick();\n"
                + "  setInterval(tick, 600);\n"
                + "})();\n";
            // In the script, solid() climbs from the element under the point through its ancestors
            // and takes the first background whose alpha is missing or at least 0.98, so rgba(0,
            // 0, 0, 0) is skipped. hex() rounds the first three channels, so rgb(255, 0, 16)
            // becomes #ff0010. When nothing qualifies, the edge is sent as an empty string.
            view.evaluateJavascript(script, null);

            // Flush scripts queued while the page was loading.
            activity.isPageLoaded = true;
            for (String pending : scripts) {
                view.evaluateJavascript(pending, null);
            }
            // After a failed load the queue is neither run nor cleared, so its scripts wait for
            // the next load that succeeds.
            scripts.clear();
        }
    }

    /** The renderer died: drop this WebView and recreate the activity. */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        assert view != null;
        assert detail != null;
        // Returning true tells the system the crash was handled, so the app process is not killed.
        // The dead WebView cannot be used again, so it is detached and destroyed, and recreate
        // builds the activity anew.
        activity.rendererGone = true;
        ViewParent parent = view.getParent();
        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (group != null) {
            group.removeView(view);
        }
        view.destroy();
        activity.recreate();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view,
        WebResourceRequest request
    ) {
        assert view != null;
        assert request != null;
        Uri parsedUrl = request.getUrl();
        // Only https URLs on app.example, with the host compared case-insensitively, load inside
        // the WebView.
        if (parsedUrl != null && CommonUtils.equalsNullSafe(parsedUrl.getScheme(), "https")
            && "app.example".equalsIgnoreCase(parsedUrl.getHost())) {
            return false;
        }
        // Other links go to an outside app, for a few schemes only.
        Uri target = request.getUrl();
        Collection<String> schemes = new LinkedHashSet<>(
            Arrays.asList("http", "https", "mailto", "tel", "sms")
        );
        // Any other scheme is swallowed: for intent: or file: links true is returned and nothing
        // opens. http and https to other hosts, mailto, tel and sms go to whatever app handles
        // ACTION_VIEW.
        if (!schemes.contains(target.getScheme())) {
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (ActivityNotFoundException e) {
            // When no app handles the link a toast is shown, and the WebView still does not load
            // it.
            Toast.makeText(activity, activity.getString(R.string.no_app), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
