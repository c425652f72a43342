/*
 * Stores typed values under string keys and groups the server and login details into two session
 * calls, so screens read one shared store. The get methods with no default leave the fallback
 * value to the implementation. clearAllData is the single call that wipes the store.
 */
package com.welratec.logytrak.data.prefrence;

import java.util.Set;

/**
 * The app's stored settings and login session.
 */
public interface IPreference {
    int getUserId();

    void setString(String key, String value);

    String getString(String key);

    String getString(String key, String defaultValue);

    void setInt(String key, int value);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    void setBoolean(String key, boolean value);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    void setStringSet(String key, Set<String> value);

    Set<String> getStringSet(String key);

    /**
     * Stores the server address, its name, the base URL and the fcm identifiers in one call;
     * getBaseURL and getFcmSenderId read them back.
     */
    void createServerSession(String ipAddress, String serverName, String baseUrl, String fcmKey,
                             String fcmSenderId);

    /**
     * Saves the signed-in user with their formats, rights and server time; getUserId reads the id
     * back.
     */
    void createLoginSession(int userId, String userName, String password, String timeZone,
                            String timeFormat, String dateFormat, long serverTime, int resellerId,
                            int userGroupId, String userType, String userRights);

    void clearAllData();

    String getFcmSenderId();

    String getIMEI();

    String getBaseURL();
}
