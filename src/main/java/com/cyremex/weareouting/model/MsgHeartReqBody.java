package com.cyremex.weareouting.model;

/**
 * IM heartbeat request body (no content).
 */
public class MsgHeartReqBody {
}
