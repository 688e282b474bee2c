/*
 * Deletes the IapEvent rows that carry one order id, inside a transaction. It borrows the DAO's
 * shared compiled delete statement and hands it back when done.
 */
package app.prefs;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class IapEventDeleteCallable implements Callable<Unit> {

    public final String orderId;

    public final IapEventDao dao;

    public IapEventDeleteCallable(IapEventDao dao, String orderId) {
        this.dao = dao;
        this.orderId = orderId;
    }

    @Override
    public Unit call() {
        final SupportSQLiteStatement _stmt = dao.deleteStatement.acquire();
        int _argIndex = 1;
        // SQL treats a comparison with NULL as unknown, so a null order id matches no row and
        // deletes nothing.
        if (orderId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, orderId);
        }
        // Binding happens before the transaction starts. If the delete throws, endTransaction
        // rolls back and the finally block still releases the statement.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
            dao.deleteStatement.release(_stmt);
        }
    }
}
