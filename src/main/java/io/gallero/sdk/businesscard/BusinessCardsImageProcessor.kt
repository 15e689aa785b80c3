/*
 * Marker type for the business-card processor; it declares no members.
 */
package io.gallero.sdk.businesscard

interface BusinessCardsImageProcessor
