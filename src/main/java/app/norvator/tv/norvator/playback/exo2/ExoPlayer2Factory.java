/*
 * Builds a configured SimpleExoPlayer and the media sources it plays, then tears both down.
 * build() creates one bandwidth meter and passes it to the player. buildMediaSource() reuses that
 * same meter for its data sources and DRM license requests, so both the player and the downloads
 * report into it. A caller first calls build(), then passes the returned BuildResult to
 * buildMediaSource() for each URL, and finally passes it to release(). An optional SmartLibManager
 * is attached to the player at build time, receives media source events, and has its session
 * stopped on release.
 */
package app.norvator.tv.norvator.playback.exo2;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.UUID;

import app.norvator.tv.norvator.ds.models.stream.UMediaUrl;
import tv.norvator.htmlapp.R;
import tv.norvator.htmlapp.SmartLibManager;

public class ExoPlayer2Factory {

    private static final String TAG = "ExoPlayer2Factory";

    private final Handler mainHandler;
    private final EventLogger eventLogger;
    private final Activity activity;
    private final String userAgent;

    /**
     * Allocation unit for the player's buffer allocator, 64 KiB per segment.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    public ExoPlayer2Factory(Activity activity, Handler mainHandler, EventLogger eventLogger) {
        // The user agent includes the app name string, and every HTTP data source and DRM license
        // request built here sends it.
        userAgent = Util.getUserAgent(activity, activity.getString(R.string.app_name));
        this.activity = activity;
        this.mainHandler = mainHandler;
        this.eventLogger = eventLogger;
    }

    public BuildResult build(SmartLibManager.SmartLibMetadata smartLibMetada) {
        // Takes a meter tied to the current elapsed-realtime clock; release() hands the same meter
        // back with a later timestamp through bandwidthMeterUsed().
        NorvatorBandwidthMeter bandwidthMeter = NorvatorBandwidthMeter.getBandwidthMeter(activity.getApplicationContext(), SystemClock.elapsedRealtime());
        // Bandwidth events are posted on mainHandler to the caller-supplied logger.
        bandwidthMeter.addEventListener(mainHandler, eventLogger);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(activity, videoTrackSelectionFactory);

        // Passing true makes the allocator trim its memory whenever the load control resets.
        DefaultAllocator allocator = new DefaultAllocator(true, BUFFER_SEGMENT_SIZE);
        DefaultLoadControl drmLoadControl = new DefaultLoadControl.Builder()
                .setAllocator(allocator).build();


        DefaultRenderersFactory defaultRendererFactory = new DefaultRenderersFactory(activity);

        // Marks playback as movie media; the true flag passed to setAudioAttributes below lets the
        // player manage audio focus itself.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();

        // Extension renderers are turned off, so only the platform decoders built into the
        // renderer factory are used.
        defaultRendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity, defaultRendererFactory,
                trackSelector, new DefaultMediaSourceFactory(activity), drmLoadControl, bandwidthMeter,
                new DefaultAnalyticsCollector(Clock.DEFAULT))
                .setAudioAttributes(audioAttributes, true)
                .build();


        SmartLibManager smartLibManager = null;
        // With null metadata no manager is created, and every later use of smartLibManager checks
        // for null first.
        if (smartLibMetada != null) {
            smartLibManager = SmartLibManager.newInstance(smartLibMetada);
            smartLibManager.attachPlayer(player);
        }

        return new BuildResult(player, bandwidthMeter, trackSelector, smartLibManager);
    }

    public MediaSource buildMediaSource(BuildResult buildResult, String url, int type, DrmInfo drmInfo) {
        Uri uri = Uri.parse(url);
        // The data source factory carries the build-time meter as transfer listener, so segment
        // and file downloads feed its estimate.
        DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(buildResult.bandwidthMeter);
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(uri);

        MediaSource mediaSource;
        switch (type) {
            case UMediaUrl.VIDEO_TYPE_HLS:
                MediaItem mediaItem = mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8).build();
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(mediaDataSourceFactory);
                mediaSource = factory.createMediaSource(mediaItem);
                break;
            case UMediaUrl.VIDEO_TYPE_DASH:
                // Only the exact, case-sensitive string "PlayReady" selects PlayReady; any other
                // system value uses Widevine. A null result from getDrmSessionManager is replaced
                // by DRM_UNSUPPORTED in the provider lambda below.
                DefaultDrmSessionManager drmSessionManager = getDrmSessionManager(drmInfo, "PlayReady".equals(drmInfo.system) ? C.PLAYREADY_UUID : C.WIDEVINE_UUID, buildResult.bandwidthMeter);

                mediaItem = mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD)
                        .build();
                // Chunks use the metered factory, but the manifest factory is built with a null
                // meter, so manifest loads are not reported to the meter.
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(null)).setDrmSessionManagerProvider(m -> drmSessionManager != null ? drmSessionManager : DrmSessionManager.DRM_UNSUPPORTED);
                mediaSource = dashFactory.createMediaSource(mediaItem);
                break;
            // The default label falls through into the MP4 case, so any unrecognised type is
            // played as a progressive stream.
            default: //other type like mp4
            case UMediaUrl.VIDEO_TYPE_MP4:
                MediaItem progressiveItem = mediaItemBuilder.build();
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(progressiveItem);
        }

        // SmartLib gets load events for the new source on the main handler, but only when the
        // manager exposes a listener.
        if (buildResult.smartLibManager != null) {
            MediaSourceEventListener smartLibEventListener = buildResult.smartLibManager.getMediaSourceEventListener();
            if (smartLibEventListener != null) {
                mediaSource.addEventListener(mainHandler, smartLibEventListener);
            }
        }

        return mediaSource;
    }


    /**
     * An UnsupportedDrmException is logged with its reason and turned into a null return, so the
     * caller can fall back instead of failing.
     */
    private DefaultDrmSessionManager getDrmSessionManager(DrmInfo drmInfo, UUID drmScheme, NorvatorBandwidthMeter bandwidthMeter) {
        DefaultDrmSessionManager drmSessionManager = null;
        try {
            drmSessionManager = buildDrmSessionManager(drmScheme, drmInfo, bandwidthMeter);
        } catch (UnsupportedDrmException e) {
            Log.d(TAG, "DRM error: " + e.reason);
        }
        return drmSessionManager;
    }

