package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import com.example.entity.ALLVARIABLE;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The one place that talks to the web service: it sends the SOAP requests and turns the XML
 * replies into the rows and names that the screens show.
 */
public class DbAndroidTool {
	/**
	 * The string the service replies, or "" when it can't be reached, so that callers comparing
	 * it with "Success" take their error branch.
	 */
	public static String webServiceXmlStr(SoapObject object) {
		// The screens call the service from the main thread too.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(object);
		try {
			new HttpTransportSE(ALLVARIABLE.getServiceUrl()).call(null, envelope);
			Object response = envelope.getResponse();
			return response == null ? "" : response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Asks a list operation for the items of one type: arg0 the type, arg1 how many, arg2 the
	 * classify, left out when it is null.
	 */
	public static String returnSoapObject(String method, String type, int num, String classify) {
		SoapObject object = new SoapObject(ALLVARIABLE.getNamespace(), method);
		object.addProperty("arg0", type);
		object.addProperty("arg1", num);
		if (classify != null) {
			object.addProperty("arg2", classify);
		}
		return webServiceXmlStr(object);
	}

	/** The items of a list reply, one row each. */
	public static ArrayList<HashMap<String, Object>> returnGridview(String xmlStr) throws DocumentException {
		return rows(parse(xmlStr), "item");
	}

	/** The classify names of a list reply, after the entry meaning all of them. */
	public static String[] returnClassifies(String xmlStr) throws DocumentException {
		List<Element> found = parse(xmlStr).elements("classify");
		String[] classifies = new String[found.size() + 1];
		classifies[0] = "全部";
		for (int i = 0; i < found.size(); i++) {
			classifies[i + 1] = found.get(i).getText();
		}
		return classifies;
	}

	/**
	 * The user's collected items of the kind whose reply list is listTag and item itemTag, each
	 * also with ItemId (the collection id) and ItemImage (its picture); empty when the service
	 * can't be reached.
	 */
	public static ArrayList<HashMap<String, Object>> rtCollection(String listTag, String itemTag, String uname) {
		SoapObject object = new SoapObject(ALLVARIABLE.getNamespace(), ALLVARIABLE.getSelcollection());
		object.addProperty("arg0", uname);
		try {
			ArrayList<HashMap<String, Object>> list = rows(parse(webServiceXmlStr(object)).element(listTag), itemTag);
			for (HashMap<String, Object> row : list) {
				row.put("ItemImage", loadBitmap((String) row.get("picUrl")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<HashMap<String, Object>>();
		}
	}

	public static Bitmap loadBitmap(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static Element parse(String xmlStr) throws DocumentException {
		return new SAXReader().read(new StringReader(xmlStr)).getRootElement();
	}

	/** Each child of an item is a key of its row; ItemPaperId is an Integer. */
	private static ArrayList<HashMap<String, Object>> rows(Element list, String itemTag) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (Element item : list.elements(itemTag)) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (Element field : item.elements()) {
				row.put(field.getName(), field.getText());
			}
			row.put("ItemPaperId", Integer.valueOf(item.elementText("ItemPaperId")));
			rows.add(row);
		}
		return rows;
	}
}
