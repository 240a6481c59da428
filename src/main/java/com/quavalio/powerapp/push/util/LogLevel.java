/*
 * Callers here log network responses at ERROR and routine steps at INFO.
 */
package com.quavalio.powerapp.push.util;

/** Severity of a message written with AppUtil.log. */
public enum LogLevel {
	DEBUG, INFO, ERROR
}
