/*
 * Pairs a numeric record id with a display label and makes it Parcelable so it can be passed
 * through Android Intents or Bundles. toString returns the label, so anything that renders the
 * object through toString shows the label.
 */
package com.zennera.geofencing.core.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class IdObject implements Parcelable {
    private int recordId;
    private String label;

    public IdObject(int recordId, String label) {
        this.recordId = recordId;
        this.label = label;
    }

    public int getRecordId() {
        return recordId;
    }

    public static final Creator<IdObject> CREATOR = new Creator<IdObject>() {
        @Override
        public IdObject createFromParcel(Parcel in) {
            return new IdObject(in);
        }

        @Override
        public IdObject[] newArray(int size) {
            return new IdObject[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes: the int id, then the label.
     */
    protected IdObject(Parcel in) {
        recordId = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return this.label;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(recordId);
        parcel.writeString(label);
    }
}
