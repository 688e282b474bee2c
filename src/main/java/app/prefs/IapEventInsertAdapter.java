/*
 * Binds an IapEvent's id and order id to an insert into the IapEvent table. An id of 0 becomes
 * NULL through nullif, and a constraint conflict aborts the statement instead of replacing the
 * row.
 */
package app.prefs;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.IapEvent;
import com.pelririx.android.stats.storage.StatsDatabase;

public final class IapEventInsertAdapter extends EntityInsertionAdapter<IapEvent> {

    public IapEventInsertAdapter(StatsDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR ABORT INTO `IapEvent` (`id`,`order_id`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, IapEvent value) {
        stmt.bindLong(1, value.getId());
        // A missing order id is stored as SQL NULL rather than as an empty string.
        if (value.getOrderId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getOrderId());
        }
    }
}
