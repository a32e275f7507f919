package com.nativex.monetization.communication.responses;

import com.nativex.common.Response;

/**
 * The server's text answer to a rich media video update, "SUCCESS" when it was tracked.
 */
public class TrackMRAIDVideoResponse extends Response {
}
