/*
 * Inserts one SubEvent inside a transaction and returns Kotlin's Unit. A failed insert is rolled
 * back before its exception leaves call.
 */
package app.prefs;

import com.pelririx.android.stats.events.SubEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventInsertCallable implements Callable<Unit> {

    public final SubEvent event;

    public final SubEventDao dao;

    public SubEventInsertCallable(final SubEventDao dao, final SubEvent event) {
        this.dao = dao;
        this.event = event;
    }

    @Override
    public Unit call() {
        dao.__db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped, so endTransaction
            // discards the row.
            dao.subEventInsertAdapter.insert(event);
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
