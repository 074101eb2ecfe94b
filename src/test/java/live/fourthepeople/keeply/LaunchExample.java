/*
 * The start: builds MainActivity through Robolectric, as the launcher would, and prints what it
 * shows. Run it alone with `mvn -q test -Dtest=LaunchExample`; the normal test run leaves it out.
 */
package live.fourthepeople.keeply;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("WebView loads: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Offline screen visible: " + (activity.offlineLayout.getVisibility() == View.VISIBLE));
        System.out.println("FLAG_SECURE on: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
    }
}
