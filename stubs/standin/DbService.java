/*
 * Stand-in for the app's SOAP web service, which can't be had here. A small server on the JDK's
 * HTTP server that answers every operation the app sends, JAX-WS style (the operation element,
 * its parameters arg0..argN, a string reply in <return>), matched by name whatever its namespace.
 * Its data comes from data.tsv beside it (items, classifies, users); it serves the pictures that
 * file names from pics/ and keeps collections while it runs.
 * Start: java -cp target/classes standin.DbService [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DbService implements HttpHandler {
	/** Each item: kind, id, papername, classify, date, its pictures (the first is the cover). */
	private final List<String[]> items = new ArrayList<String[]>();
	private final Map<String, List<String>> classifies = new HashMap<String, List<String>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** Each collection: id, user, paperid, papername, tbname, picUrl, type, updateTime. */
	private final List<String[]> collections = new ArrayList<String[]>();
	private int lastCollectionId = 0;

	public DbService() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				DbService.class.getResourceAsStream("data.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f[0].equals("classify")) {
					classifies.put(f[1], Arrays.asList(f).subList(2, f.length));
				} else if (f[0].equals("user")) {
					passwords.put(f[1], f[2]);
				} else if (!line.startsWith("#")) {
					items.add(f);
				}
			}
		}
	}

	/** Starts a server on this machine; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new DbService());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
		System.out.println("DbService on http://127.0.0.1:" + server.getAddress().getPort() + "/DbService");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.startsWith("/pics/")) {
				try (InputStream in = DbService.class.getResourceAsStream(path.substring(1))) {
					body = in.readAllBytes();
				}
			} else {
				Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(exchange.getRequestBody()).getDocumentElement();
				Element operation = null;
				for (Element part : children(envelope)) {
					if (localName(part).equals("Body")) {
						operation = children(part).get(0);
					}
				}
				Map<String, String> args = new HashMap<String, String>();
				for (Element arg : children(operation)) {
					args.put(localName(arg), arg.getTextContent());
				}
				String name = localName(operation);
				String reply = answer(name, args, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pics/");
				body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns2:"
						+ name + "Response xmlns:ns2=\"http://service.example/\"><return>" + escape(reply)
						+ "</return></ns2:" + name + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String operation, Map<String, String> a, String pics) {
		String a0 = a.get("arg0"), a1 = a.get("arg1"), a2 = a.get("arg2"), a3 = a.get("arg3");
		switch (operation) {
		case "enterIndex":
		case "selIndexByClassify":
			StringBuilder list = itemList(i -> i[0].equals(a0) && (a2 == null || i[3].equals(a2)),
					Integer.parseInt(a1), pics);
			if (a2 == null) {
				for (String classify : classifies.get(a0)) {
					list.append("<classify>").append(escape(classify)).append("</classify>");
				}
			}
			return list.append("</items>").toString();
		case "search":
			return itemList(i -> i[0].equals(a0) && i[2].contains(a1), items.size(), pics).append("</items>").toString();
		case "selReviewPaper":
			return itemList(i -> i[2].equals(a0) && i[0].equals(a1), items.size(), pics).append("</items>").toString();
		case "selAppPaperPic":
			for (String[] i : items) {
				if (i[1].equals(a0) && ("tb_" + i[0]).equals(a1)) {
					String collected = "0";
					for (String[] c : collections) {
						if (c[1].equals(a3) && c[2].equals(a0) && c[4].equals(a1)) {
							collected = c[0];
						}
					}
					StringBuilder x = new StringBuilder("<paper><paperIsSc>" + collected
							+ "</paperIsSc><papername>" + escape(i[2]) + "</papername>");
					for (int p = 5; p < i.length; p++) {
						x.append("<paperPic><paperPicUrl>").append(pics).append(i[p]).append("</paperPicUrl></paperPic>");
					}
					return x.append("</paper>").toString();
				}
			}
			throw new IllegalArgumentException("no item " + a0 + " in " + a1);
		case "collection":
			if (!passwords.containsKey(a0)) {
				return "0";
			}
			collections.add(new String[] { String.valueOf(++lastCollectionId), a0, a1, a2, a3, a.get("arg4"),
					a.get("arg5"), a.get("arg6") });
			return String.valueOf(lastCollectionId);
		case "delOneCollection":
			return collections.removeIf(c -> c[0].equals(a0) && c[1].equals(a1) && c[6].equals(a3)) ? "Success" : "Fail";
		case "delCollection":
			collections.removeIf(c -> c[1].equals(a0) && c[6].equals(a1));
			return "Success";
		case "selCollection":
			StringBuilder x = new StringBuilder("<Collections>");
			for (String[] kind : new String[][] { { "paper", "Papers", "Paper" }, { "mgz", "Mazs", "Mgz" },
					{ "book", "Books", "Book" } }) {
				x.append('<').append(kind[1]).append('>');
				for (String[] c : collections) {
					if (c[1].equals(a0) && c[6].equals(kind[0])) {
						x.append('<').append(kind[2]).append("><ItemId>").append(c[0]).append("</ItemId>")
								.append(fields(c[2], c[4], c[3], c[7], c[5])).append("</").append(kind[2]).append('>');
					}
				}
				x.append("</").append(kind[1]).append('>');
			}
			return x.append("</Collections>").toString();
		case "login":
			return a1 != null && a1.equals(passwords.get(a0)) ? "Success" : "Fail";
		default:
			throw new IllegalArgumentException("no operation " + operation);
		}
	}

	/** The opened list of a kind's items that match, newest first, at most max. */
	private StringBuilder itemList(Predicate<String[]> match, int max, String pics) {
		StringBuilder x = new StringBuilder("<items>");
		items.stream().filter(match).sorted((i, j) -> j[4].compareTo(i[4])).limit(max)
				.forEach(i -> x.append("<item>").append(fields(i[1], "tb_" + i[0], i[2], i[4], pics + i[5])).append("</item>"));
		return x;
	}

	private static String fields(String id, String dbname, String papername, String time, String picUrl) {
		return "<ItemPaperId>" + id + "</ItemPaperId><dbname>" + dbname + "</dbname><papername>" + escape(papername)
				+ "</papername><ItemTime>" + time + "</ItemTime><picUrl>" + escape(picUrl) + "</picUrl>";
	}

	private static List<Element> children(Node parent) {
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				found.add((Element) n);
			}
		}
		return found;
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
