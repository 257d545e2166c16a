/*
 * Builds a ColorMatrixColorFilter that paints every pixel one solid color.
 */
package com.draralix.musicsense.views.tabstrip;

import android.graphics.ColorMatrixColorFilter;

public class MatrixGenerator {
  public MatrixGenerator() {}

  public float[] generateMatrixArray(int color) {
    int r, g, b;
    r = (color & 0x00FF0000) / 65535;
    g = (color & 0x0000FF00) / 255;
    b = (color & 0x000000FF);

    // The zero red, green and blue coefficients drop the source color, so each channel becomes its
    // offset, while the alpha row keeps the source alpha.
    float[] colorMatrix = {
        0.0f, 0.0f, 0.0f, 0, r,
        0.0f, 0.0f, 0.0f, 0, g,
        0.0f, 0.0f, 0.0f, 0, b,
        0.0f, 0.0f, 0.0f, 1, 0
    };
    return colorMatrix;
  }

  public ColorMatrixColorFilter generateMatrix(int color) {
    return new ColorMatrixColorFilter(generateMatrixArray(color));

  }
}
