package com.galsavio.code.list;

import android.os.Parcel;
import android.os.Parcelable;

// Stellt einen einzelnen Versuch dar
public class CodeLine implements Parcelable {

    // Die Zahlen des Versuches
    private int mCode_1;
    private int mCode_2;
    private int mCode_3;
    private int mCode_4;

    // Die Tipps nach dem Versuch
    private int mStrikes;
    private int mNearly;

    // Konstruktor
    public CodeLine() {

    }

    // Konstruktor mit Parcel-Parameter
    public CodeLine(Parcel in) {
        // Reads the four digits, strikes and nearly in exactly the order writeToParcel writes them.
        mCode_1 = in.readInt();
        mCode_2 = in.readInt();
        mCode_3 = in.readInt();
        mCode_4 = in.readInt();
        mStrikes = in.readInt();
        mNearly = in.readInt();
    }

    // Getter und Setter
    public int getCode_1() {
        return mCode_1;
    }

    public void setCode_1(int mCode_1) {
        this.mCode_1 = mCode_1;
    }

    public int getCode_2() {
        return mCode_2;
    }

    public void setCode_2(int mCode_2) {
        this.mCode_2 = mCode_2;
    }

    public int getCode_3() {
        return mCode_3;
    }

    public void setCode_3(int mCode_3) {
        this.mCode_3 = mCode_3;
    }

    public int getCode_4() {
        return mCode_4;
    }

    public void setCode_4(int mCode_4) {
        this.mCode_4 = mCode_4;
    }

    public int getStrike() {
        return mStrikes;
    }

    public void setStrikes(int mStrikes) {
        this.mStrikes = mStrikes;
    }

    public int getNearly() {
        return mNearly;
    }

    public void setNearly(int mNearly) {
        this.mNearly = mNearly;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    // Schreibt die Code-Ziffern in das Parcel Hilfsobjekt
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeInt(mCode_1);
        dest.writeInt(mCode_2);
        dest.writeInt(mCode_3);
        dest.writeInt(mCode_4);
        dest.writeInt(mStrikes);
        dest.writeInt(mNearly);
    }

    // Notwendig für jedes Objekt, welces in einem Parcel transportiert
    // werden will und für eine arraylist
    public static final Parcelable.Creator<CodeLine> CREATOR = new Parcelable.Creator<CodeLine>() {
        // Parcelable requires this public static field named CREATOR. newArray serves typed
        // arrays, as needed when a list of CodeLines is parceled.
        @Override
        public CodeLine createFromParcel(Parcel in) {
            return new CodeLine(in);
        }

        @Override
        public CodeLine[] newArray(int size) {
            return new CodeLine[size];
        }
    };
}
