/*
 * Lists the value kinds a user-defined field may hold, each with an integer id.
 */
package io.gallero.tiffwriter.model;

public enum TIFFWriterUserDefinedFieldType {
    NumericInteger(0),
    NumericDouble(1),
    String(2);

    TIFFWriterUserDefinedFieldType(int id){
        this.id = id;
    }

    private final int id;

    /**
     * Searches the constants for a matching id; an unmatched id such as 7 yields NumericInteger.
     */
    public static TIFFWriterUserDefinedFieldType getByCode(int id){
        for(TIFFWriterUserDefinedFieldType op : TIFFWriterUserDefinedFieldType.values()){
            if(op.id == id){
                return op;
            }
        }
        return NumericInteger;
    }

    public int getId(){
        return id;
    }
}
