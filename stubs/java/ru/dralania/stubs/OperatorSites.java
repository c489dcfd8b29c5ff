/*
 * Serves every operator from one handler on both ports, chosen by path alone, so the host a
 * request names makes no difference. Each page or challenge call draws a captcha answer and stores
 * it under a session cookie, challenge or key. The matching post removes that answer, or for МТС
 * clears it, so one answer serves one post and a new captcha is needed after any attempt, right or
 * wrong. Handling is synchronized, so the maps share one lock, and any exception becomes a 500
 * with its text.
 */
package ru.dralania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the four operators' SMS sites and the captcha service, which can't be reached
 * here: http on 127.0.0.1:80 and https on 127.0.0.1:443 (keystore from -Dstub.keystore), the
 * operators' host names pointed here by stubs/hosts. Every captcha gets a fresh random code,
 * drawn into a PNG; a post is accepted only with the right code and every field the form needs.
 * Each code issued and each message accepted is printed to the log, which is how a person reads
 * a captcha here, since Robolectric shows no pixels.
 */
public class OperatorSites {
	public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
	private static final Charset CP1251 = Charset.forName("windows-1251");
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Digits 0-9, 5x7 pixels, a row a character: the row's bits plus '@'. */
	private static final String[] GLYPHS = { "NQSUYQN", "DLDDDDN", "NQABDH_", "_BDBAQN", "BFJR_BB", "_P^AAQN", "FHP^QQN", "_ABDHHH", "NQQNQQN", "NQQOABL" };
	private static final String MTS_FIELD = "ctl00$ctl00$ctl00$ctl03$ctl00$ctl07$ctl01$ctl02$ctl00$SmsSendingControl$";

	private static HttpServer http;
	private static HttpsServer https;
	/** Билайн: session cookie -> {afcode, code}. */
	private static final Map<String, String[]> beeline = new HashMap<String, String[]>();
	/** Мегафон: challenge -> code; the page's fields are fixed per run. */
	private static final Map<String, String> megafon = new HashMap<String, String>();
	private static final String megafonKey = token(8);
	private static final String[][] megafonFields = { { "charcheck", "йцук" }, { "lang", "ru" }, { "send_year", "2026" },
			{ "send_day", "16" }, { "send_month", "12" }, { "send_hour", "9" }, { "send_minute", "30" } };
	/** Теле2: public_key -> code. */
	private static final Map<String, String> tele2 = new HashMap<String, String>();
	/** МТС: session cookie -> {viewstate, field name, field value, right ids}; picture id -> number. */
	private static final Map<String, String[]> mts = new HashMap<String, String[]>();
	private static final Map<String, String> mtsPictures = new HashMap<String, String>();

