package ch.melravik.android.waypointng.lib;

import android.text.InputFilter;

public class EditTextHelper {

    /**
     * Helper Methode
     * Setzt den LengthFilter für ein EditText.
     * @param maxLength maximale länge
     * @return Array mit dem LengthFilter
     */
    public static InputFilter[]  getMaxTextLengthFilter(int maxLength) {
        // A single-element array in the form EditText.setFilters expects. Passing it replaces any
        // filters already set.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        return fArray;
    }
}
