package heartbeat;

/**
 * The heartbeats that are due: none, the SDK's own, the global one, or both.
 */
public enum HeartbeatType {
    NONE, SDK, GLOBAL, COMBINED
}
