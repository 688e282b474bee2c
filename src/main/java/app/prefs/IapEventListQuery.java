/*
 * Runs a query built by the caller and maps every result row to an IapEvent by column name. The
 * cursor is closed and the query released whether or not the mapping succeeds.
 */
package app.prefs;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.pelririx.android.stats.events.IapEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class IapEventListQuery implements Callable<List<IapEvent>> {

    public final RoomSQLiteQuery query;
    public final IapEventDao dao;

    public IapEventListQuery(IapEventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<IapEvent> call() {
        final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            // Column indexes are looked up by name, so a query that does not return both id and
            // order_id throws here before any row is read; the order of the columns does not
            // matter.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            // getCount sizes the list up front. An empty result gives an empty list, never null.
            final List<IapEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IapEvent _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpOrderId;
                // A NULL order_id becomes a null field rather than a string.
                if (_cursor.isNull(_cursorIndexOfOrderId)) {
                    _tmpOrderId = null;
                } else {
                    _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                }
                _item = new IapEvent(_tmpId, _tmpOrderId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query to Room's pool, so this callable must not be called a
            // second time.
            query.release();
        }
    }
}
