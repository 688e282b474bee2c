/*
 * A delete statement that Room compiles once and shares; it removes the subevent rows whose
 * order_id equals its single parameter.
 */
package app.prefs;

import androidx.room.SharedSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventDeleteStatement extends SharedSQLiteStatement {

    public SubEventDeleteStatement(StatsDatabase statsDatabase) {
        super(statsDatabase);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM subevent WHERE order_id = ?";
    }
}