    /**
     * License requests go over HTTP to drmInfo.licenseUrl with the same user agent and meter. A
     * single FrameworkMediaDrm instance is wrapped by the app-managed provider. Clear video and
     * audio tracks also run through DRM sessions, so playback keeps one session path when content
     * moves between clear and encrypted parts.
     */
    private DefaultDrmSessionManager buildDrmSessionManager(UUID uuid, DrmInfo drmInfo, NorvatorBandwidthMeter bandwidthMeter) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(
                drmInfo.licenseUrl,
                buildHttpDataSourceFactory(bandwidthMeter));

        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(mediaDrm))
                .setKeyRequestParameters(createKeyRequestParameters(drmInfo))
                .setUseDrmSessionsForClearContent(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)
                .build(drmCallback);

    }

    /**
     * A map is returned only for PlayReady with non-null customData, holding it under
     * PRCustomData; every other case returns null, which adds no extra key request parameters.
     */
    private HashMap<String, String> createKeyRequestParameters(DrmInfo drmInfo) {
        HashMap<String, String> keyRequestParameters = null;
        if ("PlayReady".equals(drmInfo.system)) {
            if (drmInfo.customData != null) {
                keyRequestParameters = new HashMap<>();
                keyRequestParameters.put("PRCustomData", drmInfo.customData);
            }
        }
        return keyRequestParameters;
    }

    /**
     * DefaultDataSourceFactory opens local schemes itself and hands http and https URIs to the
     * HTTP factory built below.
     */
    private DataSource.Factory buildDataSourceFactory(NorvatorBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(activity.getApplicationContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(NorvatorBandwidthMeter bandwidthMeter) {
        // Each call installs a fresh process-wide default CookieManager that accepts all cookies.
        // This replaces any earlier default, and it happens for every data source factory and DRM
        // callback built here.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter);
    }

    /**
     * The SmartLib session is stopped before the player it observes is released. The meter is then
     * returned with the release time, pairing with the getBandwidthMeter call in build().
     */
    public void release(BuildResult buildResult) {
        if (buildResult.smartLibManager != null) {
            buildResult.smartLibManager.stopSession();
        }
        buildResult.player.release();

        NorvatorBandwidthMeter.bandwidthMeterUsed(buildResult.bandwidthMeter, SystemClock.elapsedRealtime());
    }

    /**
     * Inner class, so every instance is tied to the factory that built it; the meter field is
     * package-private because only this factory reads it.
     */
    public class BuildResult {
        public final DefaultTrackSelector        trackSelector;

        public final SimpleExoPlayer             player;
        public final SmartLibManager             smartLibManager;

        final NorvatorBandwidthMeter bandwidthMeter;

        BuildResult(SimpleExoPlayer player, NorvatorBandwidthMeter bandwidthMeter, DefaultTrackSelector trackSelector, SmartLibManager smartLibManager) {
            this.player = player;
            this.bandwidthMeter = bandwidthMeter;
            this.trackSelector = trackSelector;
            this.smartLibManager = smartLibManager;
        }
    }

    /**
     * Marker type that lets callers pass a bandwidth event listener under the factory's own name.
     */
    public interface EventLogger extends BandwidthMeter.EventListener {

    }

    /**
     * Holds the DRM system name compared against "PlayReady", the license server URL, and optional
     * custom data sent only with PlayReady.
     */
    public static class DrmInfo {
        public final String system;
        public final String licenseUrl;
        public final String customData;

        public DrmInfo(String system, String licenseUrl, String customData) {
            this.system = system;
            this.licenseUrl = licenseUrl;
            this.customData = customData;
        }
    }


}
