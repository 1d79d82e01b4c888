/*
 * Holds one filter option as a parcelable value, so lists of them can travel in a Bundle or
 * Intent. The parcel constructor reads the fields in the order writeToParcel writes them: group,
 * id, name, then the selected flag as a byte.
 */
package app.norvator.tv.norvator.tvguide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One option of a filter panel: its group (e.g. "category"), its value in that group (sent to the
 * backend), the name shown and whether the user chose it.
 */
public class Filter implements Parcelable {

    private final String group;
    private final String id;
    private final String name;
    /**
     * This is the only mutable field. Because equals and hashCode include it, toggling it changes
     * how the option compares and hashes.
     */
    private boolean selected;

    public Filter(String group, String id, String name, boolean selected) {
        this.group = group;
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    protected Filter(Parcel in) {
        // The order must match writeToParcel, and any non-zero byte reads as selected.
        this(in.readString(), in.readString(), in.readString(), in.readByte() != 0);
    }

    public String getGroup() { return group; }
    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(group);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Filter)) return false;
        Filter f = (Filter) o;
        // Two options are equal only if group, id, name and selection all match, so the same
        // option chosen and not chosen are different.
        return selected == f.selected && Objects.equals(group, f.group) && Objects.equals(id, f.id) && Objects.equals(name, f.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(group, id, name, selected);
    }
}
