package app.prefs;

/**
 * Marker interface with no members, implemented by the SubEvent DAO.
 */
public interface SubEventDaoApi {
}
