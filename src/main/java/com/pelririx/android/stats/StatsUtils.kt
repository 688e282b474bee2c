/*
 * Collects app usage and purchase statistics, stores them as rows in a Room database and triggers
 * their upload and the server config exchange. Callers build events with the make* methods, which
 * need localPrefs to be set, and store them through the insert methods. getEvents reads a batch
 * for dispatch and deleteEvents removes that batch afterwards. All database access goes through
 * getDb, which builds one shared database instance under a mutex. Fire-and-forget work runs on new
 * IO coroutine scopes that are never cancelled here. SessionState flags stop a second stats or
 * config request from starting while one is marked as running.
 */
package com.pelririx.android.stats

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.CoroutinesRoom
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import app.prefs.EventDao
import app.prefs.IapEventDao
import app.prefs.IapEventDeleteCallable
import app.prefs.IapEventListQuery
import app.prefs.QuickStatsPrefs
import app.prefs.SubEventDao
import app.prefs.SubEventDeleteCallable
import app.prefs.SubEventExistsQuery
import app.prefs.SubEventFirstQuery
import app.prefs.SubEventInsertCallable
import app.prefs.SubEventListQuery
import app.prefs.SubEventRenewCallable
import app.stats.event.StatsEvent
import app.stats.http.CommandBlockBuilder
import app.stats.http.EventJson
import app.stats.http.HttpRequestBuilder
import app.stats.http.NetworkStateChecker
import app.stats.http.SessionState
import app.stats.tasks.AddDausLog
import app.stats.tasks.AddDausNoneMissingLog
import app.stats.tasks.AddDausSyntheticLog
import app.stats.tasks.CancelPurchasesJob
import app.stats.tasks.ConfigRequestLog
import app.stats.tasks.ConfigResponseHandler
import app.stats.tasks.DispatchingLog
import app.stats.tasks.FetchAdvertisingIdCoroutine
import app.stats.tasks.InsertEventJob
import app.stats.tasks.InsertEventLog
import app.stats.tasks.NameNotFoundMessage
import app.stats.tasks.NoInternetLogMessage
import app.stats.tasks.OrderIdDiffCoroutine
import app.stats.tasks.ProcessEventsCoroutine
import app.stats.tasks.ProcessNameFailureLog
import app.stats.tasks.SendConfigDispatchingLog
import app.stats.tasks.SubEventSync
import app.stats.tasks.SyntheticDausLog
import app.stats.tasks.VersionCodeErrorLog
import app.stats.tasks.firebaseRenewalCoroutine
import app.stats.tasks.iapEventExistsCoroutine
import app.stats.tasks.insertEventsCoroutine
import app.stats.worker.ConfigWorkScheduler
import app.stats.worker.StatsWorkScheduler
import com.pelririx.android.stats.events.ApplicationObserver
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.events.IapEvent
import com.pelririx.android.stats.events.SubEvent
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.storage.StatsDatabase
import com.pelririx.android.stats.workers.ConfigDispatchWorker
import com.pelririx.android.stats.workers.StatsDispatchWorker
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal object StatsUtils {

    const val TAG = "StatsUtils"

    /**
     * Thrown by every method that reads localPrefs before it has been set, either through prefs()
     * or by direct assignment.
     */
    private const val MESSAGE_ERROR_INIT_FIRST = "Please initialize QuickStats first by calling Quickstats.initialise()"

    /**
     * Shared preference wrapper. Accessors below check isInitialized and throw
     * MESSAGE_ERROR_INIT_FIRST rather than the UninitializedPropertyAccessException Kotlin would
     * raise; prefs() initializes it lazily instead.
     */
    lateinit var localPrefs: QuickStatsPrefs
    /**
     * Cached database, created on first getDb call and reused afterwards; only read or written
     * while dbMutex is held.
     */
    private var dbInstance: StatsDatabase? = null
    /**
     * Serializes getDb so that concurrent first callers cannot each build their own Room instance.
     */
    private val dbMutex = Mutex()

    /** Checks if a new stats request can be started */
    fun sendStatsRequest(context: Context) {
        // A request already marked as paused takes priority, so nothing is sent even when online;
        // when offline nothing happens and nothing is logged.
        when {
            SessionState.paused -> logd { DispatchingLog() }
            NetworkStateChecker.isOnline(context) -> generateStatsRequest(context)
        }
    }

    /** Checks if a new config request can be started */
    fun sendConfigRequest(
        context: Context,
        referral: String? = null,
        advertisementId: String? = null,
    ) {
        // Unlike the stats path, the offline case is logged here.
        when {
            SessionState.sessionActive -> logd { SendConfigDispatchingLog() }
            NetworkStateChecker.isOnline(context) -> {
                logd { ConfigRequestLog() }
                generateConfigRequest(context, referral, advertisementId)
            }
            else -> logd { NoInternetLogMessage() }
        }
    }

    /**
     * Throttled, start an events request
     */
    private fun generateStatsRequest(context: Context) {
        // Set before the coroutine launches, so a second sendStatsRequest call made right after
        // this one sees the flag and is skipped.
        SessionState.paused = true
        CoroutineScope(Dispatchers.IO).launch {
            ProcessEventsCoroutine(context)()
        }
    }

    /**
     * Throttled, start a config request
     */
    private fun generateConfigRequest(
        context: Context,
        referral: String? = null,
        advertisementId: String? = null,
    ) {
        // Set synchronously, like paused above, so repeated sendConfigRequest calls fall into the
        // first branch until the flag is cleared.
        SessionState.sessionActive = true
        // The first-config marker is written with commit(), which blocks until it is stored,
        // before the broadcast is sent. The broadcast therefore goes out once per stored
        // preference set, even if the request itself later fails.
        if (!localPrefs.prefs.getBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, false)) {
            localPrefs.prefs.edit().putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED, true).commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_REQUESTED)
        }

        // The body is filled by CommandBlockBuilder from the context, referral and advertising id;
        // the response goes to ConfigResponseHandler.
        HttpRequestBuilder().apply {
            url = "https://traffic.example/config"
        }.setJsonBody(
            EventJson().also { body ->
                CommandBlockBuilder(
                    context = context,
                    referral = referral,
                    advertisingId = advertisementId
                ).invoke(body)
            }
        ).execute(ConfigResponseHandler(context))

    }

    /**
     * Returns the single subevent row whose order_id matches, or null when there is none; LIMIT 1
     * picks one row if several share an id.
     */
    suspend fun getSubEvent(context: Context, orderId: String): SubEvent? {
        val dao = getDb(context).subEventDao() as SubEventDao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM subevent WHERE order_id = ? LIMIT 1", 1)
        query.bindString(1, orderId)
        val signal = createCancellationSignal()
        // The cancellation signal lets the read be cancelled together with the calling coroutine.
        return CoroutinesRoom.execute(dao.__db, false, signal, SubEventFirstQuery(dao, query))
    }

    suspend fun deleteSubEvent(context: Context, orderId: String) {
        val dao = getDb(context).subEventDao() as SubEventDao
        CoroutinesRoom.execute(dao.__db, true, SubEventDeleteCallable(dao, orderId))
    }

    /**
     * Inserts only when no row with the same order_id exists, so a repeated order id leaves the
     * stored row, including its renew count, unchanged.
     */
    suspend fun insertSubEvent(context: Context, subEvent: SubEvent) {
        val dao = getDb(context).subEventDao() as SubEventDao
        val orderId = subEvent.orderId
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM subevent WHERE order_id = ? LIMIT 1)", 1)
        query.bindString(1, orderId)
        val signal = createCancellationSignal()
        val subEvents = CoroutinesRoom.execute(dao.__db, false, signal, SubEventExistsQuery(dao, query))
        // The EXISTS query yields a Boolean; only an explicit false leads to the insert.
        if (subEvents == false)
            CoroutinesRoom.execute(dao.__db, true, SubEventInsertCallable(dao, subEvent))
    }

    /**
     * Sets the renew count of the row with this order id; true marks the call as running in a
     * transaction.
     */
    suspend fun updateSubEvent(context: Context, orderId: String, renewCount: Int) {
        val dao = getDb(context).subEventDao() as SubEventDao
        CoroutinesRoom.execute(dao.__db, true, SubEventRenewCallable(dao, renewCount, orderId))
    }

    /**
     * Reads every subevent row without a limit.
     */
    suspend fun getAllSubEvents(context: Context): List<SubEvent> {
        val dao = getDb(context).subEventDao() as SubEventDao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM subevent", 0)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(dao.__db, false, signal, SubEventListQuery(dao, query))
    }

    /**
     * Reads every stored iapevent row.
     */
    suspend fun getAllIapEvents(context: Context): List<IapEvent> {
        val dao = getDb(context).iapEventDao() as IapEventDao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM iapevent", 0)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(dao.__db, false, signal, IapEventListQuery(dao, query))
    }

    suspend fun deleteIapEvent(context: Context, orderId: String) {
        val dao = getDb(context).iapEventDao() as IapEventDao
        CoroutinesRoom.execute(dao.__db, true, IapEventDeleteCallable(dao, orderId))
    }


    /**
     * Insert an event to the database
     */
    suspend fun insertEvent(context: Context, event: StatsEvent) {
        // Goes through the generated DAO's insertAll, not a hand-built statement like the reads
        // and deletes below.
        val dao = getDb(context).eventDao() as EventDao
        dao.insertAll(event)
        logd { InsertEventLog(event)() }
    }

    /**
     * Looks for canceled purchases in the background, using the current
     * IAP order IDs and the current extracted sub order IDs.
     */
    fun processCanceledPurchases(
        context: Context,
        listOfCurrentIapOrderIds: List<String>,
        listOfCurrentExtractedSubsOrderIds: List<String>,
    ) {
        // Runs detached on IO; the caller returns at once and gets no result or error back.
        CoroutineScope(Dispatchers.IO).launch {
            CancelPurchasesJob(context, listOfCurrentIapOrderIds, listOfCurrentExtractedSubsOrderIds)()
        }
    }

    suspend fun extractCanceledPurchasesOrderIdSets(
        context: Context,
        listOfCurrentIapOrderIds: List<String>,
        listOfCurrentExtractedSubsOrderIds: List<String>,
    ): Pair<Set<String?>, Set<String?>> {
        // Returns two sets of order ids computed by OrderIdDiffCoroutine from the current IAP and
        // subscription order ids.
        return withContext(Dispatchers.IO) {
            OrderIdDiffCoroutine(
                context,
                listOfCurrentIapOrderIds,
                listOfCurrentExtractedSubsOrderIds
            )()
        }
    }

    fun insertIapEventFromOrderId(context: Context, orderId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            iapEventExistsCoroutine(context, orderId)
        }
    }

    /**
     * Evaluates COUNT(*) == 0 in SQL and returns true only when the first row holds a non-zero
     * value, that is when the event table has no rows.
     */
    suspend fun isDbEmpty(context: Context): Boolean {
        val dao = getDb(context).eventDao() as EventDao
        val query = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM event) == 0", 0)
        // Runs the query on the calling thread; Room asserts that no suspending transaction is
        // open on it.
        dao.__db.assertNotSuspendingTransaction()
        val cursor = query(dao.__db, query, false, null)
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0
        } finally {
            cursor.close()
            // The acquired query is released back to Room's pool only after the cursor is closed,
            // on success and on exception alike.
            query.release()
        }
    }

    /**
     * Reads one batch of stored events; the stored event name is mapped back to its enum
     */
    suspend fun getEvents(context: Context): List<StatsEvent> {
        val dao = getDb(context).eventDao() as EventDao
        val batchSize = prefs(context).prefs.getInt("log_batch", 50)
        val query = RoomSQLiteQuery.acquire("SELECT * FROM event LIMIT (?)", 1)
        query.bindLong(1, batchSize.toLong())
        dao.__db.assertNotSuspendingTransaction()
        val cursor = query(dao.__db, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val eventNameIndex = getColumnIndexOrThrow(cursor, "event_name")
            val eventIdIndex = getColumnIndexOrThrow(cursor, "event_id")
            val timeIndex = getColumnIndexOrThrow(cursor, "time")
            val cgidIndex = getColumnIndexOrThrow(cursor, "cgid")
            val revenueStreamIdIndex = getColumnIndexOrThrow(cursor, "revenue_stream_id")
            val optionalParamsIndex = getColumnIndexOrThrow(cursor, "optional_params")
            val events = ArrayList<StatsEvent>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                val eventNameValue = cursor.getString(eventNameIndex)
                // A null name stays null, but any stored name outside the listed constants throws
                // IllegalArgumentException; the finally block still closes the cursor and releases
                // the query.
                val eventName = if (eventNameValue == null) null else when (eventNameValue) {
                    "CUSTOM_REVENUE" -> EventNames.CUSTOM_REVENUE
                    "PURCHASE_UPDATE" -> EventNames.PURCHASE_UPDATE
                    "PRODUCTS" -> EventNames.PRODUCTS
                    "DAU" -> EventNames.DAU
                    "PURCHASE_HISTORY" -> EventNames.PURCHASE_HISTORY
                    "PURCHASE_CURRENT" -> EventNames.PURCHASE_CURRENT
                    "AD_CLICKED" -> EventNames.AD_CLICKED
                    "AD_VIEWED" -> EventNames.AD_VIEWED
                    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $eventNameValue")
                }
                // Nullable columns are checked with isNull first so absent values become null
                // rather than empty strings or zeros.
                val eventId = if (cursor.isNull(eventIdIndex)) null else cursor.getString(eventIdIndex)
                val time = cursor.getLong(timeIndex)
                val cgid = if (cursor.isNull(cgidIndex)) null else cursor.getString(cgidIndex)
                val revenueStreamId =
                    if (cursor.isNull(revenueStreamIdIndex)) null else cursor.getString(revenueStreamIdIndex)
                val optionalParams =
                    if (cursor.isNull(optionalParamsIndex)) null else cursor.getString(optionalParamsIndex)
                events.add(StatsEvent(id, eventName, eventId, time, cgid, revenueStreamId, optionalParams))
            }
            return events
        } finally {
            cursor.close()
            query.release()
        }
    }


    /**
     * Deletes by event_id, not by the row id. Every event_id gets one placeholder, so three events
     * produce "IN (?,?,?)"; a null event_id is bound as NULL.
     */
    suspend fun deleteEvents(context: Context, events: List<StatsEvent>) {
        val eventIds = events.map { it.eventId }
        val dao = getDb(context).eventDao() as EventDao
        dao.__db.assertNotSuspendingTransaction()
        val builder = newStringBuilder()
        builder.append("DELETE FROM event WHERE event_id IN (")
        appendPlaceholders(builder, eventIds.size)
        builder.append(")")
        val statement = dao.__db.compileStatement(builder.toString())
        var index = 1
        for (eventId in eventIds) {
            if (eventId == null) statement.bindNull(index) else statement.bindString(index, eventId)
            index++
        }
        // The delete runs inside an explicit transaction; if executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls it back.
        dao.__db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            dao.__db.setTransactionSuccessful()
        } finally {
            dao.__db.endTransaction()
        }
    }

    /**
     * Inserts the whole list in one insertAll call via the spread operator.
     */
    suspend fun insertEvents(context: Context, events: List<StatsEvent>) {
        (getDb(context).eventDao() as EventDao).insertAll(*events.toTypedArray())
    }

    suspend fun getDb(context: Context): StatsDatabase {
        // Holding the mutex across the check and the build means exactly one instance is created
        // and stored, even when several coroutines call this at the same time.
        dbMutex.withLock {
            return dbInstance ?: Room.databaseBuilder(
                context.applicationContext,
                StatsDatabase::class.java,
                "quickstats-db"
            )
                .fallbackToDestructiveMigration()
                .build()
                .also {
                    dbInstance = it
                }
        }
    }

    /**
     * Builds a sub event from the order ID and, if it carries a renewal
     * count, syncs it in the background
     */
    fun processSubEvent(context: Context, orderId: String) {

        // Blank ids are dropped before parsing.
        if (orderId.isBlank()) return

        val subEvent = makeSubEventFromOrderId(orderId)

        // Only ids with a "..N" suffix get a renew count above zero, so a plain order id never
        // reaches SubEventSync.
        if (subEvent.orderId.isBlank() || subEvent.renewCount == 0) return

        CoroutineScope(Dispatchers.IO).launch {
            SubEventSync(context, subEvent).run()
        }
    }

    /**
     * Splits a renewal suffix off an order id. "abc..2" gives orderId "abc" and renewCount 3,
     * "abc..0" gives renewCount 1, and "abc" gives renewCount 0.
     */
    fun makeSubEventFromOrderId(orderId: String): SubEvent {
        // Check if orderId contains "..X" pattern to extract root and count
        val regex = Regex("""^(.*)\.\.(\d+)$""")
        val matchResult = regex.find(orderId)

        val actualOrderId: String
        val renewCount: Int

        if (matchResult != null) {
            actualOrderId = matchResult.groupValues[1] // The part before "..X"
            // The digits are converted with toInt, so a suffix too large for an Int throws
            // NumberFormatException.
            renewCount = matchResult.groupValues[2].toInt() + 1 // The number after ".."
        } else {
            actualOrderId = orderId // No "..X" pattern found, use the full orderId
            renewCount = 0 // No renewal count without the "..X" pattern
        }

        return SubEvent(
            orderId = actualOrderId,
            renewCount = renewCount
        )
    }

    /**
     * Makes a Stats Event
     * @param eventName the Event Name
     * @param optionalParams the event's Optional params
     * @return a [StatsEvent] object
     */
    fun makeEvent(eventName: EventNames, optionalParams: Map<String, Any>?): StatsEvent {

        // Throws before any event is built if localPrefs has not been set.
        if (!::localPrefs.isInitialized) throw Exception(MESSAGE_ERROR_INIT_FIRST)

        // Map values are converted by JSONObject, and the serialized string is stored on the event
        // only when a map was passed; with null, optionalParams keeps whatever StatsEvent sets by
        // default.
        val optionalJson = optionalParams?.let {
            JSONObject(optionalParams)
        }
        // Every event gets a fresh random UUID as its event id, which deleteEvents later matches
        // on, and the wall-clock time in milliseconds.
        return StatsEvent(
            eventName,
            UUID.randomUUID().toString(),
            System.currentTimeMillis(),
            localPrefs.getCgid()
        ).also { event ->
            optionalJson?.let {
                event.optionalParams = it.toString()
            }
        }
    }

    /**
     * The given name is passed as the fifth constructor argument after cgid, and the event type is
     * always CUSTOM_REVENUE.
     */
    fun makeCustomRevenueEvent(
        eventName: String,
    ) : StatsEvent {
        if (!::localPrefs.isInitialized) throw Exception(MESSAGE_ERROR_INIT_FIRST)
        return StatsEvent(
            EventNames.CUSTOM_REVENUE,
            UUID.randomUUID().toString(),
            System.currentTimeMillis(),
            localPrefs.getCgid(),
            eventName
        )
    }

    suspend fun sendSubEventToFirebase(renewCount: Int) {
        // Only renewal counts 5, 10 and 20 map to a key; every other count passes null on.
        val eventType = when (renewCount) {
            5 -> FirebaseKey.SubRenewed5
            10 -> FirebaseKey.SubRenewed10
            20 -> FirebaseKey.SubRenewed20
            else -> null
        }
        // Handed to FirebaseRenewalCoroutine on the main dispatcher; the caller suspends until it
        // finishes.
        withContext(Dispatchers.Main) {
            firebaseRenewalCoroutine(eventType)
        }
    }

    /**
     * Same shape as makeEvent's DAU but with a caller-given timestamp and {"synthetic":true} as
     * its optional params, marking it as backfilled.
     */
    private fun makeSyntheticDauEvent(time: Long): StatsEvent {
        if (!::localPrefs.isInitialized) throw Exception(MESSAGE_ERROR_INIT_FIRST)
        return StatsEvent(
            EventNames.DAU,
            UUID.randomUUID().toString(),
            time,
            localPrefs.getCgid(),
            optionalParams = JSONObject(
                mapOf(
                    "synthetic" to true
                )
            ).toString()
        )
    }

    /**
     * Schedules a stats work
     */
    fun scheduleStatsRequest(context: Context) {
        // Reads the dispatchCount property without using its value before scheduling the work.
        StatsDispatchWorker.dispatchCount
        StatsWorkScheduler.scheduleStatsWork(context)
    }

    /**
     * Schedules a config work
     */
    fun scheduleConfigRequest(context: Context) {
        ConfigDispatchWorker.dispatchCount
        ConfigWorkScheduler.scheduleConfigWork(context)
    }

    /**
     * @return a Boolean value on whether or not the QuickStats handshake has been
     * completed
     */
    fun serverHandshakeComplete(): Boolean {
        // The handshake counts as complete once the stored cgid is not blank.
        if (!::localPrefs.isInitialized) throw Exception(MESSAGE_ERROR_INIT_FIRST)
        return localPrefs.getCgid().isNotBlank()
    }

    /**
     * Checks if there are any gaps between the dates for when DAUs has
     * been registered, if there are gaps, synthetic values are created to fill
     * those gaps
     */
    fun addDausIfMissing(context: Context) {

        // The count is the number of calendar days between the last stored DAU and today. Two or
        // more means days were skipped, exactly one means a new day has started, and zero or fewer
        // falls to the else branch.
        when (val daysSinceLastDau = timeSinceLastDauInDays()) {
            in 2..Int.MAX_VALUE -> {

                // The timestamp is updated before the events are built and stored, so an immediate
                // second call sees zero days and adds nothing.
                setDauTimestamp()
                logd { AddDausLog() }

                val dauEvent = makeEvent(EventNames.DAU, mapOf("synthetic" to false))
                val dauEvents: MutableList<StatsEvent> = mutableListOf(dauEvent)
                // With daysSinceLastDau = 3 this range is 1..2, giving one real DAU now plus
                // synthetic ones stamped 24 and 48 hours earlier.
                val values: IntRange = 1..(daysSinceLastDau - 1)

                logd { SyntheticDausLog(daysSinceLastDau - 1)() }

                // Each synthetic time is counted back in whole 24-hour steps from the real event's
                // time, not aligned to midnight.
                values.forEach { day ->
                    dauEvents.add(makeSyntheticDauEvent(dauEvent.time - day.days.inWholeMilliseconds))

                }

                CoroutineScope(Dispatchers.IO).launch {
                    insertEventsCoroutine(context, dauEvents)
                }
            }

            // Also reached when no DAU timestamp has been stored yet, because
            // timeSinceLastDauInDays returns 1 for the -1 default.
            1 -> {
                setDauTimestamp()
                logd { AddDausSyntheticLog() }
                val dauEvent = makeEvent(EventNames.DAU, mapOf("synthetic" to false))
                CoroutineScope(Dispatchers.IO).launch {
                    InsertEventJob(context, dauEvent)()
                }
            }
            
            else -> logd { AddDausNoneMissingLog() }
        }
    }

    private fun setDauTimestamp() {
        localPrefs.setLatestDauTimestamp(System.currentTimeMillis())
    }

    /**
     * Reads the raw "latest_dau_timestamp" key that setDauTimestamp writes through the
     * latestDauTimestamp property.
     */
    private fun timeSinceLastDauInDays(): Int {
        val dauTimestamp = localPrefs.prefs.getLong("latest_dau_timestamp", -1L)
        return if (dauTimestamp == -1L) 1
        else {
            // Last DAU yesterday at 23:00 and now today at 08:00 gives one date, so 1; same day
            // gives 0; a stored time in the future also gives 0.
            getDatesBetween(
                Date(dauTimestamp),
                Date(System.currentTimeMillis())
            ).size
        }
    }

    /**
     * Returns each midnight from startDate's day up to, but not including, endDate's day. The list
     * size is the number of calendar days between the two dates in the default time zone.
     */
    private fun getDatesBetween(startDate: Date, endDate: Date): List<Date> {
        val datesInRange = mutableListOf<Date>()
        val calendar = getCalendarWithoutTime(startDate)
        val endCalendar = getCalendarWithoutTime(endDate)
        while (calendar.before(endCalendar)) {
            datesInRange.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        return datesInRange
    }

    /**
     * Both HOUR and HOUR_OF_DAY are cleared, along with minutes, seconds and milliseconds, so the
     * Calendar stands at local midnight of the given day.
     */
    private fun getCalendarWithoutTime(date: Date): Calendar {
        val calendar = GregorianCalendar()
        calendar.time = date
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * Get AdvertiserId
     * triggers a callback when completed
     */
    fun getAdvertiserId(context: Context, onCompleteListener: (String?) -> Unit) {
        // Starts the fetch on a detached IO scope and returns at once; the result reaches the
        // caller only through onCompleteListener.
        CoroutineScope(Dispatchers.IO).launch {
            FetchAdvertisingIdCoroutine(context, onCompleteListener)()
        }
    }


    /**
     * Registers a DAU
     */
    fun registerDau(context: Context) {
        // Each call adds another ApplicationObserver to the process lifecycle; nothing here
        // prevents registering it twice.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver(context))
    }

    /**
     * @return a list containing the latest Retention [FirebaseKey](s) that will trigger
     * after the first opened time of the [Application]
     */
    fun getRelevantRetentionEvents(context: Context): ArrayList<FirebaseKey> {

        // Returns retention keys whose trigger day has been reached since the last reported day,
        // and stores the highest such day so each is reported once.
        val prefs = prefs(context)
        val firstOpenTimestamp: Long = System.currentTimeMillis()
        // The first call stores the current time in milliseconds under this key; that call then
        // sees a zero difference and returns an empty list.
        var appFirstOpen = prefs.prefs.getLong("installed_timestamp_seconds", 0L)
        if (appFirstOpen <= 0) {
            appFirstOpen = System.currentTimeMillis()
            prefs.prefs.edit().putLong("installed_timestamp_seconds", appFirstOpen).apply()
        }
        val timeDifferential = firstOpenTimestamp - appFirstOpen
        val retentionEvents: ArrayList<FirebaseKey> = arrayListOf()

        if (timeDifferential > 0) {
            val timeSinceFirstOpenInDays =
                TimeUnit.DAYS.convert(timeDifferential, TimeUnit.MILLISECONDS)
            val lastRetentionEventDayTriggered =
                prefs.prefs.getInt("daysSinceAppInstallLastReportedValue", 0)

            val allAvStatsRetentionEvents = FirebaseKey.AdClicked.getAllAvStatsRetentionEvents()
            // Check if timeSinceFirstOpenInDays falls within the range of the current ranges days
            val matchingEvents = allAvStatsRetentionEvents.let {
                val retentionEventList = arrayListOf<FirebaseKey.AvStatsRetention>()
                it.forEach { retention ->
                    if (lastRetentionEventDayTriggered + 1 <= retention.triggeredOnDay
                        && retention.triggeredOnDay <= timeSinceFirstOpenInDays
                    )
                        retentionEventList.add(retention)
                }
                retentionEventList
            }

            var highestDay = 0
            // An event is added only when its day exceeds the running maximum, so from an
            // ascending list every match is kept, while a later event with a lower or equal day is
            // skipped.
            matchingEvents.forEach {
                if (it.triggeredOnDay > highestDay) {
                    highestDay = it.triggeredOnDay
                    retentionEvents.add(it)
                }
            }

            // Writing only a larger value keeps the stored day from moving backwards, so a passed
            // trigger is never reported again.
            if (highestDay > lastRetentionEventDayTriggered) {
                prefs.prefs.edit().putInt("daysSinceAppInstallLastReportedValue", highestDay).apply()
            }
        }

        return retentionEvents
    }

    /**
     * Counts an ad view and returns the new count.
     */
    fun onAdViewed(context: Context): Long {
        // Reads the raw key, adds one and writes back through the property, so the first call
        // returns 1.
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("ad_view_count", 0L).plus(1)
        prefs.setAdViewCount(count)
        return count
    }

    /**
     * Same counting pattern as onAdViewed but on "ad_click_count" and adClickCount.
     */
    fun onAdClicked(context: Context): Long {
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("ad_click_count", 0L).plus(1)
        prefs.setAdClickCount(count)
        return count
    }

    /**
     * Counts a custom revenue occurrence and returns the new count.
     */
    fun onCustomRevenueOccurred(context: Context): Long {
        // Same counting pattern on "custom_revenue_occurences" and customRevenueOccurrences.
        val prefs = prefs(context)
        val count = prefs.prefs.getLong("custom_revenue_occurences", 0L).plus(1)
        prefs.setCustomRevenueOccurrences(count)
        return count
    }

    /**
     * Returns the cached prefs, or creates one from this context and stores it in localPrefs, so
     * later init checks pass.
     */
    fun prefs(context: Context): QuickStatsPrefs =

        if (::localPrefs.isInitialized) localPrefs
        else QuickStatsPrefs(context).also {
            localPrefs = it
        }

    fun getApplicationId(context: Context) = context.applicationContext.packageName

    fun getAndroidVersion() = Build.VERSION.RELEASE

    fun getAndroidModelManufacturer() =
        "model=${Build.MODEL.trim()},manufacturer=${Build.MANUFACTURER.trim()}"

    /**
     * The network operator string is MCC followed by MNC, so "310260" gives 310. An empty operator
     * gives 0, and the TelephonyManager is asserted non-null.
     */
    fun getMcc(context: Context): Int {
        val telephonyManager = ContextCompat.getSystemService(context, TelephonyManager::class.java)
        val networkOperator = telephonyManager!!.networkOperator
        return if (!TextUtils.isEmpty(networkOperator)) {
            val mcc = networkOperator.substring(0, 3)
            mcc.toInt()
        } else {
            0
        }
    }

    /**
     * Takes everything after the first three characters, so "310260" gives 260; toInt drops
     * leading zeros, so "20801" gives 1.
     */
    fun getMnc(context: Context): Int {
        val telephonyManager = ContextCompat.getSystemService(context, TelephonyManager::class.java)
        val networkOperator = telephonyManager!!.networkOperator
        return if (!TextUtils.isEmpty(networkOperator)) {
            val mnc = networkOperator.substring(3)
            mnc.toInt()
        } else {
            0
        }
    }

    fun getVersionName(context: Context): String? =
        // app versionName
        try {
            // A missing package is logged and turned into null rather than thrown.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e) { NameNotFoundMessage(e)() }
            null
        }

    fun getVersionCode(context: Context): Long =
        // app versionCode
        try {
            // From API 28 the long version code is read; older releases widen the int versionCode.
            // A lookup failure is logged and yields 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            loge(e) { VersionCodeErrorLog(e)() }
            0L
        }

    @RequiresApi(Build.VERSION_CODES.O)
    fun enableFileWriting(context: Context, enabled: Boolean) {
        // Checks the SDK level at runtime as well as through the annotation, so on an older
        // release the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatsLogger.enableFileWriting(context, enabled)
        }
    }

    fun getProcessName(): String? {
        // API 28 and newer have a public call; older releases fall back to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        // Using reflection since ActivityThread is an internal API
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val getProcessName = activityThread.getDeclaredMethod("currentProcessName")
            // The method is static, so it is invoked with a null receiver; any exception,
            // including a failed cast, is logged and leads to the null return below.
            return getProcessName.invoke(null) as String

        } catch (e: Exception) {
            loge(e) { ProcessNameFailureLog(e)() }
        }
        return null
    }

    /**
     * True only for one or more ASCII letters, digits, underscores or hyphens; an empty string or
     * one with spaces or dots is false.
     */
    val String.isValidForm: Boolean
        get() = this.matches(Regex("^[a-zA-Z0-9_-]+$"))

    /**
     * Counts UTF-16 chars, so a character outside the Basic Multilingual Plane uses two of the
     * 255.
     */
    val String.isWithin255CharLength: Boolean
        get() = this.length <= 255

}
