// Stand-in for the plug-in's two outside web services, the chat-robot service and the IP-lookup
// site. The JVM reaches it as its HTTP proxy, so the plug-in's URLs stay as written; each answer is
// made from the request.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Web {
	static final String[][] RANGES = { { "127.0.0.0/8", "本机地址" }, { "10.0.0.0/8", "局域网" },
			{ "172.16.0.0/12", "局域网" }, { "192.168.0.0/16", "局域网" } };

	/** Starts on a free loopback port and makes it this JVM's HTTP proxy. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/openapi/api", e -> answer(e, "UTF-8", robot(query(e, "info"))));
		server.createContext("/ips138.asp", e -> answer(e, "GBK", lookup(query(e, "ip"))));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	static String query(HttpExchange e, String name) {
		for (String pair : String.valueOf(e.getRequestURI().getRawQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static String robot(String info) {
		if (info.isEmpty()) {
			return null;
		}
		String q = info.replace("\\", "\\\\").replace("\"", "\\\"");
		String link = "http://www.example.com/s?wd=" + URLEncoder.encode(info, StandardCharsets.UTF_8);
		if (info.contains("新闻")) {
			return "{\"code\":302000,\"text\":\"亲，已帮您找到相关新闻\",\"list\":[" + article(q + "：头条", link + "&n=1")
					+ "," + article(q + "：快讯", link + "&n=2") + "]}";
		}
		if (info.contains("图片")) {
			return "{\"code\":200000,\"text\":\"亲，已帮你找到图片\",\"url\":\"" + link + "\"}";
		}
		return "{\"code\":100000,\"text\":\"你说“" + q + "”，我听到啦\"}";
	}

	static String article(String title, String link) {
		return "{\"article\":\"" + title + "\",\"source\":\"网易新闻\",\"icon\":\"\",\"detailurl\":\"" + link + "\"}";
	}

	static String lookup(String ip) {
		String region = null;
		if (ip.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
			for (String[] range : RANGES) {
				int shift = 32 - Integer.parseInt(range[0].split("/")[1]);
				if (number(ip) >> shift == number(range[0].split("/")[0]) >> shift) {
					region = range[1];
					break;
				}
			}
		}
		return "<html><body><h1>" + ip + "</h1><ul>"
				+ (region == null ? "<li>没有查到该地址</li>" : "<li>本站数据：" + region + "</li>") + "</ul></body></html>";
	}

	static long number(String ip) {
		long n = 0;
		for (String part : ip.split("\\.")) {
			n = n * 256 + Integer.parseInt(part);
		}
		return n;
	}

	static void answer(HttpExchange e, String charset, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(charset);
		e.getResponseHeaders().set("Content-Type", "text/html; charset=" + charset);
		e.sendResponseHeaders(body == null ? 400 : 200, body == null ? -1 : bytes.length);
		e.getResponseBody().write(bytes);
		e.close();
	}
}
