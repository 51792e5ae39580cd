/*
 * Pairs a parallel keys array with the values the ArrayAdapter displays, so a selected position
 * can be mapped back to its key.
 */
package com.selnovik.netfix.function;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/** Shows values and keeps the key of each one. */
public class KeyValueArrayAdapter extends ArrayAdapter<String> {

    private String[] keys = new String[0];

    public KeyValueArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * keys and values must have the same length and order; getKey indexes keys directly, so a
     * shorter keys array throws ArrayIndexOutOfBoundsException.
     */
    public void setKeyValue(String[] keys, String[] values) {
        this.keys = keys;
        clear();
        addAll(Arrays.asList(values));
    }

    public String getKey(int position) {
        return keys[position];
    }
}
