/*
 * Defines a closed set of stats event keys, each subclass carrying one fixed string key. Counter
 * variants share a base name and differ only by a numeric suffix. Retention keys also carry the
 * day they apply to, and a helper returns the three retention keys in ascending day order.
 */
package com.pelririx.android.stats.firebase

/**
 * Stats Firebase keys wrappers
 */
internal sealed class FirebaseKey(open val key: String) {

    object IapPurchased : FirebaseKey("av_stats_iap_purchased")
    object IapCancelled : FirebaseKey("av_stats_iap_purchase_cancelled")

    object SubStarted : FirebaseKey("av_stats_subscription_started")
    object SubRenewed : FirebaseKey("av_stats_subscription_renewed")
    object SubCancelled : FirebaseKey("av_stats_subscription_cancelled")
    object SubRenewed5 : FirebaseKey("av_stats_subscription_renewed_5")
    object SubRenewed10 : FirebaseKey("av_stats_subscription_renewed_10")
    object SubRenewed20 : FirebaseKey("av_stats_subscription_renewed_20")

    object AdViewed : FirebaseKey("av_stats_ad_viewed")
    object AdViewed50 : FirebaseKey("av_stats_ad_viewed_50")
    object AdViewed21 : FirebaseKey("av_stats_ad_viewed_21")
    object AdViewed200 : FirebaseKey("av_stats_ad_viewed_200")

    object AdClicked : FirebaseKey("av_stats_ad_clicked")
    object AdClicked50 : FirebaseKey("av_stats_ad_clicked_50")
    object AdClicked25 : FirebaseKey("av_stats_ad_clicked_25")
    object AdClicked10 : FirebaseKey("av_stats_ad_clicked_10")
    object AdClicked5 : FirebaseKey("av_stats_ad_clicked_5")

    object CustomRevenueOccurred : FirebaseKey("av_stats_custom_revenue_occurred")
    object CustomRevenueOccurred50 : FirebaseKey("av_stats_custom_revenue_occurred_50")
    object CustomRevenueOccurred20 : FirebaseKey("av_stats_custom_revenue_occurred_20")
    object CustomRevenueOccurred10 : FirebaseKey("av_stats_custom_revenue_occurred_10")
    object CustomRevenueOccurred5 : FirebaseKey("av_stats_custom_revenue_occurred_5")

    /**
     * These are data classes rather than objects, so each construction makes a new instance, and
     * two instances with the same key compare equal.
     */
    data class AvStatsRetention7(override val key: String = "av_stats_retention_7"): AvStatsRetention(key, 7)
    data class AvStatsRetention14(override val key: String = "av_stats_retention_14"): AvStatsRetention(key, 14)
    data class AvStatsRetention30(override val key: String = "av_stats_retention_30"): AvStatsRetention(key, 30)

    /**
     * triggeredOnDay is set by each subclass, for example 7 for AvStatsRetention7; the number is
     * never parsed from the key string.
     */
    sealed class AvStatsRetention(override val key: String, val triggeredOnDay: Int): FirebaseKey(key)

    /**
     * As a member function it must be called on some FirebaseKey instance; each call returns a new
     * list of default-keyed instances ordered 7, 14, 30.
     */
    fun getAllAvStatsRetentionEvents(): List<AvStatsRetention> {
        return listOf(AvStatsRetention7(), AvStatsRetention14(), AvStatsRetention30())
    }
}
