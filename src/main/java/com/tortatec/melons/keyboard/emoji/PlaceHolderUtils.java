/*
 * Hands out solid-color drawables used as placeholders, picking each color by position from a
 * string-array resource. One lazily created instance is shared by the whole app.
 */
package com.tortatec.melons.keyboard.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class PlaceHolderUtils {


    private String[] allColors = null;

    private SparseArray<Drawable> placeHolders;

    private PlaceHolderUtils() {

    }

    public static PlaceHolderUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Colors are read on the first call and kept. Indexes past the end wrap around, e.g. with 5
     * colors index 7 gives color 2; the index must not be negative. A drawable found in
     * placeHolders is returned, otherwise a new ColorDrawable.
     */
    public Drawable getPlaceHolder(Context context, int index) {
        if (allColors == null) {
            allColors = context.getResources().getStringArray(R.array.place_holder_colors);
            placeHolders = new SparseArray<Drawable>(allColors.length);
        }
        if (index >= allColors.length) {
            index = index % allColors.length;
        }
        Drawable drawable = placeHolders.get(index);
        if (drawable == null) {
            return new ColorDrawable(Color.parseColor(allColors[index]));
        }
        return drawable;
    }

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * loading makes that happen only once.
     */
    private static class SingletonHolder {
        private static final PlaceHolderUtils INSTANCE = new PlaceHolderUtils();
    }
}
