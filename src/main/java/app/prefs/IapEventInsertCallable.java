/*
 * Inserts one IapEvent inside a transaction and returns Kotlin's Unit. If the insert fails, the
 * transaction rolls back before the exception leaves call.
 */
package app.prefs;

import com.pelririx.android.stats.events.IapEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class IapEventInsertCallable implements Callable<Unit> {

    public final IapEvent event;

    public final IapEventDao dao;

    public IapEventInsertCallable(IapEventDao dao, IapEvent event) {
        this.dao = dao;
        this.event = event;
    }

    @Override
    public Unit call() {
        dao.__db.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // insert back.
            dao.insertAdapter.insert(event);
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
