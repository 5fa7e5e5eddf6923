// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bmp_convert;

public interface OnConvertListener {
    void onStart(String inPath);

    /** ok tells whether outPath now holds the converted image. */
    void onStop(boolean ok, String outPath);
}
