package com.zallarix.pushservice.sdk;

/**
 * What an event handler answers to a common message.
 */
public class PushResponse {
}
