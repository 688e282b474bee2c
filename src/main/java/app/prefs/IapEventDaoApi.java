package app.prefs;

/**
 * Marker interface with no members, implemented by the IapEvent DAO.
 */
public interface IapEventDaoApi {
}
