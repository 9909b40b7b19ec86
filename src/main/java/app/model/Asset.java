package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A course item with an id. Every model travels in Navigator's bundles through this one
 * Parcelable, which writes the whole item.
 */
public class Asset implements Parcelable, Serializable {
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return (Asset) in.readSerializable();
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    public long id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + "}";
    }
}
