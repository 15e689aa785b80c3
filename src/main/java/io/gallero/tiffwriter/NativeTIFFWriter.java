package io.gallero.tiffwriter;

import android.graphics.Bitmap;

import io.gallero.sdk.tiff.TIFFWriter;
import io.gallero.tiffwriter.model.TIFFWriterParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeTIFFWriter implements TIFFWriter {

    /**
     * Writes a list of Tiff files to a file
     * @param files the list of tiff files in the order of the pages
     * @param outputTIFF the output tiff file target
     * @param parameters parameters with which the tiff is generated (compression, dpi...)
     * @return whether the writing succeeded or not
     */
    public boolean writeTIFFFromFiles(List<File> files, File outputTIFF, TIFFWriterParameters parameters){

        // Only paths cross into native code, so the files are read by the native writer; the list
        // order becomes the page order.
        ArrayList<String> filepaths = new ArrayList<>();
        for(File f : files){
            filepaths.add(f.getPath());
        }
        // An empty list yields an empty array, and the call is still made; a null list or output
        // file throws before native code runs.
        return writeTIFFFromFilePaths(filepaths.toArray(new String[filepaths.size()]), outputTIFF.getPath(), parameters);

    }

    /**
     * Writes a list of Bitmaps to a TIFF file
     * @param bitmaps the list of bitmaps in the order of the pages
     * @param outputTIFF the output tiff file target
     * @param parameters parameters with which the tiff is generated (compression, dpi...)
     * @return whether the writing succeeded or not
     */
    public boolean writeTIFFFromImages(Bitmap[] bitmaps, File outputTIFF, TIFFWriterParameters parameters){
        // The array is passed as is, so its order is the page order.
        return writeTIFF(bitmaps, outputTIFF.getPath(), parameters);
    }



    /**
     * Native methods return only a boolean, so a failed write gives no detail beyond false.
     */
    private static native boolean writeTIFF(Bitmap[] images, final String filePath, TIFFWriterParameters params);

    private static native boolean writeTIFFFromFilePaths(String[] images, final String filePath, TIFFWriterParameters params);


}
