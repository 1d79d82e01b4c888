package app.norvator.tv.norvator;

/** What the Android build would generate for the app's namespace (written by hand: no Gradle here). */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "nl.streamgroup.skylinkcz";
  public static final String BUILD_TYPE = "dev";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
