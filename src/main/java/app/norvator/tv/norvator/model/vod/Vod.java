/*
 * Holds a VOD's JSON fields as Gson fills them, plus the owner, type and resume position that
 * other code sets afterwards. Being Serializable lets it travel as an intent extra to the player
 * screen.
 */
package app.norvator.tv.norvator.model.vod;

import app.norvator.tv.norvator.model.owner.Owner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Legacy (SAPI) VOD item, read by Gson; the owner and full poster URL are set by VodDeserializer. */
public class Vod implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title = "";
    @SerializedName("poster")
    private String poster = "";
    /**
     * The JSON "owner" key carries only the id; the Owner object is attached separately through
     * setOwner.
     */
    @SerializedName("owner")
    private String ownerId = "";
    /**
     * Java serialization and Gson both skip transient fields, so a deserialized copy has a null
     * owner until setOwner runs again.
     */
    private transient Owner owner;
    /**
     * Stays Movie unless setType runs or Gson finds a "type" key, since the field name itself is
     * the JSON key.
     */
    private VodType type = VodType.Movie;
    private long stopMarker = -1L;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getPoster() { return poster; }
    public void setPoster(String poster) { this.poster = poster; }
    public String getOwnerId() { return ownerId; }
    public Owner getOwner() { return owner; }
    public void setOwner(Owner owner) { this.owner = owner; }
    public VodType getType() { return type; }
    public void setType(VodType type) { this.type = type; }
    /** Resume position in ms, -1 when none. */
    public long getStopMarker() { return stopMarker; }
    public void setStopMarker(long stopMarker) { this.stopMarker = stopMarker; }
}
