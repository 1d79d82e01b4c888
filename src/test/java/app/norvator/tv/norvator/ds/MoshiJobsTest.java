/*
 * Checks the Moshi adapters built by the app's web request layer, decoding credits, programmes,
 * programme lists and programme selections from raw JSON. Setup fixes the server URL because the
 * programme adapter prefixes relative cover paths with it.
 */
package app.norvator.tv.norvator.ds;

import static org.junit.Assert.*;

import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.model.program.Credit;
import app.norvator.tv.norvator.model.program.Program;
import app.norvator.tv.norvator.model.progselection.ProgSelection;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Moshi @FromJson adapters, through DataProvider.webRequest().moshi(). */
@RunWith(RobolectricTestRunner.class)
public class MoshiJobsTest {
    /**
     * Taken from the provider, so it carries the app's own adapters, not only Moshi's defaults.
     */
    Moshi moshi;

    @Before
    public void setUp() {
        DataProvider dp = new DataProvider(RuntimeEnvironment.getApplication());
        dp.settings().setServerUrl("http://127.0.0.1:9/");
        moshi = dp.webRequest().moshi();
    }

    @Test
    public void creditRoleTable() throws IOException {
        JsonAdapter<Credit> a = moshi.adapter(Credit.class);
        // The r field is a role code: 0 gives DIRECTOR, 2 SCRIPTWRITER and 9 ACTOR; without r the
        // name is still read.
        assertEquals(Credit.Occupation.DIRECTOR, a.fromJson("{\"n\":\"Ann\",\"r\":0}").getOccupation());
        assertEquals(Credit.Occupation.SCRIPTWRITER, a.fromJson("{\"n\":\"Ann\",\"r\":2}").getOccupation());
        assertEquals(Credit.Occupation.ACTOR, a.fromJson("{\"n\":\"Ann\",\"r\":9}").getOccupation());
        assertEquals("Ann", a.fromJson("{\"n\":\"Ann\"}").getName());
    }

    @Test
    public void programObjectListAndSelection() throws IOException {
        // The genre in the JSON text holds one escaped backslash; the adapter drops it and joins
        // the genres with ", " into "Drama, Crime".
        String p = "{\"locId\":\"7,100,200\",\"title\":\"Crime\",\"cover\":\"c/1.jpg\","
                + "\"genres\":[\"Dra\\\\ma\",\"Crime\"],\"credits\":[{\"n\":\"Bo\",\"r\":0}]}";
        Program program = moshi.adapter(Program.class).fromJson(p);
        // The relative cover path is prefixed with the server URL, and locId 7,100,200 gives
        // station 7 with times 100000 and 200000 ms.
        assertEquals("http://127.0.0.1:9/c/1.jpg", program.getCover());
        assertEquals(100000L, program.getStartTime());
        assertEquals(200000L, program.getEndTime());
        assertEquals(7L, program.getStationId());
        assertEquals("Drama, Crime", program.getGenres());
        assertEquals(Credit.Occupation.DIRECTOR, program.getCredits().get(0).getOccupation());
        // A missing cover yields an empty string, and a programme wrapped in an array is rejected
        // with IOException.
        assertEquals("", moshi.adapter(Program.class).fromJson("{\"locId\":\"7,1,2\"}").getCover());
        assertThrows(IOException.class, () -> moshi.adapter(Program.class).fromJson("[" + p + "]"));

        // The list adapter reads an outer array around an inner array of programmes, so [[p, q]]
        // gives two programmes.
        JsonAdapter<List<Program>> list = moshi.adapter(Types.newParameterizedType(List.class, Program.class));
        List<Program> programs = list.fromJson("[[" + p + ",{\"locId\":\"7,200,300\"}]]");
        assertEquals(2, programs.size());
        assertEquals(200000L, programs.get(1).getStartTime());

        // A selection is a two-element array: an object with the channel id, then the programme.
        ProgSelection sel = moshi.adapter(ProgSelection.class).fromJson("[{\"channel\":\"12\"}," + p + "]");
        assertEquals("12", sel.getChannelId());
        assertEquals("Crime", sel.getProgram().getTitle());
        assertEquals(7L, sel.getProgram().getStationId());
    }
}
