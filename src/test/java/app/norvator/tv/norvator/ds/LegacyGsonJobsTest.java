/*
 * Tests the custom Gson deserializers through the Gson that DataProvider's web request builds, so
 * its registered adapters and server URL apply. setUp gives each test a fresh DataProvider on the
 * Robolectric application and sets a server URL without a trailing slash. Relative image paths and
 * channel icons come back prefixed with BASE, which has that slash. Shared preferences read during
 * parsing change the results, so tests write them before calling fromJson.
 */
package app.norvator.tv.norvator.ds;

import static org.junit.Assert.*;

import app.norvator.tv.norvator.ds.models.owner.OwnerUtils;
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecordingsResponse;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.ds.providers.Settings;
import app.norvator.tv.norvator.model.LpvrRecordingsResponse;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.model.channel.Epg;
import app.norvator.tv.norvator.model.program.Credit;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrScheduleResponse;
import app.norvator.tv.norvator.model.search.SearchResult;
import app.norvator.tv.norvator.model.stream.MediaUrl;
import app.norvator.tv.norvator.model.vod.Rented;
import app.norvator.tv.norvator.model.vod.VodType;
import com.google.gson.Gson;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy Gson deserializers, through the set-up the network layer uses (DataProvider.webRequest().gson()). */
@RunWith(RobolectricTestRunner.class)
public class LegacyGsonJobsTest {
    /**
     * The expected prefix: the server URL with a slash added.
     */
    static final String BASE = "http://127.0.0.1:9/api/";
    DataProvider dp;

    @Before
    public void setUp() {
        dp = new DataProvider(RuntimeEnvironment.getApplication());
        dp.settings().setServerUrl("http://127.0.0.1:9/api");
    }

    private Gson gson() { return dp.webRequest().gson(); }

    /**
     * An array of seven parts: the channel objects first, then the number lists that the Epg
     * fields asserted below are read from.
     */
    static final String EPG = "[[{'stationId':3,'number':3,'title':'ČT Sport','flags':2050},"
            + "{'stationId':1,'number':1,'title':'Nova'},{'stationId':2,'number':2,'title':'Hidden','flags':128},"
            + "{'stationId':4,'number':4,'title':'Adult','flags':256}],"
            + "[1],[1,2],[[3],[1],[0],[0]],[[0],[1],[0],[0]],[[2]],[[0]]]";

    @Test
    public void epgAppliesFlagsDropsHiddenAndSortsChannels() {
        Epg epg = gson().fromJson(EPG, Epg.class);
        List<Channel> chs = epg.getChannels();
        // Of four channels only two remain. The one titled Hidden stays out in either case, and
        // Adult comes in only once PIN channels are allowed.
        assertEquals(2, chs.size());
        // Sorted by number, so the channel numbered 1 comes before the one numbered 3, though the
        // JSON lists it second.
        Channel nova = chs.get(0), sport = chs.get(1);
        assertEquals("Nova", nova.getTitle());
        assertFalse(nova.getCanUserPlayIt());           // no playable bit, no own URL
        assertTrue(nova.getAvailablePickMix());
        assertFalse(nova.isReplayOnCommunityLevel());
        assertTrue(sport.getCanUserPlayIt());
        assertEquals(1L, sport.getSubscribeReplay());
        assertTrue(sport.isReplayOnCommunityLevel());
        // The icon name comes from the title in lower case, with diacritics dropped and spaces
        // turned into underscores.
        assertEquals(BASE + "mmchan/channelicons/ct_sport", sport.getIconUrl());
        assertEquals(Arrays.asList(1L, 2L), epg.getOfferBits());
        assertEquals(4, epg.getFlagLists().size());
        assertEquals(6, epg.getExtraFlags().size());

        dp.sharedPrefs().edit().putBoolean(Settings.PIN_CHANNELS_ALLOWED, true).commit();
        // The preference is read at parse time; with it on, the channel numbered 4 sorts third.
        assertEquals("Adult", gson().fromJson(EPG, Epg.class).getChannels().get(2).getTitle());
    }

