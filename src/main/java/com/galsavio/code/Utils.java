package com.galsavio.code;

public class Utils {

    // Formatiert den übergebenen int für die Anzeige der Spielzeit
    public static CharSequence getTimeFormatted(int time) {
        // time counts tenths of a second, e.g. 1234 gives "2:03:4".
        int mSeconds = time / 10;
        int mMinutes = mSeconds / 60;
        mSeconds = mSeconds % 60;
        int mTenths = time % 10;

        return String.format("%01d:%02d:%01d", mMinutes, mSeconds, mTenths);
    }
}
