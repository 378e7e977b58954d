/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry serves: the SOAP version and the
 * request and reply bodies, with only the members the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
