package renvaza.monitor;

/**
 * Receives notice when monitoring data changes.
 */
public interface MonitoringListener {
    /**
     * This Callback-Method will be called when the monitoring data changes.
     **/
    void onMonitoringDataChange();
}
