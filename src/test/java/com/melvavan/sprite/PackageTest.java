/*
 * Packs the app's APK once with the aapt tool, then checks that its dumped badging matches
 * BuildConfig and that its resource table contains every field of R. Every call goes through one
 * helper that fails the test on a nonzero exit.
 */
package com.melvavan.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PackageTest {
  @BeforeClass
  public static void pack() throws Exception {
    aapt("package -f -M src/main/AndroidManifest.xml -S src/main/res"
        + " -I /usr/share/android-framework-res/framework-res.apk -F target/sprite.apk");
  }

  private static String aapt(String args) throws Exception {
    // Splitting on single spaces means no argument may contain a space.
    Process process = new ProcessBuilder(("aapt " + args).split(" ")).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so a full pipe cannot stall aapt; it doubles as
    // the failure message.
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(out, 0, process.waitFor());
    return out;
  }

  @Test
  public void packageIsNamedByBuildConfig() throws Exception {
    assertTrue(aapt("dump badging target/sprite.apk").startsWith("package: name='" + BuildConfig.APPLICATION_ID
        + "' versionCode='" + BuildConfig.VERSION_CODE + "' versionName='" + BuildConfig.VERSION_NAME + "'"));
  }

  @Test
  public void everyFieldOfRIsPacked() throws Exception {
    // R field names use underscores where resource names may have dots, so "Theme.App" must match
    // the field Theme_App.
    String resources = aapt("dump resources target/sprite.apk").replace('.', '_');
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (var field : type.getFields()) {
        // Colons on both sides stop a name from matching as a prefix of a longer one.
        String entry = ":" + type.getSimpleName() + "/" + field.getName() + ":";
        assertTrue(entry, resources.contains(entry));
      }
    }
  }
}
