/*
 * Runs a query built by the caller and maps only its first row to a SubEvent, returning null when
 * the query yields no rows. The cursor is closed and the query released in every case.
 */
package app.prefs;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.pelririx.android.stats.events.SubEvent;

import java.util.concurrent.Callable;

public final class SubEventFirstQuery implements Callable<SubEvent> {

    public final RoomSQLiteQuery query;

    public final SubEventDao dao;

    public SubEventFirstQuery(SubEventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public SubEvent call() {
        final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Indexes are looked up by name, so a query missing id, order_id or renew_count throws
            // here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfRenewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "renew_count");
            final SubEvent _result;
            // Rows after the first are ignored, so the query's own ordering decides which row is
            // returned.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpOrderId;
                // A NULL order_id becomes a null field on the SubEvent.
                if (_cursor.isNull(_cursorIndexOfOrderId)) {
                    _tmpOrderId = null;
                } else {
                    _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                }
                final int _tmpRenewCount;
                _tmpRenewCount = _cursor.getInt(_cursorIndexOfRenewCount);
                _result = new SubEvent(_tmpId,_tmpOrderId,_tmpRenewCount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query to Room's pool, so the callable must run only once.
            query.release();
        }
    }
}
