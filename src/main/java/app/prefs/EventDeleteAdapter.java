package app.prefs;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

/**
 * Deletes one Event row by its primary key.
 */
public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter<EventStore.StatsEvent> {

    public EventDeleteAdapter(StatsDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `Event` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, EventStore.StatsEvent value) {
        // Only the sequence is bound; the remaining fields are ignored for deletion.
        stmt.bindLong(1, value.sequence);
    }
}
