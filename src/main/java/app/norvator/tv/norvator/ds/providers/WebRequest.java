/*
 * Gives the network layer the server base URL and Gson and Moshi instances that carry the app's
 * deserializers. Everything comes through the DataProvider passed in, so the URL follows the
 * current settings and the Gson follows the owners saved in the shared preferences at the time of
 * the call. The repositories build their Retrofit from getBaseUrl and gson, so the adapters
 * registered here decide how replies of those types become model objects.
 */
package app.norvator.tv.norvator.ds.providers;

import app.norvator.tv.norvator.ds.models.owner.OwnerUtils;
import app.norvator.tv.norvator.ds.models.program.CreditDeserializer;
import app.norvator.tv.norvator.ds.models.program.MoshiCreditDeserializer;
import app.norvator.tv.norvator.ds.models.program.MoshiProgramDeserializer;
import app.norvator.tv.norvator.ds.models.program.MoshiProgramListDeserializer;
import app.norvator.tv.norvator.ds.models.program.ProgramDeserializer;
import app.norvator.tv.norvator.ds.models.progselection.MoshiProgSelectionDeserializer;
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecording;
import app.norvator.tv.norvator.ds.models.recording.lpvr.LpvrRecurringRecordingsResponse;
import app.norvator.tv.norvator.ds.models.recording.lpvr.desierializers.*;
import app.norvator.tv.norvator.ds.models.search.SearchResultDeserializer;
import app.norvator.tv.norvator.ds.models.stream.MediaUrlDeserializer;
import app.norvator.tv.norvator.ds.models.vod.RentedDeserializer;
import app.norvator.tv.norvator.ds.models.vod.VodDeserializer;
import app.norvator.tv.norvator.model.LpvrRecordingsResponse;
import app.norvator.tv.norvator.model.channel.Epg;
import app.norvator.tv.norvator.model.program.Credit;
import app.norvator.tv.norvator.model.program.Program;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrResponse;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrScheduleResponse;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrSettingsResponse;
import app.norvator.tv.norvator.model.search.SearchResult;
import app.norvator.tv.norvator.model.stream.MediaUrl;
import app.norvator.tv.norvator.model.vod.Rented;
import app.norvator.tv.norvator.model.vod.Vod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

/**
 * The web-request part of the DataProvider: the server base URL (from the settings) and the
 * Gson and Moshi set-ups, with the app's deserializers, that the network layer reads replies with.
 */
public class WebRequest {
    /**
     * Source of settings, shared preferences, context and account; most deserializers built below
     * receive this same instance.
     */
    private final DataProvider dp;

    public WebRequest(DataProvider dp) {
        this.dp = dp;
    }

    /** Server base URL, always ending in '/'. */
    public String getBaseUrl() {
        // Read on each call, so a changed server setting applies to the next Retrofit built from
        // it.
        String url = dp.settings().getServerUrl();
        // Retrofit rejects a base URL without a trailing '/', and the relative paths such as
        // "api/epg" resolve against it; e.g. "host/tv" becomes "host/tv/".
        return url.endsWith("/") ? url : url + "/";
    }

    /** Built per call so the owners saved last are the ones VODs get. */
    public Gson gson() {
        // The owner list is fixed when this runs, so a converter built earlier does not see owners
        // saved afterwards. The repositories build a new Retrofit per request, so a VOD list
        // fetched after VodRepository.owners succeeded gets those owners.
        return new GsonBuilder()
                .registerTypeAdapter(Epg.class, new EpgDeserializer(dp))
                .registerTypeAdapter(Program.class, new ProgramDeserializer(dp))
                .registerTypeAdapter(Vod.class, new VodDeserializer(dp, OwnerUtils.getOwners(dp.sharedPrefs())))
                .registerTypeAdapter(Credit.class, new CreditDeserializer())
                .registerTypeAdapter(Rented.class, new RentedDeserializer())
                .registerTypeAdapter(MediaUrl.class, new MediaUrlDeserializer())
                .registerTypeAdapter(SearchResult.class, new SearchResultDeserializer(dp.getContext(), dp))
                .registerTypeAdapter(LpvrRecording.class, new LpvrRecordingDeserializer(dp))
                .registerTypeAdapter(LpvrRecurringRecording.class, new LpvrRecurringRecordingDeserializer(dp))
                .registerTypeAdapter(LpvrResponse.class, new LpvrResponseDeserializer(dp))
                .registerTypeAdapter(LpvrRecordingsResponse.class, new LpvrRecordingsResponseDeserializer(dp))
                .registerTypeAdapter(LpvrRecurringRecordingsResponse.class, new LpvrRecurringRecordingsResponseDeserializer(dp))
                .registerTypeAdapter(LpvrScheduleResponse.class, new LpvrScheduleResponseDeserializer(dp))
                .registerTypeAdapter(LpvrSettingsResponse.class, new LpvrSettingsResponseDeserializer(dp))
                .create();
    }

    /**
     * Made fresh on each call like gson. Moshi consults adapters in the order added, so the
     * credit, programme, programme-list and selection adapters come before
     * KotlinJsonAdapterFactory, which handles the remaining Kotlin classes by reflection.
     */
    public Moshi moshi() {
        return new Moshi.Builder()
                .add(new MoshiCreditDeserializer())
                .add(new MoshiProgramDeserializer(dp))
                .add(new MoshiProgramListDeserializer())
                .add(new MoshiProgSelectionDeserializer(dp))
                .add(new KotlinJsonAdapterFactory())
                .build();
    }
}
