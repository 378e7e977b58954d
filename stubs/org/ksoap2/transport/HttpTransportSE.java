/*
 * Stand-in for ksoap2-android's HttpTransportSE, which no registry serves: posts the envelope's
 * request to the service's address and lets the envelope read the reply.
 */
package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.toXml().getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			envelope.parse(in);
		}
	}
}