    @Test
    public void searchResultSortsPayloadsIntoBuckets() {
        // Owner ids in results are resolved against this stored owner list; a payload with no
        // owner field keeps a null owner.
        dp.sharedPrefs().edit().putString(OwnerUtils.OWNERS_KEY, "[{'id':'o1','name':'HBO'}]").commit();
        // Each pair is a type code and a payload, and the code decides which SearchResult list the
        // payload goes to.
        SearchResult r = gson().fromJson("[[1,{'stationId':5,'title':'Nova'}],"
                + "[2,{'id':7,'title':'Series','poster':'p/7.jpg','owner':'o1'}],"
                + "[4,{'locId':'5,1000,4600','title':'News','genres':['News','Talk'],'credits':[{'n':'Ann','r':1},{'n':'Bob'}]}],"
                + "[4096,{'id':8}],[8192,{'stationId':5,'startTime':1000000}],[16384,{'locId':'5,2000,3000','title':'Now'}],"
                + "[32768,{'id':9}],[99,{}]]", SearchResult.class);
        assertEquals("Nova", r.getChannels().get(0).getTitle());
        assertEquals(VodType.Series, r.getSeries().get(0).getType());
        assertEquals("HBO", r.getSeries().get(0).getOwner().getName());
        assertEquals(BASE + "p/7.jpg", r.getSeries().get(0).getPoster());
        assertEquals(1000000L, r.getPrograms().get(0).getStartTime());
        // locId holds station, start and end, with the times in seconds. So '5,1000,4600' gives
        // station 5, start 1000000 ms and end 4600000 ms.
        assertEquals(4600000L, r.getPrograms().get(0).getEndTime());
        assertEquals(5L, r.getPrograms().get(0).getStationId());
        // Genre lists are joined with a comma and a space.
        assertEquals("News, Talk", r.getPrograms().get(0).getGenres());
        assertEquals(Credit.Occupation.DIRECTOR, r.getPrograms().get(0).getCredits().get(0).getOccupation());
        // A credit's r sets the occupation; with no r it is ACTOR, the same as for r 0 below.
        assertEquals(Credit.Occupation.ACTOR, r.getPrograms().get(0).getCredits().get(1).getOccupation());
        assertEquals(VodType.Movie, r.getVods().get(0).getType());
        assertNull(r.getVods().get(0).getOwner());
        assertEquals(1000000L, r.getRecordings().get(0).getStartTime());
        assertEquals("Now", r.getReplays().get(0).getTitle());
        assertEquals(VodType.Catchup, r.getCatchups().get(0).getType());
    }

    @Test
    public void rentedMediaUrlAndCredit() {
        Rented rented = gson().fromJson("[{'id':3,'title':'Film'},1700000000000,'Weekend']", Rented.class);
        assertEquals("Film", rented.getVod().getTitle());
        assertEquals(1700000000000L, rented.getExpiration());
        assertEquals("Weekend", rented.getDealName());
        // The third element is the deal name; null and missing both give an empty string rather
        // than null.
        assertEquals("", gson().fromJson("[{'id':3},5,null]", Rented.class).getDealName());
        assertEquals("", gson().fromJson("[{'id':3},5]", Rented.class).getDealName());

        MediaUrl url = gson().fromJson("{'url':'http://cdn/a.mpd','videotype':16,'drm':{'type':'widevine','url':'http://lic'}}", MediaUrl.class);
        assertEquals(16, url.getVideoType());
        assertEquals("http://lic", url.getDrm().getLicenseUrl());
        // guessContentType gives the DASH type for this .mpd URL.
        assertEquals("application/dash+xml", url.guessContentType());
        // A bare JSON string in place of an object becomes the error text, with an empty URL.
        MediaUrl failed = gson().fromJson("'geo blocked'", MediaUrl.class);
        assertEquals("geo blocked", failed.getError());
        assertEquals("", failed.getUrl());

        assertEquals(Credit.Occupation.COMMENTATOR, gson().fromJson("{'n':'Ann','r':6}", Credit.class).getOccupation());
        assertEquals(Credit.Occupation.ACTOR, gson().fromJson("{'n':'Ann','r':0}", Credit.class).getOccupation());
    }

    @Test
    public void lpvrRepliesObjectOrFailureText() {
        LpvrRecordingsResponse recs = gson().fromJson(
                "{'recordings':[{'channelTitle':'Nova HD','thumb':'t/1.jpg','endTime':5}]}", LpvrRecordingsResponse.class);
        LpvrRecording rec = recs.getRecordings().get(0);
        // An object reply counts as success when it has no success field.
        assertTrue(recs.getSuccess());
        assertEquals(BASE + "mmchan/channelicons/nova_hd", rec.getChannelIconUrl());
        assertEquals(BASE + "t/1.jpg", rec.getThumb());
        LpvrRecurringRecordingsResponse rules = gson().fromJson(
                "{'recurringRecordings':[{'channelTitle':'Nova','interval':'WEEK','duration':20}]}", LpvrRecurringRecordingsResponse.class);
        assertEquals(BASE + "mmchan/channelicons/nova", rules.getRecurringRecordings().get(0).getChannelIconUrl());
        assertEquals(20L, rules.getRecurringRecordings().get(0).getDuration());

        // A failure string is reduced. Text containing timeout yields the error timeout, while
        // other text such as box busy yields an empty error; both report no success.
        LpvrScheduleResponse timeout = gson().fromJson("'lpvr request timeout'", LpvrScheduleResponse.class);
        assertFalse(timeout.getSuccess());
        assertEquals("timeout", timeout.getError());
        LpvrResponse busy = gson().fromJson("'box busy'", LpvrResponse.class);
        assertFalse(busy.getSuccess());
        assertEquals("", busy.getError());
        // An explicit success false in an object is kept.
        assertFalse(gson().fromJson("{'success':false,'error':'full'}", LpvrResponse.class).getSuccess());
    }
}
