/*
 * Marker interface with no members, implemented by the event DAO.
 */
package app.prefs;

public interface EventDaoApi {
}
