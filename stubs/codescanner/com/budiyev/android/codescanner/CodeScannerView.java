/*
 * Stand-in for the camera code scanner library's view (see CodeScanner): the surface that shows
 * the camera preview, with none of the library's frame or mask drawing.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CodeScannerView extends SurfaceView {

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
