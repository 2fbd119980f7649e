/*
 * Listener contract for a report stream: start with a stream count, data chunks by stream index
 * and offset, end per stream, plus metric, error and warning events.
 */
package EldeTec;

public interface ReportCallbacks extends BaseListener {
    abstract void onMetric(String metricCode, int valueType, String value);

    abstract void onError(int status, String message);

    abstract void onWarning(int status, String message);

    abstract void onStart(int streamCount);

    abstract void onData(int streamIndex, long offset, int length, byte[] data);

    abstract void onEnd(int streamIndex);

}
