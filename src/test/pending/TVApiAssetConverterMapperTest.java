package app.norvator.tv.norvator.model.tvapi;

import static org.junit.Assert.*;

import app.norvator.tv.norvator.model.tvapi.mapper.TVApiAssetConverterMapper;
import app.norvator.tv.norvator.model.tvapi.response.ConverterFromTVApiResponse;
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVApiAssetConverterMapperTest {
    private TVApiAssetConverterModel map(String json) {
        return TVApiAssetConverterMapper.INSTANCE.map(new Gson().fromJson(json.replace('\'', '"'), ConverterFromTVApiResponse.class));
    }

    @Test
    public void mapsLegacyIdsByTypeAndUnknownOrIncompleteToUnrecognized() {
        assertEquals(5, ((VODSingleTVApiAsset) map("{'type':'VOD','id':5}")).getId());
        assertEquals(6, ((VODSeriesTVApiAsset) map("{'type':'VODSeries','id':6}")).getId());
        assertEquals(7, ((EPGSeriesTVApiAsset) map("{'type':'EPGSeries','id':7}")).getId());
        PVRTVApiAsset pvr = (PVRTVApiAsset) map("{'type':'PVR','realSid':3,'start':'1700000000'}");
        assertEquals(3, pvr.getRealSid());
        assertEquals("1700000000", pvr.getStartTimestamp());
        assertEquals(9, ((StationTVApiAsset) map("{'type':'Station','realSid':9}")).getRealSid());
        assertEquals("L1", ((EPGProgramTVApiAsset) map("{'type':'EPGProgram','locId':'L1'}")).getLocId());
        assertTrue(map("{'type':'App'}") instanceof AppTVApiAsset);
        TVApiAssetConverterModel missing = map("{'type':'PVR','realSid':3}");
        assertTrue(missing instanceof UnrecognizedTVApiAsset);
        assertEquals(TVApiAssetType.PVR, missing.getType());
        assertNull(map("{'type':'Foo','id':1}").getType()); // unknown type
    }
}
