/*
 * Lists tracked event kinds, each paired with its string form in printableName, which may differ
 * from the constant, as PRODUCTS shows.
 */
package com.pelririx.android.stats.events

enum class EventNames(val printableName: String) {
    AD_VIEWED("ad_viewed"),
    PURCHASE_UPDATE("purchases_updated_listener_event"),
    PURCHASE_CURRENT("purchase_current"),
    PURCHASE_HISTORY("purchase_history"),
    PRODUCTS("product_details_response_listener_response_event"),
    CUSTOM_REVENUE("custom_revenue"),
    DAU("dau"),
    AD_CLICKED("ad_clicked");

    companion object
}
