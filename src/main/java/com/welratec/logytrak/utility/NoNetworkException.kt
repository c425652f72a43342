package com.welratec.logytrak.utility

import java.io.IOException

/**
 * Thrown by the client before a request when the device is offline.
 */
class NoNetworkException : IOException("No network")
