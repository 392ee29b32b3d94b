package com.cynonex.weiju.net.response.invitation;

import com.cynonex.weiju.net.response.ServerResponse;

/**
 * The answer to deleting an invitation: the envelope alone.
 */
public class InvitationResponse extends ServerResponse {
}
