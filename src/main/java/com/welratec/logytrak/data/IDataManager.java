package com.welratec.logytrak.data;

import com.welratec.logytrak.data.prefrence.IPreference;
import com.welratec.logytrak.data.remote.ApiService;

/**
 * The stored settings and the server API, handed to the presenters together.
 */
public interface IDataManager {
    IPreference getPreference();

    ApiService getRemote();
}
