package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/**
 * The server's text answer to a rich media click, "SUCCESS" when it was tracked.
 */
public class TrackMRAIDClickResponse extends Response {
}
