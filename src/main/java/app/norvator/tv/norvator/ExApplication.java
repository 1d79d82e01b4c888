/*
 * Builds the Dagger app component when the process starts and hands it out through static getters.
 * It then starts crash and debug tools according to feature flags and the build type. It also
 * registers itself for every activity's lifecycle: start runs a session check, and resume and
 * pause report page engagement and switch a local "Redirect" receiver on and off, which sends the
 * current activity to relogin. A static recreate stamp lets activities notice a global change and
 * recreate themselves. The static getters rely on onCreate having run first.
 */
package app.norvator.tv.norvator;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import app.norvator.tv.norvator.common.AppLifeAwareDataChangeHandler;
import app.norvator.tv.norvator.common.CommonUtils;
import app.norvator.tv.norvator.common.component.CommonComponent;
import app.norvator.tv.norvator.ds.config.FeatureFlags;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.ds.tracking.PageTrackable;
import app.norvator.tv.norvator.error_reporter.ErrorReporterSetup;
import app.norvator.tv.norvator.introduction.IntroductionActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.login_types.norvator.NorvatorLoginActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.openx.OpenXActivity;
import app.norvator.tv.norvator.session.check.SessionChecker;
import app.norvator.tv.norvator.startup.AppStartup;
import app.norvator.tv.norvator.stats.errors.NetworkErrorHandler;
import app.norvator.tv.norvator.stats.errors.ReporterNorvatorHandler;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ExApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

  private static final String TAG = "ExApplication";

  /**
   * Set in onActivityStarted and reset to null in onActivityDestroyed, whichever activity is being
   * destroyed.
   */
  public Activity foregroundActivity = null;
  /**
   * Process-wide counter: an activity stores the value from getRecreateStamp and later passes it
   * to recreateIfStampChanged.
   */
  private static int sRecreateStamp;

  /**
   * Null until onCreate assigns it; until then getAppComponent returns null and the other static
   * getters throw NullPointerException.
   */
  private static AppComponent appComponent;
  /** The TV-API view models' factory. */
  public static final androidx.lifecycle.ViewModelProvider.Factory factory = viewmodel.ViewModelFactoryProvider.INSTANCE.invoke();
  private DataProvider dataProvider;
  /**
   * One receiver shared by all activities, retargeted on each resume, registered on resume and
   * unregistered on pause.
   */
  private RedirectReceiver redirectReceiver = new RedirectReceiver();

  static {
    // Runs once when the class loads, before onCreate, so vector drawables from resources work in
    // compat views from the first activity.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  public static AppComponent getAppComponent() {
    return appComponent;
  }

  public static DataProvider getDataProvider() {
    return appComponent.getDataProvider();
  }

  public static FeatureFlags getFeatureFlags() {
    return appComponent.getFeatureFlags();
  }

  public static CommonComponent getCommonComponent() {
    return appComponent.getCommonComponent();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Must come before the flag checks below, because getFeatureFlags reads appComponent.
    appComponent = createAppComponent();

    // True for every build type except "dev". For example, "release" gives true, so Crashlytics,
    // Fabric and Stetho may start; "dev" gives false and skips all three. LeakCanary does not
    // check this value.
    boolean disabledInDebug = !BuildConfig.BUILD_TYPE.equals("dev");

    // The two branches exclude each other: with the Crashlytics flag on, FabricInitializer is not
    // called even if the Fabric flag is also on.
    if (getFeatureFlags().isCrashlyticsEnabled() && disabledInDebug) {
      Fabric.with(this, new Crashlytics());
    } else if (getFeatureFlags().isFabricEnabled() && disabledInDebug) {
      FabricInitializer.init(this);
    }

    if (getFeatureFlags().isStethoEnabled() && disabledInDebug) {
      StethoInitializer.init(this);
    }

    if (getFeatureFlags().isLeakCanaryEnabled()) {
      LeakCanaryInitializer.init(this);
    }

    dataProvider = appComponent.getDataProvider();

    // Registered only after dataProvider is assigned, because the callbacks below use it.
    registerActivityLifecycleCallbacks(this);

    registerLifecycleObservers();

    AppStartup.instance.start();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // attachBaseContext runs before onCreate, so error reporting is set up before the component is
    // built.
    ErrorReporterSetup.instance.init(this);
  }

  private void registerLifecycleObservers() {
    ProcessLifecycleOwner.get().getLifecycle().addObserver(appComponent.getAppLifeObserver());
    ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifeAwareDataChangeHandler.INSTANCE);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(ReporterNorvatorHandler.INSTANCE);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(NetworkErrorHandler.create(this));
  }

  /**
   * Called once from onCreate; being protected, a subclass can override it to return another
   * component.
   */
  protected AppComponent createAppComponent() {
    return DaggerAppComponent
        .builder()
        .appModule(new AppModule(this))
        .build();
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // The activity reaches dataProvider only while the Crashlytics flag is on; otherwise null is
    // passed explicitly.
    if (getFeatureFlags().isCrashlyticsEnabled()) {
      dataProvider.setActivity(activity);
    } else {
      dataProvider.setActivity((Activity) null);
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    foregroundActivity = activity;
    runSessionCheck(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (activity instanceof PageTrackable) {
      dataProvider.getEngagement().onPageResumed(activity, ((PageTrackable) activity).getPageName());
    } else {
      logMissingStatsInterface(activity);
    }

    Log.v("DataChangeService", "onActivityResumed: " + activity.getClass().toString());

    // Ignored and splash activities still get engagement tracking, but they start no timer and do
    // not register the redirect receiver.
    if (isExcludedActivity(activity)) {
      return;
    }

    AppLifeAwareDataChangeHandler.INSTANCE.startTimer();

    //register activity for redirect
    redirectReceiver.setCurrentActivity(activity);
    // Paired with the unregister in onActivityPaused under the same exclusion check, so the
    // receiver listens only while a non-excluded activity is resumed.
    LocalBroadcastManager.getInstance(activity).registerReceiver(redirectReceiver,
                                                                 new IntentFilter("Redirect"));
  }

  private boolean isExcludedActivity(Activity activity) {
    return CommonUtils.isIgnoredActivity(activity) || activity instanceof SplashActivity;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (activity instanceof PageTrackable) {
      dataProvider.getEngagement().onPagePaused(activity, ((PageTrackable) activity).getPageName());
    } else {
      logMissingStatsInterface(activity);
    }

    Log.v("DataChangeService", "onActivityPaused: " + activity.getClass().toString());
    if (isExcludedActivity(activity)) {
      return;
    }

    LocalBroadcastManager.getInstance(activity).unregisterReceiver(redirectReceiver);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (activity instanceof PageTrackable) {
      // Unlike resume and pause, a non-trackable activity is not logged here.
      dataProvider.getEngagement().onPageLeft(((PageTrackable) activity).getPageName());
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  private void runSessionCheck(Activity activity) {
    if (shouldSkipSessionCheck(activity)) {
      return;
    }
    // The cast cannot fail, because shouldSkipSessionCheck returns true for any activity that is
    // not an AppCompatActivity.
    new SessionChecker((AppCompatActivity) activity, appComponent.getSessionHelper()).check();
  }

  private boolean shouldSkipSessionCheck(Activity activity) {
    // True, meaning skip, when the session is invalid or the activity is an introduction, OpenX,
    // ignored or splash activity, or not an AppCompatActivity.
    return !appComponent.getSessionHelper().isSessionValid(dataProvider)
           || activity instanceof IntroductionActivity
           || activity instanceof OpenXActivity
           || isExcludedActivity(activity)
           || !(activity instanceof AppCompatActivity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    foregroundActivity = null;

    // Clears the target only if it is this activity, so destroying a background activity keeps the
    // resumed one as the target.
    redirectReceiver.clearCurrentActivity(activity);
  }

  private void logMissingStatsInterface(Activity activity) {
    Log.e(TAG, "Activity: " + activity + " must implement StatsActivity !!!");
  }

  private class RedirectReceiver extends BroadcastReceiver {
    private Activity currentActivity;

    @Override
    public void onReceive(Context mContext, Intent intent) {
      Log.d(TAG, "Received Redirect!!! -> Relogin");
      // currentActivity is null before any resume or after its activity is destroyed; relogin is
      // also not started from a NorvatorLoginActivity.
      if (currentActivity != null && !(currentActivity instanceof NorvatorLoginActivity)) {
        LoginActivity.startRelogin(currentActivity, -1);
      }
    }

    public void setCurrentActivity(Activity activity) {
      currentActivity = activity;
    }

    public void clearCurrentActivity(Activity activity) {
      if (currentActivity == activity) {
        currentActivity = null;
      }
    }
  }

  /**
   * Activities holding an older stamp will recreate the next time they call
   * recreateIfStampChanged.
   */
  public static void incrementRecreateStamp() {
    sRecreateStamp++;
    Log.i(TAG, "recreate suspended activities");
  }

  public static int getRecreateStamp() {
    return sRecreateStamp;
  }

  /**
   * Example: an activity stored 3, and the stamp is now 4, so recreate is posted and true is
   * returned. Posting through a Handler delays recreate until after the current callback. new
   * Handler() needs a Looper on the calling thread.
   */
  public static boolean recreateIfStampChanged(final Activity activity, int activityStamp) {
    if (activityStamp != sRecreateStamp) {
      Log.i(TAG, "will recreate activity " + activity);
      new Handler().post(activity::recreate);
      return true;
    }

    return false;
  }
}
