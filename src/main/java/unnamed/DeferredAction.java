/*
 * Producer with two behaviours chosen by kind. Kind 0 opens a create-document picker for an export
 * with a cleaned-up title and a checked MIME type, and records progress in exportState. Any other
 * kind parses two color strings and passes them to applyColors, with each color falling back to
 * fallbackColor on its own.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;

import java.util.regex.Pattern;

import live.fourthepeople.keeply.MainActivity;

public final class DeferredAction implements Producer {
  public final byte kind;
  public final MainActivity activity;
  public final String primary;
  public final String secondary;

  public DeferredAction(
      MainActivity activity,
      String primary,
      String secondary,
      byte kind) {
    this.kind = kind;
    this.activity = activity;
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override
  public final Object produce() {
    switch (this.kind) {
      case 0: {
        MainActivity activity = this.activity;
        activity.discardPendingExport();
        // Any character other than a letter, digit, dot, underscore, space or hyphen becomes an
        // underscore, so "my/report?.zip" becomes "my_report_.zip". The result then goes through
        // Strings.take with 100.
        String name = Strings.take(
            Pattern.compile("[^A-Za-z0-9._ -]").matcher(this.primary).replaceAll("_"), 100);
        // A blank file name falls back to the default export name.
        int i = 0;
        // Scans for the first non-blank character and substitutes the default only if none is
        // found. "   " becomes the default, but "///" has already become "___" and is kept.
        while (true) {
          if (i >= name.length()) {
            name = "Keeply-export.zip";
            break;
          }
          char ch = name.charAt(i);
          if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
            break;
          }
          i++;
        }
        Intent intent =
            new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(
                    !Pattern.compile("[a-z]+/[a-z0-9.+-]+").matcher(this.secondary).matches()
                        ? "application/octet-stream"
                        : this.secondary)
                .putExtra(Intent.EXTRA_TITLE, name);
        // The state is set to "waiting" before launching with request code 3. It becomes "error"
        // only if no app can handle the intent.
        activity.exportState = "waiting";
        try {
          activity.startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
          activity.exportState = "error";
        }
        return UnitValue.UNIT;
      }

      default: {
        MainActivity activity = this.activity;
        int primaryColor;
        try {
          // An unparsable string makes parseColor throw IllegalArgumentException. With "#112233"
          // and "blue?", the first color is used and the second falls back.
          primaryColor = Color.parseColor(this.primary);
        } catch (IllegalArgumentException e) {
          primaryColor = activity.fallbackColor;
        }
        int secondaryColor;
        try {
          secondaryColor = Color.parseColor(this.secondary);
        } catch (IllegalArgumentException e) {
          secondaryColor = activity.fallbackColor;
        }
        activity.applyColors(primaryColor, secondaryColor);
        return UnitValue.UNIT;
      }
    }
  }
}
