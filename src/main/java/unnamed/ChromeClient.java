/*
 * Serves the WebView's permission prompts and file inputs for MainActivity. A permission request
 * is passed to the UI thread as a PermissionTask, and a cancelled request clears
 * activity.pendingPermission only when it is that same request. A file input replaces
 * activity.filePathCallback and may add a camera intent that writes to a fresh file in the cache's
 * captures folder, exposed through a content URI. The chooser then starts with request code 2, and
 * the callback and cameraUri are left on the activity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import live.fourthepeople.keeply.MainActivity;
import live.fourthepeople.keeply.R;

public final class ChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        activity.runOnUiThread(new PermissionTask(request, activity));
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // Compared by identity, so cancelling an older request never clears a newer one that is
        // still waiting.
        if (activity.pendingPermission == request) {
            activity.pendingPermission = null;
        }
    }

    /** Hands the page's file input to the system chooser, with a camera
     *  entry when the input asks for images. */
    @Override
    public boolean onShowFileChooser(
        WebView view,
        ValueCallback<Uri[]> callback,
        FileChooserParams params
    ) {
        assert view != null;
        assert callback != null;
        assert params != null;
        // A callback still pending from an earlier chooser is answered with null, meaning no
        // files, before this one takes its place.
        ValueCallback<Uri[]> stale = activity.filePathCallback;
        if (stale != null) {
            stale.onReceiveValue(null);
        }
        activity.filePathCallback = callback;
        // Cleared so a capture URI from an earlier chooser is not kept when this chooser offers no
        // camera.
        activity.cameraUri = null;

        Intent picker = params.createIntent();
        if (params.getMode()
            == FileChooserParams.MODE_OPEN_MULTIPLE) {
            picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        List<Intent> initialIntents = new ArrayList<>();

        // No accept types, a blank one or an image type count as an image
        // request, which also gets a camera entry.
        String[] accept = params.getAcceptTypes();
        // An empty accept list counts as an image request, and the loop stops at the first blank
        // or image type. For ["application/pdf", "image/png"] the first gives false and the second
        // true. For [""] the inner loop never runs, so blank stays true and it counts as well.
        boolean isImageRequest = accept.length == 0;
        for (int i = 0; i < accept.length && !isImageRequest; i++) {
            String type = accept[i];
            boolean blank = true;
            for (int j = 0; j < type.length() && blank; j++) {
                char c = type.charAt(j);
                blank = Character.isWhitespace(c) || Character.isSpaceChar(c);
            }
            isImageRequest = blank || type.startsWith("image/");
        }

        if (isImageRequest) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> senders = activity.getPackageManager()
                .queryIntentActivities(camera, 0);
            if (senders.isEmpty()) {
                // No camera app installed: skip the option.
                camera = null;
            } else {
                // Captures older than a day are pruned first.
                long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                File dir = new File(activity.getCacheDir(), "captures");
                dir.mkdirs();
                // The cutoff is 86,400,000 ms, or 24 hours. listFiles returns null when the folder
                // can't be listed, and old files are gathered first and then deleted, without
                // checking whether each delete worked.
                File[] oldFiles = dir.listFiles();
                if (oldFiles != null) {
                    List<File> collectible = new ArrayList<>();
                    for (File f : oldFiles) {
                        if (f.lastModified() < cutoff) {
                            collectible.add(f);
                        }
                    }
                    for (File f : collectible) {
                        f.delete();
                    }
                }

                // Every photo gets its own file in the cache's captures
                // folder, served through CaptureProvider; the camera apps
                // get read and write access to it.
                String photoName = "photo_" + System.currentTimeMillis()
                    + ".jpg";
                File captures = new File(activity.getCacheDir(), "captures");
                captures.mkdirs();
                try {
                    // createNewFile leaves an existing file as it is; an IOException goes out
                    // through rethrow unchanged, escaping this method without being declared.
                    new File(captures, photoName).createNewFile();
                } catch (IOException e) {
                    throw rethrow(e);
                }
                Uri uri = Uri.parse(
                    "content://live.fourthepeople.keeply.capture/".concat(photoName)
                );
                for (ResolveInfo info : senders) {
                    activity.grantUriPermission(
                        info.activityInfo.packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                }

                activity.cameraUri = uri;
                camera = camera
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
            }
            if (camera != null) {
                initialIntents.add(camera);
            }
        }

        Intent chooser = Intent.createChooser(
            picker,
            activity.getString(R.string.add_photo)
        );

        assert chooser != null;
        // The camera intent, when there is one, is offered beside the picker through
        // EXTRA_INITIAL_INTENTS; with none, an empty array is passed.
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            initialIntents.toArray(new Intent[0])
        );

        // No activity can show the chooser: drop the pending callback.
        try {
            // Returning true tells the WebView that the callback will be answered later, once the
            // chooser's result arrives.
            activity.startActivityForResult(chooser, 2);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returning false tells the WebView that no chooser was shown; the callback itself is
            // not invoked here, and cameraUri and any capture file just created are left as they
            // are.
            activity.filePathCallback = null;
            return false;
        }
    }

    /** Lets a checked exception propagate unchanged. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // cast is erased, and the original checked exception is thrown as is. The RuntimeException
        // return type lets callers write throw rethrow(e), which ends control flow for the
        // compiler.
        throw (T) thrown;
    }
}
