package com.cynonex.weiju.api.response.elevator;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer of an elevator command (call, unlock). It carries nothing beyond the envelope
 * (errorCode and message).
 */
public class ElevatorDetailResult extends ServerResponse {
}
