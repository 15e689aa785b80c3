/*
 * Describes one custom tag by name, numeric tag and type, with the value held in one of three
 * nullable fields; the type names which field is meant, but nothing here ties them together.
 */
package io.gallero.tiffwriter.model;

public class TIFFWriterUserDefinedField {

    private final String fieldName;
    private final Integer fieldTag;
    private final TIFFWriterUserDefinedFieldType fieldType;
    private final Integer intValue;
    private final String stringValue;
    private final Double doubleValue;

    /**
     * The double value comes before the string value here, unlike the field declarations. Every
     * argument is a boxed type or a reference, so each may be null, and none is checked.
     */
    public TIFFWriterUserDefinedField(String fieldName,
                                      Integer fieldTag,
                                      TIFFWriterUserDefinedFieldType fieldType,
                                      Integer intValue,
                                      Double doubleValue,
                                      String stringValue){
        this.fieldName = fieldName;
        this.fieldTag = fieldTag;
        this.fieldType = fieldType;
        this.intValue = intValue;
        this.doubleValue = doubleValue;
        this.stringValue = stringValue;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Integer getFieldTag() {
        return fieldTag;
    }

    public TIFFWriterUserDefinedFieldType getFieldType() {
        return fieldType;
    }

    public Integer getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

}
