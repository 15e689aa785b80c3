package io.gallero.sap;

/**
 * Features that the licence can enable one by one; the code is what the native licence check
 * knows them by.
 */
public enum SdkFeature {
    NoSdkFeature(0),
    Barcode(1),
    MRZRecognition(2),
    DisabilityCertRecognition(3),
    PayformDetection(4);

    private final int code;

    SdkFeature(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code maps to NoSdkFeature, never to a real feature; the codes must stay as the
     * native check sends them.
     */
    public static SdkFeature getByCode(int code) {
        for (SdkFeature feature : values()) {
            if (feature.code == code) {
                return feature;
            }
        }
        return NoSdkFeature;
    }
}
