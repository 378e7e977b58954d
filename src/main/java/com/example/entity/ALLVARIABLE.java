package com.example.entity;

/**
 * Constants shared by the screens: the web service's address, its operation names and the kinds
 * of item it serves.
 */
public class ALLVARIABLE {
	/**
	 * Address of the SOAP web service. It points at this machine; the start and the tests set it
	 * to the port their stand-in server listens on.
	 */
	private static String serviceUrl = "http://127.0.0.1:8085/DbService";
	private static String namespace = "http://service.example/";
	private static String enterindex = "enterIndex";
	private static String selindexbyclassify = "selIndexByClassify";
	private static String selcollection = "selCollection";
	private static String delcollection = "delCollection";
	private static String delonecollection = "delOneCollection";
	private static String login = "login";
	private static String search = "search";
	private static String selreviewpaper = "selReviewPaper";
	private static String ptype = "paper";
	private static String mtype = "mgz";
	private static String btype = "book";
	/** How many items a list asks for. */
	private static int num = 20;

	public static String getServiceUrl() {
		return serviceUrl;
	}

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	public static String getNamespace() {
		return namespace;
	}

	public static String getEnterindex() {
		return enterindex;
	}

	public static String getSelindexbyclassify() {
		return selindexbyclassify;
	}

	public static String getSelcollection() {
		return selcollection;
	}

	public static String getDelcollection() {
		return delcollection;
	}

	public static String getDelonecollection() {
		return delonecollection;
	}

	public static String getLogin() {
		return login;
	}

	public static String getSearch() {
		return search;
	}

	public static String getSelreviewpaper() {
		return selreviewpaper;
	}

	public static String getPtype() {
		return ptype;
	}

	public static String getMtype() {
		return mtype;
	}

	public static String getBtype() {
		return btype;
	}

	public static int getNum() {
		return num;
	}
}