	public static synchronized void start() throws Exception {
		if (http != null) return;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, "changeit".toCharArray());
		// the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own fails to start
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", OperatorSites::handle);
		https.createContext("/", OperatorSites::handle);
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		https.stop(0);
		http = null;
		https = null;
	}

	private static void log(String line) {
		LOG.add(line);
		System.out.println("[сайты] " + line);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery(), UTF8);
			boolean post = ex.getRequestMethod().equals("POST");
			byte[] body = ex.getRequestBody().readAllBytes();
			switch (path) {
			case "/sms/index.wbp":
				if (post) beelineSend(ex, form(new String(body, StandardCharsets.US_ASCII), CP1251));
				else beelinePage(ex);
				break;
			case "/mamimg.aspx":
				String[] session = beeline.get(cookie(ex, "BEESESSION"));
				if (session == null) reply(ex, 403, "text/plain", "no session".getBytes(UTF8));
				else reply(ex, 200, "image/png", png(session[1]));
				break;
			case "/":
				megafonPage(ex);
				break;
			case "/challenge":
				megafonChallenge(ex, query.get("k"));
				break;
			case "/image":
				picture(ex, megafon.get(query.get("c")));
				break;
			case "/sms.action":
				megafonSend(ex, multipart(ex, body));
				break;
			case "/send_sms.html":
				if (post) tele2Send(ex, form(new String(body, StandardCharsets.US_ASCII), CP1251));
				else tele2Page(ex);
				break;
			case "/get_rni.php":
				picture(ex, tele2.get(query.get("public_key")));
				break;
			case "/messaging1/sendsms/":
				if (post) mtsSend(ex, form(new String(body, StandardCharsets.US_ASCII), UTF8));
				else mtsPage(ex);
				break;
			case "/Captcha/CaptchaInfo.svc/json/GetCaptchaInfo":
				mtsCaptcha(ex);
				break;
			case "/Captcha/image.ashx":
				picture(ex, mtsPictures.get(query.get("CaptchaItemId")));
				break;
			default:
				reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	// ---- Билайн ----

	private static void beelinePage(HttpExchange ex) throws IOException {
		String id = token(12), afcode = token(10), code = digits(5);
		beeline.put(id, new String[] { afcode, code });
		log("Билайн: код с картинки " + code);
		ex.getResponseHeaders().add("Set-Cookie", "BEESESSION=" + id + "; Path=/");
		page(ex, CP1251, "<form method=\"post\" action=\"/sms/index.wbp\"><input type=\"hidden\" name=\"afcode\" value=\""
				+ afcode + "\"><img src=\"/mamimg.aspx?width=120&height=30\">Отправка SMS</form>");
	}

	private static void beelineSend(HttpExchange ex, Map<String, String> f) throws IOException {
		String[] session = beeline.remove(cookie(ex, "BEESESSION"));
		boolean ok = session != null && has(f, "x", "y", "smstoprefix", "smsto", "smstext", "send", "dirtysmstext")
				&& session[0].equals(f.get("afcode")) && session[1].equals(f.get("confirmcode"));
		if (ok) log("Билайн: принято на номер " + f.get("smstoprefix") + " " + f.get("smsto") + ": " + f.get("smstext"));
		page(ex, CP1251, ok ? "Сообщение помещено в очередь отправки" : "Неверный код с картинки");
	}

	// ---- Мегафон and its captcha service ----

	private static void megafonPage(HttpExchange ex) throws IOException {
		StringBuilder html = new StringBuilder("<form method=\"post\" action=\"/sms.action\">");
		for (String[] field : megafonFields) {
			if (field[0].startsWith("send_") && !field[0].equals("send_year")) {
				html.append("<select name=\"" + field[0] + "\"><option value=\"1\">1</option><option value=\"" + field[1]
						+ "\" selected>" + field[1] + "</option></select>");
			} else {
				html.append("<input value=\"" + field[1] + "\" type=\"hidden\" name=\"" + field[0] + "\">");
			}
		}
		html.append("<script src=\"http://www.google.com/recaptcha/api/challenge?k=" + megafonKey + "\"></script></form>");
		page(ex, UTF8, html.toString());
	}

	private static void megafonChallenge(HttpExchange ex, String key) throws IOException {
		if (!megafonKey.equals(key)) {
			reply(ex, 400, "text/plain", "bad key".getBytes(UTF8));
			return;
		}
		String challenge = token(16), code = digits(6);
		megafon.put(challenge, code);
		log("Мегафон: код с картинки " + code);
		reply(ex, 200, "text/javascript", ("var RecaptchaState = {\n    site : '" + key + "',\n    challenge : '" + challenge
				+ "',\n    timeout : 18000\n};\ndocument.write('<scr'+'ipt src=\"http://api.recaptcha.net/js/recaptcha.js\"></scr'+'ipt>');").getBytes(UTF8));
	}

	private static void megafonSend(HttpExchange ex, Map<String, String> f) throws IOException {
		String code = megafon.remove(f.get("recaptcha_challenge_field"));
		boolean ok = code != null && code.equals(f.get("recaptcha_response_field")) && has(f, "prefix", "addr", "message");
		for (String[] field : megafonFields) ok &= field[1].equals(f.get(field[0]));
		if (ok) log("Мегафон: принято на номер " + f.get("prefix") + " " + f.get("addr") + ": " + f.get("message"));
		page(ex, UTF8, ok ? "Сообщение отправлено. <a href=\"/status\">Проверить статус</a>" : "Неверно введены слова с картинки");
	}

	// ---- Теле2 ----

	private static void tele2Page(HttpExchange ex) throws IOException {
		String key = token(12), code = digits(4);
		tele2.put(key, code);
		log("Теле2: код с картинки " + code);
		page(ex, UTF8, "<form method='post'><input type='hidden' name='public_key' value='" + key
				+ "'><img src='http://new.tools.tele2.ru/get_rni.php?public_key=" + key + "'></form>");
	}

	private static void tele2Send(HttpExchange ex, Map<String, String> f) throws IOException {
		String code = tele2.remove(f.get("public_key"));
		boolean ok = code != null && code.equals(f.get("private_key")) && "send".equals(f.get("do"))
				&& has(f, "phone_code", "number", "smstext", "sms_text");
		if (ok) log("Теле2: принято на номер " + f.get("phone_code") + " " + f.get("number") + ": " + f.get("smstext"));
		page(ex, UTF8, ok ? "Ваше сообщение принято" : "Неверный код");
	}

	// ---- МТС ----

	private static void mtsPage(HttpExchange ex) throws IOException {
		String id = token(12), viewState = token(24);
		mts.put(id, new String[] { viewState, null, null, null });
		ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + id + "; Path=/");
		page(ex, UTF8, "<form method=\"post\"><input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\" /></form>");
	}

	private static void mtsCaptcha(HttpExchange ex) throws IOException {
		String[] session = mts.get(cookie(ex, "ASP.NET_SessionId"));
		if (session == null) {
			reply(ex, 403, "text/plain", "no session".getBytes(UTF8));
			return;
		}
		StringBuilder items = new StringBuilder(), right = new StringBuilder(), positions = new StringBuilder();
		// at least one picture to tick and one to leave
		int tick = RANDOM.nextInt(6), leave = (tick + 1 + RANDOM.nextInt(5)) % 6;
		for (int i = 0; i < 6; i++) {
			int number = i == tick ? 51 + RANDOM.nextInt(49) : i == leave ? 10 + RANDOM.nextInt(41) : 10 + RANDOM.nextInt(90);
			String id = token(10);
			mtsPictures.put(id, String.valueOf(number));
			items.append(i > 0 ? "," : "").append("{\"Id\":\"" + id + "\"}");
			if (number > 50) {
				right.append(right.length() > 0 ? "," : "").append(id);
				positions.append(positions.length() > 0 ? ", " : "").append(i + 1);
			}
		}
		String field = "vc" + token(6), value = token(8);
		session[1] = field;
		session[2] = value;
		session[3] = right.toString();
		log("МТС: отметить картинки " + positions);
		// a button with no name, a field with no value (sent empty), and the code's field found by its name, then by its class
		String script = "var form = jQuery(\"form\");"
				+ "form.append(jQuery(\"<input/>\").attr(\"type\", \"submit\"));"
				+ "form.append(jQuery(\"<input/>\").attr(\"type\", \"hidden\").attr(\"name\", \"__EVENTTARGET\"));"
				+ "form.append(jQuery(\"<input/>\").attr(\"type\", \"hidden\").attr(\"name\", \"" + field + "\"));"
				+ "jQuery(\"input[name=" + field + "]\", form).addClass(\"vc\");"
				+ "jQuery(\"input.vc\", form).val(\"" + new StringBuilder(value).reverse() + "\".split(\"\").reverse().join(\"\"));";
		reply(ex, 200, "application/json; charset=utf-8", ("{\"Items\":[" + items + "],\"QuestionText\":\"Отметьте картинки, где число <b>больше 50</b>\",\"VCode\":\""
				+ script.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(UTF8));
	}

	private static void mtsSend(HttpExchange ex, Map<String, String> f) throws IOException {
		String[] session = mts.get(cookie(ex, "ASP.NET_SessionId"));
		boolean ok = session != null && session[3] != null && session[0].equals(f.get("__VIEWSTATE"))
				&& session[2].equals(f.get(session[1])) && session[3].equals(f.get(MTS_FIELD + "ctrlCaptcha$ClientState"))
				&& "".equals(f.get("__EVENTTARGET")) && has(f, MTS_FIELD + "tbPhoneNumber", MTS_FIELD + "tbMessage", MTS_FIELD + "btnSend.x", MTS_FIELD + "btnSend.y", "__ASYNCPOST");
		if (session != null) session[3] = null;
		if (ok) log("МТС: принято на номер " + f.get(MTS_FIELD + "tbPhoneNumber") + ": " + f.get(MTS_FIELD + "tbMessage"));
		page(ex, UTF8, ok ? "Ваше сообщение находится в очереди на доставку" : "Неверно отмечены картинки");
	}

	// ---- helpers ----

	private static boolean has(Map<String, String> f, String... names) {
		for (String name : names) {
			if (f.get(name) == null) return false;
		}
		return true;
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) return null;
		for (String header : headers) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
		}
		return null;
	}

	private static Map<String, String> form(String encoded, Charset charset) {
		Map<String, String> result = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) return result;
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			result.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
		}
		return result;
	}

	private static Map<String, String> multipart(HttpExchange ex, byte[] body) {
		Map<String, String> result = new HashMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) return result;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 keeps every byte, so each part is decoded in its own charset below
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int end = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (end < 0 || name < 0 || !part.endsWith("\r\n")) continue;
			String headers = part.substring(0, end);
			Charset charset = headers.contains("charset=") ? Charset.forName(headers.substring(headers.indexOf("charset=") + 8).trim()) : UTF8;
			String value = part.substring(end + 4, part.length() - 2);
			result.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value.getBytes(StandardCharsets.ISO_8859_1), charset));
		}
		return result;
	}

	private static void picture(HttpExchange ex, String code) throws IOException {
		if (code == null) reply(ex, 404, "text/plain", "no such captcha".getBytes(UTF8));
		else reply(ex, 200, "image/png", png(code));
	}

	private static void page(HttpExchange ex, Charset charset, String html) throws IOException {
		reply(ex, 200, "text/html; charset=" + charset.name(), ("<html><body>" + html + "</body></html>").getBytes(charset));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Draws the digits black on white, 4 screen pixels a glyph pixel. */
	private static byte[] png(String digits) throws IOException {
		int scale = 4;
		BufferedImage image = new BufferedImage((digits.length() * 6 + 1) * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int col = x / scale - 1, row = y / scale - 1, glyph = col / 6, bit = col % 6;
				boolean ink = col >= 0 && row >= 0 && row < 7 && glyph < digits.length() && bit < 5
						&& ((GLYPHS[digits.charAt(glyph) - '0'].charAt(row) - '@') & (16 >> bit)) != 0;
				image.setRGB(x, y, ink ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String token(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length) s.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
		return s.toString();
	}

	private static String digits(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length) s.append(RANDOM.nextInt(10));
		return s.toString();
	}
}
