/*
 * Static helpers for the package. They cover null-safe equality, mapping a content URI's last path
 * segment to a file in the cache's captures directory, and throwing UninitializedException for a
 * field read before it was set. EMPTY_ARRAY is one shared zero-length array.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import live.fourthepeople.keeply.CaptureProvider;

public abstract class CommonUtils {
  public static final Object[] EMPTY_ARRAY = new Object[0];

  public static boolean equalsNullSafe(Object first, Object second) {
    return first == null ? second == null : first.equals(second);
  }

  /**
   * Only a segment that is non-null and matches CaptureProvider.captureNamePattern.pattern reaches
   * new File. mkdirs creates captures on first use, and its result is not checked.
   */
  public static File captureFile(Context context, Uri uri) {
    String lastPathSegment = uri.getLastPathSegment();
    if (lastPathSegment == null) {
      throw new IllegalArgumentException("no file");
    }
    if (!CaptureProvider.captureNamePattern.pattern.matcher(lastPathSegment).matches()) {
      throw new IllegalArgumentException("bad name");
    }
    File captures = new File(context.getCacheDir(), "captures");
    captures.mkdirs();
    return new File(captures, lastPathSegment);
  }

  public static void throwUninitialized(String name) {
    UninitializedException exception =
        new UninitializedException(
            "lateinit property " + name + " has not been initialized");
    // Drop this helper's own frames so the trace starts at the caller.
    String className = CommonUtils.class.getName();
    StackTraceElement[] stackTrace = exception.getStackTrace();
    int length = stackTrace.length;
    int last = -1;
    // Keeps the last frame index whose class is CommonUtils. With frames [CommonUtils, Caller, …],
    // last becomes 0 and the trace starts at Caller. With no match, last stays -1 and the whole
    // trace is kept.
    for (int i = 0; i < length; i++) {
      if (className.equals(stackTrace[i].getClassName())) {
        last = i;
      }
    }
    exception.setStackTrace(Arrays.copyOfRange(stackTrace, last + 1, length));
    throw exception;
  }
}
