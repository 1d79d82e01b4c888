/*
 * Checks the TV API mappers that turn Gson-parsed responses into the app's asset, recording, rule
 * and parental settings models. Inputs are inline JSON with single quotes swapped for double
 * quotes, and the shared times string gives one-hour windows, so expected times are T20 and T20
 * plus 3600000 ms. Besides field mapping, the tests pin what the mappers drop: unknown types,
 * unparsable dates, missing params, empty image URLs, tracks without an id and recordings without
 * a channel.
 */
package app.norvator.tv.norvator.model.tvapi;

import static org.junit.Assert.*;

import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper;
import app.norvator.tv.norvator.model.tvapi.mapper.SettingsMapper;
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Interval;
import app.norvator.tv.norvator.model.tvapi.message_queue.response.*;
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvApiMappersTest {
    private static final long T20 = 1796932800000L; // 2026-12-10T20:00:00Z
    /**
     * One hour: parsed, it gives start T20 and end T20 + 3600000 ms.
     */
    private static final String TIMES = "'start':'2026-12-10T20:00:00Z','end':'2026-12-10T21:00:00Z'";
    private final Gson gson = new Gson();

    /**
     * Replaces every single quote, so test strings cannot hold a literal one.
     */
    private static String json(String s) { return s.replace('\'', '"'); }

    @Test
    public void assetsMapperMapsEveryTypeAndDropsInvalidAssets() {
        // Twelve assets go in; the last three are an unknown type, an EPG with an unparsable start
        // and a VOD without params.
        AssetListResponse response = gson.fromJson(json("{'showProgressLive':true,'assets':["
                + "{'type':'VOD','id':'v1','title':'Movie','images':[{'url':'http://i/1.jpg','type':'portrait'},"
                + "{'url':'','type':'landscape'},{'url':'http://i/2.jpg','type':'square'}],'overlays':[{'url':'http://o/1.png'}],"
                + "'deals':[{'id':'d1','offers':['o1','o2']}],'params':{'year':2020,'seriesId':'s1','seriesEpisode':3,"
                + "'sportsEvent':true,'promo':true,'download':true,'qualities':['HD'],'genres':[{'title':'Drama','label':'drama'}],"
                + "'languages':[{'code':'cs','type':'audio','tracks':[{'id':'t1'},{'label':'no id'}]}],'countries':['CZ']}},"
                + "{'type':'EPG','id':'e1','title':'News','params':{'start':'2026-12-10T20:00:00Z','end':'2026-12-10T22:00:00+01:00',"
                + "'channelId':'c1','replay':true,'live':true}},"
                + "{'type':'CHANNEL','id':'c1','title':'CT1','params':{'lcn':7,'npvr':true,'now':{'type':'EPG','id':'e2','title':'Now','params':{" + TIMES + "}}}},"
                + "{'type':'CATCHUP','id':'cu','title':'Catch','params':{" + TIMES + ",'newlyAdded':true}},"
                + "{'type':'PVR','id':'p1','title':'Rec','params':{'recordedId':'r1','channelId':'c1'," + TIMES + "}},"
                + "{'type':'EPG_SERIES','id':'es','title':'ES','params':{'channelId':'c2','episodeTimes':[{'start':'a','end':'b'}]}},"
                + "{'type':'VOD_SERIES','id':'vs','title':'VS','params':{'sportsEvent':true}},"
                + "{'type':'PVR_SERIES','id':'ps','title':'PS','params':{'channelId':'c3'}},"
                + "{'type':'NAV','id':'n1','title':'Nav','params':{'component':'search','title':'Find'}},"
                + "{'type':'BOGUS','id':'x','params':{}},"              // unknown type
                + "{'type':'EPG','id':'bad','params':{'start':'yesterday'}}," // garbled date
                + "{'type':'VOD','id':'noparams'}]}"), AssetListResponse.class);
        List<ShortAsset> assets = AssetsMapper.INSTANCE.map(response);

        List<String> ids = new ArrayList<>();
        for (ShortAsset a : assets) ids.add(a.getId());
        // The nine valid assets keep their input order, and the three invalid ones are gone.
        assertEquals(Arrays.asList("v1", "e1", "c1", "cu", "p1", "es", "vs", "ps", "n1"), ids);

        ShortVod vod = (ShortVod) assets.get(0);
        // Of three images only the portrait one is kept: the landscape one has an empty URL and
        // the square one is left out too.
        assertEquals(1, vod.getImages().size());
        assertEquals(AssetImageType.PORTRAIT, vod.getImages().get(0).getType());
        assertEquals("http://o/1.png", vod.getOverlays().get(0).getUrl());
        assertEquals(Arrays.asList("o1", "o2"), vod.getDeals().get(0).getOffers());
        assertEquals("s1", vod.getSeriesId());
        assertEquals(Integer.valueOf(3), vod.getSeriesEpisode());
        // showProgressLive comes from the response's top level, not from the asset, and a mapped
        // VOD is short, not full.
        assertTrue(vod.getSportEvent() && vod.isPromo() && vod.getDownloadAvailable() && vod.getShowProgressLive());
        assertFalse(vod.isFullAsset());
        assertEquals(Arrays.asList("HD"), vod.getQualities());
        assertEquals("drama", vod.getGenres().get(0).getLabel());
        assertEquals(AssetLanguage.Type.AUDIO, vod.getLanguages().get(0).getType());
        // The track without an id is dropped, leaving one of two.
        assertEquals(1, vod.getLanguages().get(0).getTracks().size());
        assertEquals("CZ", vod.getCountries().get(0).getCountry());

        ShortEpg epg = (ShortEpg) assets.get(1);
        assertEquals(AssetType.EPG, epg.getType());
        assertEquals(T20, epg.getStartTime());
        // The end carries a +01:00 offset, so 22:00 there is 21:00 UTC, one hour after T20.
        assertEquals(T20 + 3600_000L, epg.getEndTime());
        // No npvr param means npvr is not available.
        assertTrue(epg.isReplayAvailable() && epg.isLive() && !epg.isNpvrAvailable());
        assertEquals("c1", epg.getChannelId());

        ShortChannel channel = (ShortChannel) assets.get(2);
        assertEquals(7, channel.getLogicalChannelNumber());
        assertTrue(channel.isNpvrAvailable());
        assertEquals("Now", channel.getNow().getTitle());
        // The channel's now programme is mapped as a PastAsset.
        assertTrue(channel.getNow() instanceof PastAsset);

        ShortCatchup catchup = (ShortCatchup) assets.get(3);
        assertEquals(AssetType.CATCHUP, catchup.getType());
        assertTrue(catchup.isNewlyAdded());
        // A PVR asset turns into a ShortRecording of recordedId, channelId, start and end.
        assertEquals(new ShortRecording("r1", "c1", T20, T20 + 3600_000L), ((ShortPvr) assets.get(4)).toShortRecording());
        ShortSeriesEpg seriesEpg = (ShortSeriesEpg) assets.get(5);
        assertEquals("c2", seriesEpg.getChannelId());
        // Episode times keep their raw strings; a and b are not parsed as dates.
        assertEquals("a", seriesEpg.getEpisodeTimes().get(0).getStart());
        ShortSeriesVod seriesVod = (ShortSeriesVod) assets.get(6);
        assertTrue(seriesVod.getSportEvent());
        assertFalse(seriesVod.isFullAsset());
        assertEquals("c3", ((ShortSeriesPvr) assets.get(7)).getChannelId());
        ShortNav nav = (ShortNav) assets.get(8);
        assertEquals("search", nav.getComponent());
        assertEquals("Find", nav.getComponentTitle());
    }

    @Test
    public void msqMappersDropRecordingsWithoutChannelAndParseDates() {
        // Three recordings: the second has a blank channel id and the third none at all.
        List<MsqRecordingResponse> items = gson.fromJson(json("["
                + "{'desc':'d','title':'A','id':'1','type':'PVR','images':[{'url':'http://i/a.jpg','type':'landscape'}],"
                + "'params':{'isWatched':true,'channelTitle':'CT1','channelId':'c1'," + TIMES + ",'age':12,'watchProgress':50}},"
                + "{'title':'B','id':'2','images':[],'params':{'channelTitle':'CT2','channelId':' '," + TIMES + "}},"
                + "{'title':'C','id':'3','images':[],'params':{'channelTitle':'CT3'," + TIMES + "}}]"),
                new TypeToken<List<MsqRecordingResponse>>() {}.getType());
        List<MsqRecording> recordings = MsqRecordingsMapper.INSTANCE.map(new RecordingsResponse("ref", items));
        // Only the first remains, since a blank or missing channel id drops a recording.
        assertEquals(1, recordings.size());
        MsqRecording rec = recordings.get(0);
        assertEquals("c1", rec.getChannelId());
        assertEquals(T20, rec.getStart());
        assertEquals(T20 + 3600_000L, rec.getEnd());
        assertEquals(AssetImageType.LANDSCAPE, rec.getImages().get(0).getType());
        assertTrue(rec.isWatched());
        // watchProgress 50 becomes progress 50.
        assertEquals(50L, rec.getProgress());

        List<RuleResponse> rules = gson.fromJson(json("["
                + "{'type':'recurring','title':'News','id':'r1','params':{'startAt':'2026-12-10T20:00:00Z','channelId':'c1',"
                + "'duration':30,'interval':'DAY_MON_FRI'}},{'type':'recurring','title':'Any','id':'r2','params':{}}]"),
                new TypeToken<List<RuleResponse>>() {}.getType());
        // The rule with empty params is mapped with null start and interval rather than dropped.
        List<Rule> mapped = MsqRuleMapper.INSTANCE.map(new LpvrRecurringScheduleResponse("ref", rules));
        assertEquals(Long.valueOf(T20), mapped.get(0).getStartAt());
        // The interval string maps to the Interval constant of the same name.
        assertEquals(Interval.DAY_MON_FRI, mapped.get(0).getInterval());
        assertEquals(Integer.valueOf(30), mapped.get(0).getDuration());
        assertNull(mapped.get(1).getStartAt());
        assertNull(mapped.get(1).getInterval());
    }

    @Test
    public void settingsMapperConvertsParentalSettingsBothWays() {
        JsonObject body = JsonParser.parseString(json("{'parentalControlEnabled':true,'parentalGuidanceAge':15}")).getAsJsonObject();
        // The mappers are function objects, called through invoke.
        PcSettings settings = SettingsMapper.INSTANCE.getMapToPcSettings().invoke(body);
        assertTrue(settings.getParentalControlEnabled());
        assertEquals(15, settings.getParentalGuidanceAge());
        // The reverse mapping writes the same two keys back.
        JsonObject back = SettingsMapper.INSTANCE.getMapToJsonObject().invoke(new PcSettings(false, 12));
        assertFalse(back.get("parentalControlEnabled").getAsBoolean());
        assertEquals(12, back.get("parentalGuidanceAge").getAsInt());
    }
}
