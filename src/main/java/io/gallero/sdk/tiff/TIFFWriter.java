/*
 * Both methods write one TIFF to outputTIFF with the given parameters, one from image files and
 * one from in-memory bitmaps, and return a boolean result.
 */
package io.gallero.sdk.tiff;

import android.graphics.Bitmap;

import io.gallero.tiffwriter.model.TIFFWriterParameters;

import java.io.File;
import java.util.List;

/**
 * Writes multi-page TIFF files; the SDK's writer is io.gallero.tiffwriter.NativeTIFFWriter.
 */
public interface TIFFWriter {
    boolean writeTIFFFromFiles(List<File> files, File outputTIFF, TIFFWriterParameters parameters);

    boolean writeTIFFFromImages(Bitmap[] bitmaps, File outputTIFF, TIFFWriterParameters parameters);
}
