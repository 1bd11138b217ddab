package com.weltetia.jdmanew;

/**
 * Binder interface of JDMAService: the app side (JDMaDbImpl) wakes a report thread and passes on its
 * debug and non-wifi settings. Every call is fire-and-forget, so the interface is oneway and a
 * caller on the main thread never waits for the service.
 */
oneway interface IJDMAService {
    /** Wakes the report thread of a business type (0 exception, 1 statistic). */
    void invokeThread(int bussinessType);

    /** Switches the SDK's debug log on or off in the service's process. */
    void setCurrDebugMode(boolean isDebug);

    /** Lets the report threads upload on networks other than wifi (the default). */
    void openUnWifiReport();

    /** Holds uploads back until the device is on wifi. */
    void closeUnWifiReport();
}
