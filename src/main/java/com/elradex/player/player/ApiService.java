package com.elradex.player.player;

import unnamed.ApiResponse;
import unnamed.DeviceLogRequest;
import unnamed.DeviceStatus;
import unnamed.ErrorBody;
import unnamed.HeartbeatRequest;
import unnamed.nn;
import unnamed.wy0;
import unnamed.xd;

/**
 * Server endpoints for device heartbeats and device logs.
 */
public interface ApiService {

    /**
     * The log upload replies with an ErrorBody, the heartbeat with a DeviceStatus.
     */
    @wy0("devices/logs")
    public abstract Object postDeviceLogs(@xd DeviceLogRequest deviceLogRequest, nn<? super ApiResponse<ErrorBody>> continuation);

    @wy0("devices/heartbeat")
    public abstract Object deviceHeartbeat(@xd HeartbeatRequest heartbeatRequest, nn<? super ApiResponse<DeviceStatus>> continuation);
}
