/*
 * Builds the debug line for a fetched referral, such as "doWork: fetching referral from scheduled
 * config. Referral=null" when it is null.
 */
package app.stats.worker

class ReferralMessage(val referral: String?) : () -> String {
    override fun invoke() = "$LABEL_PREFIX $LABEL_REFERRAL=$referral"
}

private const val LABEL_PREFIX = "doWork: fetching"
private const val LABEL_REFERRAL = "referral from scheduled config. Referral"
