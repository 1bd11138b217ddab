package cn.zenrorio.saf.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the DTOs: Parcelable by way of Java serialization, so a subclass needs no parcel code.
 * The public CREATOR is inherited, so any subclass can also be read back from a Parcel.
 */
public class AbstractParcelable implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<AbstractParcelable> CREATOR = new Parcelable.Creator<AbstractParcelable>() {
        @Override
        public AbstractParcelable createFromParcel(Parcel source) {
            // Reads what writeToParcel wrote. The object returned is the serialized subclass
            // instance.
            return (AbstractParcelable) source.readSerializable();
        }

        @Override
        public AbstractParcelable[] newArray(int size) {
            return new AbstractParcelable[size];
        }
    };

    public AbstractParcelable() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object graph goes through Java serialization, so every field must be
        // Serializable or transient.
        dest.writeSerializable(this);
    }
}
