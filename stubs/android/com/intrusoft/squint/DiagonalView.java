/*
 * Stand-in for Squint's DiagonalView, which no registry serves: here a plain image view.
 */
package com.intrusoft.squint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws as a plain ImageView; Squint's view cuts the image along a diagonal.
 */
public class DiagonalView extends ImageView {
    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
