/*
 * Runnable with two modes chosen by constructor. Kind 0 runs a Producer only when errors are not
 * suppressed and the WebView's page is https on host app.example. Kind 1 answers a WebView
 * PermissionRequest: it grants audio capture when RECORD_AUDIO is already held. Otherwise it holds
 * the request in pendingPermission and asks for the runtime permission.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import java.util.ArrayList;

import live.fourthepeople.keeply.MainActivity;

public final class PermissionTask implements Runnable {
  public final byte kind;
  public final Object payload;
  public final MainActivity activity;

  public PermissionTask(MainActivity activity, Producer producer) {
    this.kind = 0;
    this.activity = activity;
    this.payload = producer;
  }

  public PermissionTask(PermissionRequest request, MainActivity activity) {
    this.kind = 1;
    this.payload = request;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        Producer producer = (Producer) this.payload;
        MainActivity activity = this.activity;
        if (!activity.suppressErrors) {
          WebView webView = activity.webView;
          if (webView == null) {
              CommonUtils.throwUninitialized("web");
          }
          String url = webView.getUrl();
          // A null URL becomes empty. The parsed result then has no https scheme, so the producer
          // is skipped.
          if (url == null) {
            url = "";
          }
          Uri uri = Uri.parse(url);
          // The scheme must equal "https" exactly, while the host is compared ignoring case.
          if ((uri != null
              && CommonUtils.equalsNullSafe(uri.getScheme(), "https"))
              && "app.example".equalsIgnoreCase(uri.getHost())) {
            producer.produce();
          }
        }
        return;

      default:
        PermissionRequest request = (PermissionRequest) this.payload;
        Uri origin = request.getOrigin();
        // Any origin other than https on app.example is denied before its resources are examined.
        if ((origin == null
            || !CommonUtils.equalsNullSafe(origin.getScheme(), "https"))
            || !"app.example".equalsIgnoreCase(origin.getHost())) {
          request.deny();
        } else {
          String[] resources = request.getResources();
          if (ArraySearch.contains(resources, PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            if (this.activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
              // Only AUDIO_CAPTURE is granted, even if the page asked for other resources as well.
              request.grant(new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE});
            } else {
              // Only one request can wait. An earlier pending one is denied before it is replaced,
              // so it is never left unanswered.
              PermissionRequest earlier = this.activity.pendingPermission;
              if (earlier != null) {
                earlier.deny();
              }
              this.activity.pendingPermission = request;
              String[] audio = {Manifest.permission.RECORD_AUDIO};
              ArrayList permissions = new ArrayList(new ReadOnlyArrayCollection(audio));
              // On API 33 and up, the notification permission is asked for in the same request.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                  permissions.add(Manifest.permission.POST_NOTIFICATIONS);
              }
              // Request code 1 identifies this request in the activity's permission result
              // callback.
              this.activity.requestPermissions((String[]) permissions.toArray(new String[0]), 1);
            }
          } else {
            request.deny();
          }
        }
        return;
    }
  }

}
