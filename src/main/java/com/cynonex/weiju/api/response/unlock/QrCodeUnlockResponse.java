package com.cynonex.weiju.api.response.unlock;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer of QrCodeUnlockRequest. It carries nothing beyond the envelope (errorCode and
 * message).
 */
public class QrCodeUnlockResponse extends ServerResponse {
}
