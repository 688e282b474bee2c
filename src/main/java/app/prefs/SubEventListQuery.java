/*
 * Runs a query built by the caller and turns every result row into a SubEvent holding its id,
 * order id and renew count. The cursor is closed and the query released whether or not the mapping
 * finishes.
 */
package app.prefs;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.pelririx.android.stats.events.SubEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SubEventListQuery implements Callable<List<SubEvent>> {

    public final RoomSQLiteQuery query;
    public final SubEventDao dao;

    public SubEventListQuery(final SubEventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<SubEvent> call() {
        final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Columns are found by name, so the query must return id, order_id and renew_count, in
            // any order. If one is missing, the lookup throws before any row is mapped.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfRenewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "renew_count");
            // getCount sets the list's starting capacity. A query with no rows returns an empty
            // list, not null.
            final List<SubEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SubEvent _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpOrderId;
                // Only order_id is checked for NULL, because it is the only field that is a
                // reference type; a NULL value becomes a null field.
                if (_cursor.isNull(_cursorIndexOfOrderId)) {
                    _tmpOrderId = null;
                } else {
                    _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                }
                final int _tmpRenewCount;
                // The renew count is read as a plain int for each row.
                _tmpRenewCount = _cursor.getInt(_cursorIndexOfRenewCount);
                _item = new SubEvent(_tmpId,_tmpOrderId,_tmpRenewCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing hands the query back to Room's pool, so this callable must not be called
            // again.
            query.release();
        }
    }
}
