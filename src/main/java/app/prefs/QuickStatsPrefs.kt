/*
 * Persists analytics identifiers, counters and custom values in the private quick_stats
 * preferences file. The client id is generated once and then reused. The app id and account id are
 * read from storage first and, when the key is absent, from manifest meta-data, then stored back.
 * Lookup errors are logged, not thrown, and every write uses apply(), which updates memory at once
 * and writes to disk asynchronously.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.logging.loge

import java.lang.ref.WeakReference
import java.util.UUID

class QuickStatsPrefs(
    context: Context,
) {
    /**
     * If the application context has been collected, getApid and getAcid skip the manifest lookup,
     * store null and then throw InitException.
     */
    private val contextRef = WeakReference(context.applicationContext)

    val prefs: SharedPreferences = context.getSharedPreferences(
        "quick_stats",
        Context.MODE_PRIVATE
    )

    fun getClientId(): String {
        // The first call stores "b1-" plus a random UUID, and later calls return that same stored
        // value.
        return prefs.getString("clid", null) ?: "b1-${UUID.randomUUID()}".also {
            prefs.edit().putString("clid", it).apply()
        }
    }

    fun getApid(): String {
        var apid = prefs.getString("apid", null)

        // Only a missing key triggers the manifest lookup. A stored empty string skips it and
        // throws below until setApid supplies a non-blank value.
        if (apid == null) {
            try {
                val appContext = contextRef.get()
                if (appContext != null) {
                    val applicationInfo: ApplicationInfo? = appContext.packageManager
                        ?.getApplicationInfo(
                            appContext.packageName,
                            PackageManager.GET_META_DATA,
                        )
                    if (applicationInfo != null) {
                        // metaData is null when the manifest declares no meta-data, so this call
                        // throws the NullPointerException caught below.
                        apid = applicationInfo.metaData.getString("com.pelririx.android.apid")
                    }
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                loge(exception, AppIdNotFoundMessage(exception = exception))
            } catch (exception: NullPointerException) {
                loge(exception, AppIdNpeMessage(exception = exception))
            }
            // Stores the lookup result. Putting null removes the key, so the next call retries the
            // manifest.
            setApid(apid)
        }

        // Blank values such as "  " count as missing and raise InitException.
        if (!apid.isNullOrBlank()) {
            return apid
        } else {
            throw InitException("Please add apid to manifest or call setApid()")
        }
    }

    fun setApid(apId: String?) {
        prefs.edit().putString("apid", apId).apply()
    }

    fun getAcid(): String {
        var accountId = prefs.getString("acid", null)

        // Same flow as getApid, with the acid key, its own manifest entry and its own log
        // messages.
        if (accountId == null) {
            try {
                val appContext = contextRef.get()
                if (appContext != null) {
                    val applicationInfo: ApplicationInfo? = appContext.packageManager
                        ?.getApplicationInfo(
                            appContext.packageName,
                            PackageManager.GET_META_DATA,
                        )
                    if (applicationInfo != null) {
                        accountId = applicationInfo.metaData.getString("com.pelririx.android.acid")
                    }
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                loge(exception, AccountIdNotFoundMessage(exception = exception))
            } catch (exception: NullPointerException) {
                loge(exception, AccountIdNpeMessage(exception = exception))
            }
            setAcid(accountId)
        }

        if (!accountId.isNullOrBlank()) {
            return accountId
        } else {
            throw InitException("Please add acid to manifest or call setAcid()")
        }
    }

    fun setAcid(accountId: String?) {
        prefs.edit().putString("acid", accountId).apply()
    }

    /**
     * The value is stored under install_referer, the key ConfigDispatchWorker checks before
     * fetching a referrer.
     */
    fun setInstallReferrer(referrer: String?) {
        prefs.edit().putString("install_referer", referrer).apply()
    }

    fun getCgid(): String {
        // Returns an empty string, never null, when no cgid is stored.
        return prefs.getString("cgid", "") ?: ""
    }

    fun setCgid(value: String) {
        prefs.edit().putString("cgid", value).apply()
    }

    fun setLatestDauTimestamp(timestamp: Long) {
        prefs.edit().putLong("latest_dau_timestamp", timestamp).apply()
    }

    fun setCustomValue(
        key: String,
        value: Any,
    ) {
        // Hyphens become underscores, so "ad-type" is saved as "ad_type", and "ad_type" would
        // overwrite that same entry.
        val name = key.replace("-", "_")

        // Only Int, String, Long and Boolean are written; any other type, such as Double, is
        // silently ignored.
        if (value is Int) {
            prefs.edit().putInt(name, value).apply()
        } else if (value is String) {
            prefs.edit().putString(name, value).apply()
        } else if (value is Long) {
            prefs.edit().putLong(name, value).apply()
        } else if (value is Boolean) {
            prefs.edit().putBoolean(name, value).apply()
        }
    }

    fun setAdViewCount(count: Long) {
        prefs.edit().putLong("ad_view_count", count).apply()
    }

    fun setAdClickCount(count: Long) {
        prefs.edit().putLong("ad_click_count", count).apply()
    }

    fun setCustomRevenueOccurrences(counter: Long) {
        prefs.edit().putLong("custom_revenue_occurences", counter).apply()
    }

    fun setAdvertisingId(adId: String?) {
        prefs.edit().putString("advertising_id", adId).apply()
    }
}
