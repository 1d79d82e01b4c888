/*
 * Exercises the static helpers that work on channels, recordings, programmes, stop markers,
 * branding and ad types, each test building its models from inline JSON through the Gson instance
 * of a real DataProvider. Setup gives every test a fresh provider whose server URL is fixed, so
 * URLs the helpers build have a known prefix. The tests steer the helpers that take the provider
 * by writing shared preferences between asserts, so one call is checked before and after a write
 * to cover both branches.
 */
package app.norvator.tv.norvator.ds;

import static org.junit.Assert.*;

import android.os.Parcel;
import app.norvator.tv.norvator.ds.models.BrandingSettings;
import app.norvator.tv.norvator.ds.models.channel.UChannel;
import app.norvator.tv.norvator.ds.models.channel.UViewChannel;
import app.norvator.tv.norvator.ds.models.program.ProgramDiffUtil;
import app.norvator.tv.norvator.ds.models.stopmarker.UStopMarker;
import app.norvator.tv.norvator.ds.models.recording.URecording;
import app.norvator.tv.norvator.ds.models.recording.URecordingsContainer;
import app.norvator.tv.norvator.ds.providers.Config;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.ds.providers.RequestsHelper;
import app.norvator.tv.norvator.ds.providers.ServerParams;
import app.norvator.tv.norvator.ds.providers.Settings;
import app.norvator.tv.norvator.ds.providers.User;
import app.norvator.tv.norvator.model.AdType;
import app.norvator.tv.norvator.model.BrandingColor;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.model.program.Program;
import app.norvator.tv.norvator.model.recording.Recording;
import app.norvator.tv.norvator.model.recording.SeriesRecording;
import app.norvator.tv.norvator.model.stopmarker.RecordingStopMarker;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers the screens rest on: UChannel, URecording(sContainer), BrandingSettings, AdType. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHelpersTest {
    /**
     * Rebuilt before each test; its shared preferences are the switches the tests flip.
     */
    DataProvider dp;
    Gson gson;

    @Before
    public void setUp() {
        dp = new DataProvider(RuntimeEnvironment.getApplication());
        // The fixed server URL is the prefix the live image URL assert expects.
        dp.settings().setServerUrl("http://127.0.0.1:9/");
        // Models are parsed with the provider's own Gson, so they get the same deserialization as
        // in the app.
        gson = dp.webRequest().gson();
    }

    /**
     * commit() writes synchronously, so the helper called on the next line already sees the value.
     */
    private void put(String key, long value) { dp.sharedPrefs().edit().putLong(key, value).commit(); }

    @Test
    public void channelFlagsOffersAndUrls() {
        // The user id and auth token end up as the u and a query parameters of the live image URL.
        dp.sharedPrefs().edit().putString(RequestsHelper.USER_ID, "u1").putString(Settings.AUTH, "tok").commit();
        assertEquals("http://127.0.0.1:9/capi.aspx?z=dynurl&sid=5&u=u1&a=tok&cw=267", UChannel.getLiveImageUrl(5L, dp));
        // The packed value holds 123 shifted left by 6 bits plus a bit at position 22; the helper
        // gives back 123, while a small value such as 77 comes back unchanged.
        assertEquals(123, UChannel.stationIdFromLangStationId((1L << 22) | (123L << 6)));
        assertEquals(77, UChannel.stationIdFromLangStationId(77L));

        Channel ch = gson.fromJson("{'stationId':5,'flags':2306,'title':'X'}", Channel.class); // replay, npvr, pin
        // Community-level replay is switched on so the replay assert below depends on the channel
        // and the PIN setting.
        ch.setReplayOnCommunityLevel(true);
        assertTrue(UChannel.isReplayable(ch, dp));
        assertFalse(UChannel.isRecordable(ch));                 // npvr not on community level
        assertNull(UChannel.getLiveSnapUrl(ch, false, dp));     // pin-protected: no snapshot
        // Once PIN protection is enabled, the same PIN-flagged channel stops being replayable.
        dp.sharedPrefs().edit().putBoolean(Settings.PIN_ENABLED, true).commit();
        assertFalse(UChannel.isReplayable(ch, dp));
        // The filter built from station id 5 matches the channel parsed with stationId 5.
        assertTrue(UChannel.getChannelFilter(5L).match(ch));
        // The icon URL gets the _m.png suffix appended; null yields an empty string rather than
        // null.
        assertEquals("http://x/icon_m.png", UViewChannel.getUrlToImageForChannel("http://x/icon"));
        assertEquals("", UViewChannel.getUrlToImageForChannel(null));

        // Worked masks: offer 1 shares no bit with TVE mask 4 and fits inside free mask 3, so the
        // user has no TV Everywhere offer and only free ones.
        put(ServerParams.TVE_MASK, 4);
        put(ServerParams.FREE_MASK, 3);
        put(User.OFFER_MASK, 1);
        assertFalse(UChannel.hasTvEverywhereOffer(dp));
        assertTrue(UChannel.userHasOnlyFreeOffers(dp));
        // Offer 5 has bit 4 in common with the TVE mask, and that bit lies outside free mask 3, so
        // both answers flip.
        put(User.OFFER_MASK, 5);
        assertTrue(UChannel.hasTvEverywhereOffer(dp));
        assertFalse(UChannel.userHasOnlyFreeOffers(dp));
    }

    @Test
    public void recordingsMatchProgramsAndSeries() {
        // Times are in milliseconds; the watched recording spans 10 to 70 seconds on station 5.
        Recording watched = gson.fromJson("{'stationId':5,'startTime':10000,'endTime':70000,'flag':2}", Recording.class);
        Recording fresh = gson.fromJson("{'stationId':6,'startTime':20000,'flag':0,'s':9}", Recording.class);
        List<Recording> recs = Arrays.asList(watched, fresh);
        // Each recording becomes station,startSeconds and entries are joined with "!": 10000 ms
        // gives 10 and 20000 ms gives 20.
        assertEquals("5,10!6,20", URecording.getAsIdList(recs));
        assertTrue(URecording.isWatched(watched));
        assertFalse(URecording.isWatched(fresh));
        // 60 is the watched recording's span, (70000 - 10000) / 1000.
        assertEquals(60L, URecording.getUsedTimeInSeconds(Collections.singletonList(watched)));

        // The locId is read as station 5 from 10 to 70 seconds, so this programme covers the
        // watched recording.
        Program p = gson.fromJson("{'locId':'5,10,70','seriesId':9}", Program.class);
        assertSame(p, URecording.getProgramMatchedForRecording(watched, Arrays.asList(p)));
        // The fresh recording is on station 6 at 20 seconds, so no recording matches the
        // programme.
        assertNull(URecording.getRecordingMatchedForProgram(Collections.singletonList(fresh), p));
        // A stop marker at 30000 ms on station 5 falls inside the programme's 10 to 70 second
        // window and resolves to it.
        RecordingStopMarker marker = gson.fromJson("{'sid':5,'st':30000}", RecordingStopMarker.class);
        assertSame(p, URecordingsContainer.getProgramForRecordingStopMarker(marker, Arrays.asList(p)));
        // Only the fresh recording carries series id 9 in its s field.
        assertEquals(Collections.singletonList(fresh), URecordingsContainer.getRecordingsMatchedToSeriesId(recs, 9));

        // The same programme, recordings and series give different codes as config changes: 0
        // without a PVR type, 1 once the type is npvr, 3 with series recording also on, and 2 when
        // the recordings list is null so only the series match is left.
        List<SeriesRecording> series = Collections.singletonList(new SeriesRecording(9));
        assertEquals(0, URecordingsContainer.getRecordedType(p, recs, series, dp));     // no PVR in the config
        dp.sharedPrefs().edit().putString(Config.PVR_TYPE, "npvr").commit();
        assertEquals(1, URecordingsContainer.getRecordedType(p, recs, series, dp));
        dp.sharedPrefs().edit().putBoolean(Config.SERIES_RECORDING, true).commit();
        assertEquals(3, URecordingsContainer.getRecordedType(p, recs, series, dp));
        assertEquals(2, URecordingsContainer.getRecordedType(p, null, series, dp));
    }

    @Test
    public void programListsMergeAndStopMarkersMatch() {
        // b starts before a; aAgain has a's locId with a different title.
        Program a = gson.fromJson("{'locId':'5,300,400'}", Program.class);
        Program b = gson.fromJson("{'locId':'5,100,200'}", Program.class);
        Program aAgain = gson.fromJson("{'locId':'5,300,400','title':'new'}", Program.class);
        List<Program> old = new ArrayList<>(Collections.singletonList(a));
        // Merges into old in place: b ends up ahead of a, and aAgain is not added because old
        // already holds a programme with that locId, leaving [b, a].
        ProgramDiffUtil.combineWithoutRepeating(Arrays.asList(aAgain, b), old);
        assertEquals(Arrays.asList(b, a), old);
        // areContentsTheSame looks past the locId: the differing title makes it false.
        assertFalse(new ProgramDiffUtil(Collections.singletonList(aAgain), Collections.singletonList(a)).areContentsTheSame(0, 0));

        // Each marker nests its programme under e and its position under p.
        List<RecordingStopMarker> markers = Arrays.asList(
                gson.fromJson("{'e':{'locId':'5,100,200'},'p':50}", RecordingStopMarker.class),
                gson.fromJson("{'e':{'locId':'5,300,400'},'p':70}", RecordingStopMarker.class));
        // The marker whose nested programme has a's locId is picked, giving position 70; a
        // programme on station 6 matches none and yields null.
        assertEquals(70L, UStopMarker.getStopMarker(markers, a).getPosition());
        assertNull(UStopMarker.getStopMarker(markers, gson.fromJson("{'locId':'6,300,400'}", Program.class)));
    }

    @Test
    public void brandingReplayOnlyAndAdTypes() {
        BrandingSettings b = new BrandingSettings();
        // BrandingColor(1, 2) holds the two values the default getter chooses between below.
        b.setEllipsizeDescColor(new BrandingColor(1, 2));
        b.setBrandingReplayOnlyDef(true);
        Program pastReplay = gson.fromJson("{'locId':'1,1,2','flags':2048}", Program.class);
        Program pastPlain = gson.fromJson("{'locId':'1,1,2'}", Program.class);
        // With replay-only branding on, a null programme and the programme with flags 2048 get the
        // second value 2, while the one without flags gets 1.
        assertEquals(2, b.ellipsizeDescColorDef(null));
        assertEquals(2, b.ellipsizeDescColorDef(pastReplay));
        assertEquals(1, b.ellipsizeDescColorDef(pastPlain));
        // Disabling replay TVE brings the flagged programme back to the first value 1.
        b.setDisableReplayTVEDef(true);
        assertEquals(1, b.ellipsizeDescColorDef(pastReplay));

        Parcel parcel = Parcel.obtain();
        b.writeToParcel(parcel, 0);
        // Reading starts where writing stopped, so without this rewind createFromParcel would read
        // past the data.
        parcel.setDataPosition(0);
        BrandingSettings copy = BrandingSettings.CREATOR.createFromParcel(parcel);
        // The round trip keeps both the colour and the replay-only switch.
        assertEquals(new BrandingColor(1, 2), copy.getEllipsizeDescColor());
        assertTrue(copy.getBrandingReplayOnlyDef());

        // The splash ad picks a Land or Port parameter from the boolean passed and counts as full
        // screen.
        AdType splash = new AdType(AdType.SPLASH);
        assertEquals("MobileDevice.Land.Splash.Banner", splash.getParameter(true));
        assertEquals("MobileDevice.Port.Splash.Banner", splash.getParameter(false));
        assertFalse(splash.isNotFullScreenBanner());
        // Discovery and TV guide ads give one fixed parameter each; the discovery banner is not
        // normal size.
        assertEquals("MobileDevice.Small.Banner", new AdType(AdType.DISCOVERY).getParameter(true));
        assertFalse(new AdType(AdType.DISCOVERY).isNormalSizeBanner());
        assertEquals("MobileDevice.Top.Banner", new AdType(AdType.TV_GUIDE).getParameter(true));
    }
}
