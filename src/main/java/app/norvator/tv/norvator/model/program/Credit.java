/*
 * Holds a credit that can be read by Gson or Moshi, with the name taken from key "n". The
 * occupation has no serialized name here and stays ACTOR until setOccupation changes it.
 */
package app.norvator.tv.norvator.model.program;

import com.google.gson.annotations.SerializedName;
import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.Objects;

/** A person in a programme's credits; the role ("r") is mapped to {@link Occupation} by the deserializers. */
public class Credit implements Serializable {
    @SerializedName("n") @Json(name = "n")
    private String name = "";
    private Occupation occupation = Occupation.ACTOR;

    public enum Occupation { DIRECTOR, ACTOR, SCRIPTWRITER, PRODUCER, PRESENTER, GUEST, COMMENTATOR }

    public String getName() { return name; }
    public Occupation getOccupation() { return occupation; }
    public void setOccupation(Occupation occupation) { this.occupation = occupation; }

    @Override
    public boolean equals(Object o) {
        // Both name and occupation must match, so the same person listed as director and as actor
        // gives two unequal credits.
        return o instanceof Credit && Objects.equals(name, ((Credit) o).name) && occupation == ((Credit) o).occupation;
    }

    @Override
    public int hashCode() { return Objects.hash(name, occupation); }
}
