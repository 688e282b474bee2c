/*
 * A delete statement that Room compiles once and shares; it removes the iapevent rows whose
 * order_id equals its single parameter.
 */
package app.prefs;

import androidx.room.SharedSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class IapEventDeleteStatement extends SharedSQLiteStatement {

    public IapEventDeleteStatement(StatsDatabase statsDatabase) {
        super(statsDatabase);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM iapevent WHERE order_id = ?";
    }
}
