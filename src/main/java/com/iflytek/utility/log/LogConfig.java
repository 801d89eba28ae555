package com.iflytek.utility.log;

/**
 * Build-wide logging switches. isDebug marks a debug build: it lets the request code use local
 * mock data (together with AppConfig's flag) and lets AppLogger write verbose and debug lines.
 */
public class LogConfig {
	public static boolean isDebug = false;
}
