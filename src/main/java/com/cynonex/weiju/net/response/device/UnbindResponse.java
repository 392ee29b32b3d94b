package com.cynonex.weiju.net.response.device;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer to an unbind: the envelope alone.
 */
public class UnbindResponse extends ServerResponse {
}
