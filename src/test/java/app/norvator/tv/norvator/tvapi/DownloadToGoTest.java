/*
 * Drives the download-to-go flow end to end under Robolectric. choose loads an asset from the TV
 * API, shows the quality picker and clicks one quality, which starts NorvatorDownloadService. The
 * test runs that service and polls ExoPlayer's DownloadManager index until a download reaches the
 * wanted state. Progress values are collected from the progress event flow on an unconfined
 * coroutine, so no percentage is lost between polls. The second part sets the minimum free bytes
 * out of reach and checks that the next download stops for full storage; the steps run in order
 * because they share one service and one download manager.
 */
package app.norvator.tv.norvator.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.model.tvapi.ShortAsset;
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper;
import app.norvator.tv.norvator.providers.TvApi;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView;
import nl.streamgroup.skylinkcz.R;
import sf.DownloadComponentInitializer;
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService;
import xf.DownloadStarter;
import xf.DownloadToGoRepository;

@RunWith(RobolectricTestRunner.class)
public class DownloadToGoTest {
  @Rule public BackendRule rule = new BackendRule();
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Returns the next service the quality click started, as the shadow application recorded it. The
   * caller reads its component, so a click that starts no service fails there.
   */
  private Intent choose(String id, int quality) throws Exception {
    ShortAsset asset = AssetsMapper.INSTANCE.mapShortAsset(TvApi.Companion.create().asset(null, id).blockingGet(), false);
    DownloadQualityView picker = new DownloadQualityView(app);
    picker.showQualityOptions("vod_detail", asset, false, new DownloadStarter(app));
    picker.findViewById(quality).performClick();
    BackendRule.idle();
    return shadowOf(app).getNextStartedService();
  }

  /**
   * The collector and the test may touch this set from different threads, hence the synchronised
   * wrapper. The sorted set lists the percentages in order in the failure message.
   */
  private final java.util.Set<Integer> progressSeen = java.util.Collections.synchronizedSet(new java.util.TreeSet<>());

  /**
   * Polls up to 300 times. Each round advances the main looper by 100 ms and then sleeps 20 ms for
   * the download threads. On failure the message gives the last state, bytes downloaded, content
   * length and failure reason seen, or null if the id was never indexed.
   */
  private Download await(DownloadManager manager, String id, int state) throws Exception {
    Download download = null;
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      download = manager.getDownloadIndex().getDownload(id);
      if (download != null && download.state == state) return download;
      Thread.sleep(20);
    }
    throw new AssertionError(id + " never reached state " + state + ": " + (download == null ? null : download.state + " " + download.getBytesDownloaded() + "/" + download.contentLength + " " + download.failureReason));
  }

  @Test
  public void aChosenQualityIsDownloadedWithProgressUntilTheStorageRunsShort() throws Exception {
    MembersTest.login();
    // on a working Wi-Fi network (the download manager waits for a validated network)
    android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
    android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    // Three bitrates are offered and mobile data is not blocked, so the picker has a low, medium
    // and high choice to click.
    ExApplication.getDataProvider().sharedPrefs().edit().putString(prefs.AppPrefs.BITRATES, "1000000,2000000,3000000")
        .putBoolean(prefs.AppPrefs.CELLULAR_BLOCKED, false).apply();
    // every progress told, as a screen collecting the event sees it (the download may end between two looks)
    kotlinx.coroutines.Job collecting = kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, kotlinx.coroutines.Dispatchers.getUnconfined(),
        kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, done) -> DownloadComponentInitializer.INSTANCE.getProgressEvent()
            .getProgress().collect((progress, next) -> {
              // Records only the entries for v1; progress for other ids is ignored.
              if (progress.get("v1") != null) progressSeen.add(progress.get("v1"));
              return kotlin.Unit.INSTANCE;
            }, done));
    Intent start = choose("v1", R.id.ll_medium_quality);
    assertEquals(NorvatorDownloadService.class.getName(), start.getComponent().getClassName());
    ServiceController<NorvatorDownloadService> service =
        Robolectric.buildService(NorvatorDownloadService.class, start).create().startCommand(0, 1);
    DownloadManager manager = DownloadComponentInitializer.INSTANCE.repository(app).downloadManager();
    // The manager runs a single download at a time.
    assertEquals(1, manager.getMaxParallelDownloads());

    Download done = await(manager, "v1", Download.STATE_COMPLETED);
    // 20000 bytes is the size of the stub file served for the medium choice. The request data
    // holds the asset title.
    assertEquals(20000, done.getBytesDownloaded());   // the medium bitrate's file
    assertEquals("The Bridge", new String(done.request.data, "UTF-8"));
    collecting.cancel(null);
    assertTrue("progress " + progressSeen, !progressSeen.isEmpty());   // the running download's percentages were told
    assertFalse(DownloadComponentInitializer.INSTANCE.getFullStorageEvent().getValue());

    // less free space than the app keeps: the next download is stopped and the full storage is told
    ExApplication.getDataProvider().sharedPrefs().edit().putLong(DownloadToGoRepository.MIN_FREE_BYTES, Long.MAX_VALUE).apply();
    // Reuses the running service with a new intent under start id 2.
    service.withIntent(choose("v2", R.id.ll_max_quality)).startCommand(0, 2);
    Download stopped = await(manager, "v2", Download.STATE_STOPPED);
    assertEquals(ag.PauseDownloadUseCase.STOP_REASON_FULL_STORAGE, stopped.stopReason);
    // The full-storage event can turn true only after the stop is indexed, so it is polled up to
    // 50 more times.
    for (int i = 0; i < 50 && !DownloadComponentInitializer.INSTANCE.getFullStorageEvent().getValue(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    assertTrue(DownloadComponentInitializer.INSTANCE.getFullStorageEvent().getValue());
    service.destroy();
  }
}
