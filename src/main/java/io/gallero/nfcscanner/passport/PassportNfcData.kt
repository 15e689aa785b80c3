package io.gallero.nfcscanner.passport

import android.graphics.Bitmap

/**
 * What was read from a passport chip: the fields of data group 1 (the machine readable zone) and of
 * data group 2 (the face image's record), null for a group that was not read, and the face image.
 */
class PassportNfcData(
    val dg1Data: List<Field<NFCDatagroupDG1FieldName>>?,
    val dg2Data: List<Field<NFCDatagroupDG2FieldName>>?,
    val dg2Image: Bitmap?
) {
    /**
     * Generic, so both data groups share one field type; as a data class, equality compares both
     * key and value.
     */
    data class Field<K>(val key: K, val value: String?)
}
