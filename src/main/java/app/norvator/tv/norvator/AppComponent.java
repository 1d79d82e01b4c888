package app.norvator.tv.norvator;

import androidx.lifecycle.LifecycleObserver;

import javax.inject.Singleton;

import app.norvator.tv.norvator.common.component.CommonComponent;
import app.norvator.tv.norvator.ds.config.FeatureFlags;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.RemoteConfigProvider;
import app.norvator.tv.norvator.session.SessionHelper;
import app.norvator.tv.norvator.stb.StbServerController;
import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
  DataProvider getDataProvider();

  FeatureFlags getFeatureFlags();

  CommonComponent getCommonComponent();

  LifecycleObserver getAppLifeObserver();

  SessionHelper getSessionHelper();

  StbServerController stbServerController();

  RemoteConfigProvider getRemoteConfigProvider();

  void inject(app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView view);

  void inject(app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView view);
}
