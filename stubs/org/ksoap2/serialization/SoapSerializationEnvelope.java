/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, which no registry serves: it writes the
 * SoapObject as a SOAP 1.1 request (the operation element, its parameters as unqualified
 * elements) and reads the reply's <return> text, JAX-WS style.
 */
package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject object) {
		bodyOut = object;
	}

	/** The request for bodyOut. */
	public String toXml() {
		SoapObject object = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><n:"
				+ object.getName() + " xmlns:n=\"" + object.getNamespace() + "\">");
		for (Map.Entry<String, Object> p : object.properties.entrySet()) {
			xml.append('<').append(p.getKey()).append('>')
					.append(String.valueOf(p.getValue()).replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(p.getKey()).append('>');
		}
		return xml.append("</n:").append(object.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Reads a reply into bodyIn: the text of its return element, or null when it has none. */
	public void parse(InputStream in) throws Exception {
		NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName("return");
		bodyIn = found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	public Object getResponse() {
		return bodyIn;
	}
}
