/*
 * Runs a query built by the caller and reads column 0 of its first row as a Boolean. It returns
 * null when there is no row or when that value is NULL.
 */
package app.prefs;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class IapEventExistsQuery implements Callable<Boolean> {

    public final RoomSQLiteQuery query;
    public final IapEventDao dao;

    public IapEventExistsQuery(IapEventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Boolean call() {
        final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
        try {
            final Boolean _result;
            // Only the first row counts. For example, a value of 1 or 5 gives true, 0 gives false,
            // and SQL NULL gives null.
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                if (_tmp != null) {
                    _result = _tmp != 0;
                } else {
                    _result = null;
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // release hands the query back to Room's pool, so the same instance must not be run
            // again after call.
            query.release();
        }
    }
}
