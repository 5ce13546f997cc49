/*
 * Stand-in for the app's content server (R.string.domain), which cannot be had here.
 * It listens on this machine at the host and port that res/values/strings.xml gives R.string.domain,
 * and answers the app's requests from the files under stubs/content: pages and the notice XML from
 * stubs/content/www (same path as requested, GET or POST), and the endpoints that need work of their
 * own from handlers added with handle().
 * Start it with: java -cp target/classes contentserver.ContentServer
 *
 * The shop's endpoints are computed from the files it serves:
 * - resource_download: the pack catalogue stubs/content/packs/<productId>/ (pack.properties: typeId,
 *   styleId (not for skins), title, fileName; the pack file is a zip of the folder's other files, a
 *   sub-folder <name>/ becoming a nested entry <name>.zip), built when the server starts. A request
 *   with startIndex -1 is the size probe (headers fileSize, typeId, styleId, fileName, title); any
 *   other request gets the bytes startIndex..endIndex (inclusive, cut at the last byte).
 * - style_data_download: stubs/content/styles/<type>_<style>.properties (icon = the style icon file
 *   beside it, copyright); headers fileSize, fileName, copyright, the icon as body.
 * - purchase_history_insert: the request headers are kept (getPurchaseHistory()), answer 200.
 * Unknown products or styles and bad ranges are answered 404 / 416; failNext(n) makes the next n
 * resource_download requests fail with 500, as a server in trouble would.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

	private final HttpServer server;
	private final File root;
	/** productId -> pack.properties of the catalogue. */
	private final Map<String, Properties> packs = new HashMap<>();
	/** productId -> the pack file (zip) built at start. */
	private final Map<String, byte[]> packFiles = new HashMap<>();
	/** Headers of each purchase_history_insert request, in arrival order. */
	private final List<Map<String, String>> purchaseHistory = Collections.synchronizedList(new ArrayList<>());
	/** The byte ranges served by resource_download ("start-end"), in arrival order. */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	/** How many of the next resource_download requests fail. */
	private final java.util.concurrent.atomic.AtomicInteger failures = new java.util.concurrent.atomic.AtomicInteger();

	private ContentServer(File root) throws IOException {
		this.root = root;
		loadPacks();
		String domain = readDomain();
		int colon = domain.indexOf(':');
		String host = colon < 0 ? domain : domain.substring(0, colon);
		int port = colon < 0 ? 80 : Integer.parseInt(domain.substring(colon + 1));
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serveFile);
		server.createContext("/resource_download", this::resourceDownload);
		server.createContext("/style_data_download", this::styleDataDownload);
		server.createContext("/purchase_history_insert", this::purchaseHistoryInsert);
	}

	/**
	 * Starts the server on the domain's port, serving from stubs/content. While another server holds
	 * the port (another test run on this machine), it waits up to a minute for it.
	 */
	public static ContentServer start() throws IOException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				ContentServer s = new ContentServer(new File("stubs/content"));
				s.server.start();
				return s;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	/** The headers of the purchase_history_insert requests received so far (names as sent). */
	public List<Map<String, String>> getPurchaseHistory() {
		synchronized (purchaseHistory) {
			return new ArrayList<>(purchaseHistory);
		}
	}

	/** The byte ranges ("start-end", inclusive) that resource_download has served so far. */
	public List<String> getRanges() {
		synchronized (ranges) {
			return new ArrayList<>(ranges);
		}
	}

	/** The next count resource_download requests are answered 500. */
	public void failNext(int count) {
		failures.set(count);
	}

	/** The pack file served for a product, or null. */
	public byte[] getPackFile(String productId) {
		return packFiles.get(productId);
	}

	public void stop() {
		server.stop(0);
	}

	public File getRoot() {
		return root;
	}

	/** Adds a handler for a path that needs work of its own (paths as the app names them, with a leading slash). */
	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** host:port of R.string.domain in res/values/strings.xml. */
	static String readDomain() throws IOException {
		String xml = new String(Files.readAllBytes(new File("res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<string name=\"domain\">([^</]+)/?</string>").matcher(xml);
		if (!m.find()) {
			throw new IOException("no domain in res/values/strings.xml");
		}
		return m.group(1).replaceAll("/$", "");
	}

	private void serveFile(HttpExchange ex) throws IOException {
		File f = new File(new File(root, "www"), ex.getRequestURI().getPath());
		boolean inside = f.getCanonicalPath().startsWith(new File(root, "www").getCanonicalPath() + File.separator);
		if (!inside || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".xml") ? "text/xml; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private void loadPacks() throws IOException {
		File[] dirs = new File(root, "packs").listFiles(File::isDirectory);
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			File propFile = new File(dir, "pack.properties");
			if (!propFile.isFile()) {
				continue;
			}
			Properties p = readProperties(propFile);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bout)) {
				for (File f : sorted(dir)) {
					if (f.isDirectory()) {
						// a sub-folder becomes a nested zip entry <name>.zip
						ByteArrayOutputStream inner = new ByteArrayOutputStream();
						try (ZipOutputStream innerZip = new ZipOutputStream(inner)) {
							for (File g : sorted(f)) {
								if (g.isFile()) {
									addEntry(innerZip, g.getName(), Files.readAllBytes(g.toPath()));
								}
							}
						}
						addEntry(zip, f.getName() + ".zip", inner.toByteArray());
					} else if (!f.getName().equals("pack.properties")) {
						addEntry(zip, f.getName(), Files.readAllBytes(f.toPath()));
					}
				}
			}
			packs.put(dir.getName(), p);
			packFiles.put(dir.getName(), bout.toByteArray());
		}
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		return files;
	}

	private static void addEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static Properties readProperties(File f) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private void resourceDownload(HttpExchange ex) throws IOException {
		String productId = ex.getRequestHeaders().getFirst("productId");
		Properties p = productId == null ? null : packs.get(productId);
		if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (p == null) {
			send(ex, 404, "text/plain", "no such product".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] pack = packFiles.get(productId);
		long start = Long.parseLong(header(ex, "startIndex", "-1"));
		if (start < 0) {
			// size probe
			ex.getResponseHeaders().set("fileSize", String.valueOf(pack.length));
			ex.getResponseHeaders().set("typeId", p.getProperty("typeId", ""));
			if (p.getProperty("styleId") != null) {
				ex.getResponseHeaders().set("styleId", p.getProperty("styleId"));
			}
			ex.getResponseHeaders().set("fileName", enc(p.getProperty("fileName", productId + ".zip")));
			ex.getResponseHeaders().set("title", enc(p.getProperty("title", "")));
			send(ex, 200, "application/octet-stream", new byte[0]);
			return;
		}
		// the app clamps endIndex to fileSize, one past the last byte: cut it at the last byte
		long end = Math.min(Long.parseLong(header(ex, "endIndex", String.valueOf(pack.length - 1))), pack.length - 1);
		if (start >= pack.length || end < start) {
			send(ex, 416, "text/plain", "bad range".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ranges.add(start + "-" + end);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + pack.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(pack, (int) start, (int) end + 1));
	}

	private void styleDataDownload(HttpExchange ex) throws IOException {
		String type = header(ex, "type", "");
		String style = header(ex, "style", "");
		File propFile = new File(new File(root, "styles"), type + "_" + style + ".properties");
		if (!type.matches("\\w+") || !style.matches("\\w+") || !propFile.isFile()) {
			send(ex, 404, "text/plain", "no such style".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Properties p = readProperties(propFile);
		File icon = new File(propFile.getParentFile(), p.getProperty("icon", ""));
		byte[] body = icon.isFile() ? Files.readAllBytes(icon.toPath()) : new byte[0];
		ex.getResponseHeaders().set("fileSize", String.valueOf(body.length));
		ex.getResponseHeaders().set("fileName", enc(icon.getName()));
		ex.getResponseHeaders().set("copyright", enc(p.getProperty("copyright", "")));
		send(ex, 200, "image/png", body);
	}

	private void purchaseHistoryInsert(HttpExchange ex) throws IOException {
		Map<String, String> kept = new HashMap<>();
		for (String name : new String[] {"countryCd", "productId", "deviceId", "modelId"}) {
			kept.put(name, ex.getRequestHeaders().getFirst(name));
		}
		purchaseHistory.add(kept);
		send(ex, 200, "text/plain", new byte[0]);
	}

	private static String header(HttpExchange ex, String name, String def) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? def : v;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("content server on " + readDomain() + ", serving stubs/content");
	}
}
