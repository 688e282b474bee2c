/*
 * Sets renew_count on the rows that carry one order id, inside a transaction, using the DAO's
 * shared update statement. Parameter 1 is the count and parameter 2 the order id, matching the
 * order of the placeholders in the query.
 */
package app.prefs;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventRenewCallable implements Callable<Unit> {

    public final int renewCount;

    public final String orderId;

    public final SubEventDao dao;

    public SubEventRenewCallable(final SubEventDao dao, int renewCount, String orderId) {
        this.dao = dao;
        this.renewCount = renewCount;
        this.orderId = orderId;
    }

    @Override
    public Unit call() {
        final SupportSQLiteStatement _stmt = dao.subEventRenewStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, renewCount);
        _argIndex = 2;
        // A null order id binds NULL, which equals no row in SQL, so the update changes nothing.
        if (orderId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, orderId);
        }
        // If the update throws, endTransaction rolls it back, and the finally block still returns
        // the shared statement.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
            dao.subEventRenewStatement.release(_stmt);
        }
    }
}
