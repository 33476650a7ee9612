package com.yf.smart.weloopx.event;

/** The server refused the access token. */
public class InvalidAccessTokenEvent {
}
