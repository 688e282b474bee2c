/*
 * Stores an in-app purchase order in Room unless an iapevent row with the same order id already
 * exists.
 */
package app.stats.tasks

import android.content.Context
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import app.prefs.IapEventDao
import app.prefs.IapEventExistsQuery
import app.prefs.IapEventInsertCallable
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.IapEvent

internal suspend fun iapEventExistsCoroutine(context: Context, orderId: String?) {
    val dao = StatsUtils.getDb(context).iapEventDao() as IapEventDao

    val query = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM iapevent WHERE order_id = ? LIMIT 1)", 1)
    // Null is bound as SQL NULL, and order_id = NULL never matches, so a null order id finds no
    // row and is inserted again on every call.
    if (orderId == null) {
        query.bindNull(1)
    } else {
        query.bindString(1, orderId)
    }
    // The existence check runs outside a transaction, while the insert below runs inside one.
    val exists = CoroutinesRoom.execute(dao.__db, false, createCancellationSignal(), IapEventExistsQuery(dao, query))

    // Only store the order once
    if (!exists) {
        val iapEvent = IapEvent(orderId = orderId)
        CoroutinesRoom.execute(dao.__db, true, IapEventInsertCallable(dao, iapEvent))
    }
}
