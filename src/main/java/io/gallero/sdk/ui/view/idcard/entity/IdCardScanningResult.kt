/*
 * Models the result of an ID document scan as a sealed, parcelable hierarchy with two variants: a
 * German passport card and a German ID card. The abstract base properties hold the text fields and
 * photo and signature URIs that both variants share, so callers can read them without knowing the
 * variant. Fields found on only one document are reached by checking the concrete type. Every
 * property is nullable and defaults to null, so a result can be built with only the fields it has.
 */
package io.gallero.sdk.ui.view.idcard.entity

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Both subclasses are nested here, so a `when` over this type covers every case with two branches.
 * Adding a variant makes every such `when` expression fail to compile until it gets a new branch.
 */
sealed class IdCardScanningResult : Parcelable {

    /**
     * Null means the result carries no value for this field.
     */
    abstract val identifierField: IdCardTextFieldResult?
    abstract val surnameField: IdCardTextFieldResult?
    abstract val givenNamesField: IdCardTextFieldResult?
    abstract val birthDateField: IdCardTextFieldResult?
    abstract val nationalityField: IdCardTextFieldResult?
    abstract val expiryDateField: IdCardTextFieldResult?
    abstract val mrzField: IdCardTextFieldResult?

    abstract val photo: Uri?

    abstract val signature: Uri?

    @Parcelize
    data class GermanyPassportCard(
        override val identifierField: IdCardTextFieldResult? = null,
        override val surnameField: IdCardTextFieldResult? = null,
        override val givenNamesField: IdCardTextFieldResult? = null,
        override val birthDateField: IdCardTextFieldResult? = null,
        override val nationalityField: IdCardTextFieldResult? = null,
        override val expiryDateField: IdCardTextFieldResult? = null,
        override val mrzField: IdCardTextFieldResult? = null,
        override val photo: Uri? = null,
        override val signature: Uri? = null,
        val maidenNameField: IdCardTextFieldResult? = null,
        val birthplaceField: IdCardTextFieldResult? = null,
        val issueDateField: IdCardTextFieldResult? = null,
        val issuingAuthorityField: IdCardTextFieldResult? = null,
        val passportType: IdCardTextFieldResult? = null,
        val countryCode: IdCardTextFieldResult? = null,
        val gender: IdCardTextFieldResult? = null
    ) : IdCardScanningResult()

    @Parcelize
    data class GermanyIdCard(
        override val identifierField: IdCardTextFieldResult? = null,
        override val surnameField: IdCardTextFieldResult? = null,
        override val givenNamesField: IdCardTextFieldResult? = null,
        override val birthDateField: IdCardTextFieldResult? = null,
        override val nationalityField: IdCardTextFieldResult? = null,
        override val expiryDateField: IdCardTextFieldResult? = null,
        override val mrzField: IdCardTextFieldResult? = null,
        override val photo: Uri? = null,
        override val signature: Uri? = null,
        val birthplaceField: IdCardTextFieldResult? = null,
        val pinField: IdCardTextFieldResult? = null,
        val eyeColorField: IdCardTextFieldResult? = null,
        val heightField: IdCardTextFieldResult? = null,
        val issueDateField: IdCardTextFieldResult? = null,
        val issuingAuthorityField: IdCardTextFieldResult? = null,
        val addressField: IdCardTextFieldResult? = null,
        val pseudonymField: IdCardTextFieldResult? = null
    ) : IdCardScanningResult()
}
