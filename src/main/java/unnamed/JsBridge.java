/*
 * Receives calls from the page's JavaScript on a WebView thread and turns them into work for
 * MainActivity. Calls that change UI or activity state are wrapped in task objects and passed to
 * applyUiState or runOnUiThread, while saveChunk, saveEnd, saveState and isSecure act at once on
 * the calling thread. File export runs in order: saveBegin, then repeated saveChunk, then saveEnd
 * or saveCancel. The open stream, target URI and export state live in activity fields, and isBusy
 * is the flag PageClient sets on each navigation start.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.OutputStream;

import live.fourthepeople.keeply.MainActivity;

/** The {@code window.KeeplyApp} object exposed to the web page. Calls
 *  arrive on a WebView thread; the ones that change activity state are
 *  handed to the activity as tasks. */
public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** The page's background colours at its top and bottom edge. */
    @JavascriptInterface
    public void barColors(String top, String bottom) {
        activity.applyUiState(new DeferredAction(activity, top, bottom, (byte) 1));
    }

    /** The stored "secure" preference, on by default. */
    @JavascriptInterface
    public boolean isSecure() {
        return ((SharedPreferences) activity.preferences.getValue())
               .getBoolean("secure", true);
    }

    /** Told by the page when a MediaRecorder starts or stops. */
    @JavascriptInterface
    public void recording(boolean active) {
        activity.applyUiState(new RecordingToggleTask(activity, active, (byte) 0));
    }

    @JavascriptInterface
    public void setSecure(boolean on) {
        // Same task class as recording(), told apart only by the trailing byte.
        activity.applyUiState(new RecordingToggleTask(activity, on, (byte) 1));
    }

    @JavascriptInterface
    public void share(String text, String subject) {
        activity.applyUiState(new ShareTask(subject, text, activity, this));
    }

    /** Streamed file export, step 1. */
    @JavascriptInterface
    public void saveBegin(String name, String mime) {
        activity.applyUiState(
            new DeferredAction(activity, name, mime, (byte) 0)
        );
    }

    /** Step 2: one base64 chunk, written straight to the open stream.
     *  Refused off the trusted page, before "ready", without a stream,
     *  or when longer than 2,000,000 characters. */
    @JavascriptInterface
    public boolean saveChunk(String base64) {
        // The stream is read once into a local, so the null check and the write use the same
        // object even if the activity field is changed meanwhile.
        OutputStream stream = activity.outputStream;
        // The length cap is checked before decoding: 2,000,000 base64 characters decode to at most
        // 1,500,000 bytes, which bounds what one chunk can buffer.
        if (activity.isBusy
            && CommonUtils.equalsNullSafe(activity.exportState, "ready")
            && stream != null
            && base64.length() <= 2_000_000) {
            // On bad base64 or a write error the stream stays open and exportState is left as it
            // was; the page only gets false back.
            try {
                stream.write(Base64.decode(base64, Base64.DEFAULT));
                return true;
            } catch (Exception ignored) {
                // Bad base64 or a failed write.
                return false;
            }
        }
        return false;
    }

    /** Step 3: flushes and closes the file; false when that fails or no
     *  export is open. */
    @JavascriptInterface
    public boolean saveEnd() {
        OutputStream stream = activity.outputStream;
        if (!activity.isBusy || stream == null) {
            return false;
        }
        // The fields are reset only after close succeeds; on failure they stay set and an
        // ActivityTask is posted to the UI thread with the byte value that saveCancel does not
        // use.
        try {
            stream.flush();
            stream.close();
            activity.outputStream = null;
            activity.outputUri = null;
            activity.exportState = "idle";
            return true;
        } catch (Exception e) {
            activity.runOnUiThread(new ActivityTask(activity, (byte) 1));
            return false;
        }
    }

    /** The export state the page polls; "error" off the trusted page. */
    @JavascriptInterface
    public String saveState() {
        return activity.isBusy ? activity.exportState : "error";
    }

    @JavascriptInterface
    public void toast(String message) {
        activity.applyUiState(new ToastTask(activity, message));
    }

    /** Cancels the in-flight export on the UI thread. */
    @JavascriptInterface
    public void saveCancel() {
        // Unlike the other state-changing calls, this posts straight through runOnUiThread instead
        // of applyUiState.
        activity.runOnUiThread(new ActivityTask(activity, (byte) 0));
    }
}
