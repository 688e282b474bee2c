/*
 * Binds a SubEvent's id, order id and renew count to an insert into the SubEvent table. An id of 0
 * becomes NULL through nullif, and a constraint conflict aborts the statement instead of replacing
 * the row.
 */
package app.prefs;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.SubEvent;
import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventInsertAdapter extends EntityInsertionAdapter<SubEvent> {

    public SubEventInsertAdapter(StatsDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR ABORT INTO `SubEvent` (`id`,`order_id`,`renew_count`) VALUES (nullif(?, 0),?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SubEvent value) {
        stmt.bindLong(1, value.getId());
        // A missing order id is stored as SQL NULL.
        if (value.getOrderId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getOrderId());
        }
        // The renew count is always bound as a number, never as NULL.
        stmt.bindLong(3, value.getRenewCount());
    }
}
