/*
 * Holds the settings that NativeTIFFWriter passes with each write: compression, binarize filter,
 * dpi and user-defined fields.
 */
package io.gallero.tiffwriter.model;

import java.util.ArrayList;

public class TIFFWriterParameters {
    public final TIFFWriterCompressionOptions compression;
    public final int binarizeFilter;
    public final int dpi;
    public final ArrayList<TIFFWriterUserDefinedField> userDefinedFields;

    /**
     * Stores the arguments unchecked, and keeps the list by reference, so later changes to it show
     * through this object.
     */
    public TIFFWriterParameters(int binarizeFilter, int dpi, TIFFWriterCompressionOptions compression, ArrayList<TIFFWriterUserDefinedField> userDefinedFields){
        this.binarizeFilter = binarizeFilter;
        this.dpi = dpi;
        this.compression = compression;
        this.userDefinedFields = userDefinedFields;
    }
}
