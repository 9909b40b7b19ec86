package heartbeat;

/**
 * A consumer of heartbeats, registered into the component set that HeartbeatInfoService reads.
 */
public interface HeartbeatRegistrar {
}
