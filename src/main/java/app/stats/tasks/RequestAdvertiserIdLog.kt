/*
 * Builds the log line that shows the saved advertiser id; a null id prints as null.
 */
package app.stats.tasks

class RequestAdvertiserIdLog(val advertiserId: String?): () -> String {
    override fun invoke(): String {
        return "requestAdvertiserId: saved advid is $advertiserId"
    }
}
