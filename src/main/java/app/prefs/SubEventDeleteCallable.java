/*
 * Deletes the SubEvent rows that carry one order id, inside a transaction. It borrows the DAO's
 * shared compiled delete statement and releases it afterwards.
 */
package app.prefs;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventDeleteCallable implements Callable<Unit> {

    public final String orderId;

    public final SubEventDao dao;

    public SubEventDeleteCallable(final SubEventDao dao, String orderId) {
        this.dao = dao;
        this.orderId = orderId;
    }

    @Override
    public Unit call() {
        final SupportSQLiteStatement _stmt = dao.subEventDeleteStatement.acquire();
        int _argIndex = 1;
        // SQL never treats NULL as equal to anything, so a null order id matches no row and the
        // delete removes nothing.
        if (orderId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, orderId);
        }
        // Binding happens before the transaction starts. If the delete throws, endTransaction
        // rolls back and the finally block still returns the statement for reuse.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
            dao.subEventDeleteStatement.release(_stmt);
        }
    }
}
