package heartbeat;

/**
 * Tells which heartbeats are due for an SDK.
 */
public interface HeartbeatInfo {
    HeartbeatType getHeartbeatType(String sdkName);
}
