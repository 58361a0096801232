/*
 * Stand-in for the old JSSE provider class that current JDKs no longer ship. It carries the
 * name "SunJSSE", so Security.addProvider finds that provider already installed and the JDK's
 * own SunJSSE serves every SSL request.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in for the JDK's SunJSSE provider");
	}
}
