package com.cynonex.weiju.api.response.account;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer of an account action (log out, update). It carries nothing beyond the envelope
 * (errorCode and message).
 */
public class AccountActionResponse extends ServerResponse {
}
