/*
 * Room deletion adapter that removes one stats event row by matching the event's sequence value
 * against the id column.
 */
package app.prefs;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.stats.event.StatsEvent;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter<StatsEvent> {

    public EventDeleteAdapter(StatsDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `Event` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, StatsEvent value) {
        // Position 1 fills the only placeholder, so the sequence field must hold the row's id for
        // the delete to match.
        stmt.bindLong(1, value.sequence);
    }
}
