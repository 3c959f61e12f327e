package com.elradex.player.player;

import kotlin.coroutines.Continuation;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import unnamed.DeviceLogRequest;
import unnamed.DeviceStatus;
import unnamed.ApiMessage;
import unnamed.HeartbeatRequest;

/**
 * Server endpoints for device heartbeats and device logs.
 */
public interface ApiService {

    /**
     * The log upload replies with an ApiMessage, the heartbeat with a DeviceStatus.
     */
    @POST("devices/logs")
    public abstract Object postDeviceLogs(@Body DeviceLogRequest deviceLogRequest, Continuation<? super Response<ApiMessage>> continuation);

    @POST("devices/heartbeat")
    public abstract Object deviceHeartbeat(@Body HeartbeatRequest heartbeatRequest, Continuation<? super Response<DeviceStatus>> continuation);
}
