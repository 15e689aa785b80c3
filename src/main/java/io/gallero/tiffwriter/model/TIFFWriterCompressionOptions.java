/*
 * Maps TIFF compression names to numeric codes, where some codes are shared by two names, and
 * turns a code back into a constant.
 */
package io.gallero.tiffwriter.model;

public enum TIFFWriterCompressionOptions {

    COMPRESSION_NONE(1),
    COMPRESSION_CCITTRLE(2),
    COMPRESSION_CCITTFAX3(3),
    COMPRESSION_CCITT_T4(3),
    COMPRESSION_CCITTFAX4(4),
    COMPRESSION_CCITT_T6(4),
    COMPRESSION_LZW(5),
    COMPRESSION_CCITTRLEW(32771),
    COMPRESSION_PACKBITS(32773),
    COMPRESSION_DEFLATE(32946),
    COMPRESSION_ADOBE_DEFLATE(8);

    public final int id;

    TIFFWriterCompressionOptions(int id){
        this.id = id;
    }

    /**
     * Returns the first constant in declaration order whose id matches, so code 3 gives
     * COMPRESSION_CCITTFAX3, never COMPRESSION_CCITT_T4; an unknown code falls back to
     * COMPRESSION_NONE.
     */
    public static TIFFWriterCompressionOptions getByCode(int id){
        for(TIFFWriterCompressionOptions op : TIFFWriterCompressionOptions.values()){
            if(op.id == id){
                return op;
            }
        }
        return COMPRESSION_NONE;
    }

}
