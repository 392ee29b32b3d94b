package com.cynonex.weiju.api.response;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer of ElevatorConfigRequest, the elevator configuration and server heartbeat. It carries
 * nothing beyond the envelope (errorCode and message).
 */
public class ElevatorConfig extends ServerResponse {
}
