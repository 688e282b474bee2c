/*
 * A shared compiled update that sets renew_count, its first parameter, on the subevent rows whose
 * order_id equals its second parameter.
 */
package app.prefs;

import androidx.room.SharedSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventRenewStatement extends SharedSQLiteStatement {
  public SubEventRenewStatement(StatsDatabase statsDatabase) {
    super(statsDatabase);
  }

  public String createQuery() {
    return "UPDATE subevent SET renew_count = ? WHERE order_id = ?";
  }
}
