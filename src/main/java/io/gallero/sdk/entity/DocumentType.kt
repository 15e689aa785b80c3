/*
 * Lists the document categories, each keyed by a lowercase string, and maps such a string back to
 * its category. Display names come from a localized string array. That array is cached in the
 * companion, shared by every entry, and reloaded when the configuration locale changes.
 */
package io.gallero.sdk.entity

import android.content.Context

import io.gallero.sdk.common.R

import java.util.Locale

enum class DocumentType(val mimeType: String) {
    ACADEMIA("academia"),
    ACCOUNTING("accounting"),
    APPLICATION("application"),
    BUSINESS_CARD("businesscard"),
    CASE_FILE("casefile"),
    CERTIFICATE("certificate"),
    CONFIRMATION("confirmation"),
    CONTRACT("contract"),
    DELIVERY_NOTE("deliverynote"),
    DISCOUNT("discount"),
    FORM("form"),
    HEALTH("health"),
    HOME("home"),
    INFO("info"),
    INVOICE("invoice"),
    MANUAL("manual"),
    OFFER("offer"),
    ORDER("order"),
    PAYMENT_REMINDER("paymentreminder"),
    PAY_SLIP("payslip"),
    POLICY("policy"),
    POWER_OFF_ATTORNEY("powerofattorney"),
    PRESS_RELEASE("pressrelease"),
    RECEIPT("receipt"),
    REPORT("report"),
    STATEMENT("statement"),
    STUDIES("studies"),
    TAC("tac"),
    TAX("tax"),
    TERMINATION("termination"),
    TICKET("ticket"),
    UNKNOWN("unknown"),
    WILL("will")
    ;

    fun getDisplayName(context: Context) : String {
        // The name is looked up by ordinal, so the string array must list names in the same order
        // as the constants; for example WILL, the 33rd constant, reads index 32.
        return loadDisplayNames(context)[ordinal]
    }

    companion object {
        /**
         * Built once from every constant, so each later lookup is a single hash get.
         */
        private val typesByMimeType = HashMap<String, DocumentType>().apply {
            for (type in DocumentType.values()) {
                put(type.mimeType, type)
            }
        }

        private var displayNames : List<String> = emptyList()
        private var cachedLocale : Locale? = null

        private fun loadDisplayNames(context: Context) : List<String> {
            val locale = context.resources.configuration.locale
            // Reload the localized names whenever the configured locale instance changes
            if (locale !== cachedLocale) {
                cachedLocale = locale
                displayNames = context.resources.getStringArray(R.array.document_types).toList()
            }
            return displayNames
        }

        @JvmStatic
        fun getByMimeType(mimeType: String) : DocumentType {
            // Any string missing from the table, including a case variant such as "Invoice",
            // yields UNKNOWN instead of throwing.
            return typesByMimeType[mimeType] ?: UNKNOWN
        }
    }

}
