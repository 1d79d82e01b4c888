/*
 * Dagger module that supplies the app-wide objects, each built from the one ExApplication given to
 * the constructor. Every provider except the ConnectivityManager one is @Singleton, so the
 * component keeps one instance of each. CommonComponent, the STB controller, the remote config
 * provider and the app prefs take the DataProvider made by provideDataProvider, so Dagger builds
 * that first; two of them are handed its sharedPrefs().
 */
package app.norvator.tv.norvator;

import androidx.lifecycle.LifecycleObserver;

import javax.inject.Singleton;

import app.norvator.tv.norvator.common.AppLifecycleListener;
import app.norvator.tv.norvator.common.component.CommonComponent;
import app.norvator.tv.norvator.ds.config.FeatureFlags;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.RemoteConfigProvider;
import app.norvator.tv.norvator.session.SessionHelper;
import app.norvator.tv.norvator.stb.StbServerController;
import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
  private final ExApplication application;

  /**
   * The module must be given the application before the component is built, because every provider
   * here reads it.
   */
  public AppModule(ExApplication application) {
    this.application = application;
  }

  @Provides
  @Singleton
  DataProvider provideDataProvider() {
    return new DataProvider(application);
  }

  @Provides
  @Singleton
  FeatureFlags provideFeatureFlags() {
    // The Gradle build type (for example "debug" or "release") is passed along with the
    // application.
    return new FeatureFlags(application, BuildConfig.BUILD_TYPE);
  }

  @Provides
  @Singleton
  CommonComponent provideCommonComponent(DataProvider dataProvider) {
    return new CommonComponent(dataProvider);
  }

  @Provides
  @Singleton
  LifecycleObserver provideAppLifeObserver() {
    // Bound as the plain LifecycleObserver interface, so injection points must ask for that type,
    // not for AppLifecycleListener.
    return new AppLifecycleListener(application);
  }

  @Provides
  @Singleton
  SessionHelper provideSessionHelper() {
    return new SessionHelper();
  }

  @Provides
  @Singleton
  StbServerController provideStbServerController(DataProvider dataProvider) {
    return new StbServerController(dataProvider.sharedPrefs());
  }

  @Provides
  @Singleton
  RemoteConfigProvider provideRemoteConfigProvider(DataProvider dataProvider) {
    return new RemoteConfigProvider(dataProvider);
  }

  @Provides
  @Singleton
  translation.Translator provideTranslator() {
    return new translation.Translator(application);
  }

  @Provides
  @Singleton
  prefs.AppPrefs provideAppPrefs(DataProvider dataProvider) {
    return new prefs.AppPrefs(dataProvider.sharedPrefs());
  }

  /**
   * Not a singleton: each injection calls getSystemService again. The cast holds because
   * CONNECTIVITY_SERVICE returns a ConnectivityManager.
   */
  @Provides
  android.net.ConnectivityManager provideConnectivityManager() {
    return (android.net.ConnectivityManager) application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
  }

  /** The locale the TV-API texts are formatted in: the app's configured one. */
  @Provides
  @Singleton
  kotlinx.coroutines.flow.StateFlow<java.util.Locale> providePreferredLocale() {
    // The flow starts with the configuration's locale at the moment it is first provided. It is
    // typed as a read-only StateFlow for those who inject it.
    return kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(application.getResources().getConfiguration().locale);
  }
}
