/*
 * A mutable programme bean whose fields all start with a defined value: empty text, -1 for
 * seriesId and zero for numbers. That way a key missing from the reply never leaves them unset.
 * Only the fields the deserializers fill in after reading have setters. Title, flags and the
 * series and episode numbers have no setter, so they come only from the reflective read. equals
 * and hashCode use all twelve fields.
 */
package app.norvator.tv.norvator.model.program;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Legacy (SAPI) EPG programme, read by Gson and Moshi. {@code locId} is "stationId,startSec,endSec";
 * start/end (ms) and the station are cracked from it by the deserializers. Genres arrive as an
 * array and are joined into one text, so the field is transient for the reflective readers.
 */
public class Program implements Serializable {
    private String locId = "";
    private String title = "";
    private String cover = "";
    private long flags;
    /**
     * Stays -1 when the reply has no series id, so it differs from a real id 0.
     */
    private int seriesId = -1;
    private int seasonNumber;
    private int episodeNumber;
    private List<Credit> credits = new ArrayList<>();
    /**
     * The reflective Gson and Moshi readers skip transient fields, so the joined text only arrives
     * through setGenres. Java deserialization also skips it and runs no field initializer, so a
     * Program restored that way has null genres, not empty text.
     */
    private transient String genres = "";
    /**
     * Both times are in milliseconds, taken from the seconds in locId.
     */
    private long startTime;
    private long endTime;
    private long stationId;

    public String getLocId() { return locId; }
    public void setLocId(String locId) { this.locId = locId; }
    public String getTitle() { return title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public long getFlags() { return flags; }
    public int getSeriesId() { return seriesId; }
    public int getSeasonNumber() { return seasonNumber; }
    public int getEpisodeNumber() { return episodeNumber; }
    public List<Credit> getCredits() { return credits; }
    public void setCredits(List<Credit> credits) { this.credits = credits; }
    public String getGenres() { return genres; }
    public void setGenres(String genres) { this.genres = genres; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getStationId() { return stationId; }
    public void setStationId(long stationId) { this.stationId = stationId; }

    /** Length in ms. */
    public long getDuration() { return endTime - startTime; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Program)) return false;
        Program p = (Program) o;
        // credits are compared as lists, so the same credits in a different order make the
        // programmes unequal.
        return flags == p.flags && seriesId == p.seriesId && seasonNumber == p.seasonNumber
                && episodeNumber == p.episodeNumber && startTime == p.startTime && endTime == p.endTime
                && stationId == p.stationId && Objects.equals(locId, p.locId) && Objects.equals(title, p.title)
                && Objects.equals(cover, p.cover) && Objects.equals(credits, p.credits)
                && Objects.equals(genres, p.genres);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal programmes get equal hashes.
        return Objects.hash(locId, title, cover, flags, seriesId, seasonNumber, episodeNumber, credits, genres,
                startTime, endTime, stationId);
    }
}
