/*
 * Tests the plug-in's Main by typing lines into a Server that prints every player message, tagged
 * "[name] ", and every console message into one byte buffer. Typed lines stand for joins, op
 * grants, chat and commands. Web starts once for the whole class and becomes the JVM's HTTP proxy,
 * so both the robot's answers and the region lookups are served locally. Each test gets a fresh
 * data folder, loads the plug-in, joins Steve from a loopback address and Alex from an address Web
 * maps to no region, and then clears the buffer. Replies to "#" chat come from a Timer, so those
 * tests poll or sleep before they assert.
 */
package com.selnorel.z815007320;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.Web;

/** Drives the plug-in through the stand-in server, as typed lines, with the web stand-in as proxy. */
class ChatterbotTest {
	/**
	 * The prefix the plug-in puts before its answers; it holds "[" and "]", so regexes must take
	 * it through Pattern.quote.
	 */
	static final String CP = "§6[§b机器人§6] §b";
	static HttpServer web;
	@TempDir
	File dir;
	/**
	 * The Server prints here in UTF-8 with autoflush, so out() can decode the whole buffer at any
	 * moment.
	 */
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	Server server;
	Main main;

	@BeforeAll
	static void startWeb() throws Exception {
		web = Web.start();
	}

	@AfterAll
	static void stopWeb() {
		web.stop(0);
	}

	@BeforeEach
	void load() throws Exception {
		// A new Server also clears every registered handler, so listeners left by the previous
		// test's plug-in don't fire.
		server = new Server(new PrintStream(bytes, true, "UTF-8"), dir);
		// A directory URL works as a class folder for URLClassLoader, so plugin.yml and config.yml
		// are read from the built resources.
		main = (Main) server.load(new File("target/classes"));
		type("join Steve 127.0.0.1", "join Alex 8.8.8.8");
		// Drops the join welcomes, so out() holds only the test's own output.
		bytes.reset();
	}

	void type(String... lines) throws Exception {
		for (String line : lines) {
			server.type(line);
		}
	}

	String out() {
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** Waits for the prefixed chat's replies, which come from a Timer. */
	String await(String... expected) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			boolean all = true;
			for (String e : expected) {
				all &= out().contains(e);
			}
			if (all) {
				break;
			}
			Thread.sleep(100);
		}
		return out();
	}

	Path config() {
		// Server.load names the data folder after plugin.yml's "name".
		return dir.toPath().resolve("Chatterbot/config.yml");
	}

	void editConfig(String from, String to) throws Exception {
		// A plain text replace that changes every occurrence of from.
		Files.writeString(config(), Files.readString(config()).replace(from, to));
	}

	@Test
	void enablingWritesTheDefaultConfig() throws Exception {
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config()));
	}

	@Test
	void triggerAppliesPlayerRegionSpacesNewLinesAndColoursIgnoringCase() throws Exception {
		type("Steve: /tc HeLLo", "Steve: /tc 我在哪", "Alex: /tc 我在哪");
		assertTrue(out().matches("\\[Steve] " + Pattern.quote(CP) + "§a(你好 Steve!\n欢迎来到服务器|嗨 Steve!\n欢迎回来)\n"
				+ Pattern.quote("[Steve] " + CP + "§eSteve 你在§b本机地址\n[Alex] " + CP + "§eAlex 你在§b未知\n")), out());
	}

	@Test
	void keywordInsideTheText() throws Exception {
		type("Steve: /tc 明天天气好吗");
		assertTrue(out().matches("(?s).*" + "(今天天气不错!|出门记得带伞!\n雨说下就下)\n"), out());
	}

	@Test
	void noArgumentsShowHelp() throws Exception {
		type("Steve: /tc");
		assertTrue(out().startsWith("[Steve] " + CP + "想让我和你聊天就输入"), out());
	}

	@Test
	void reloadNeedsPermissionAndDoublesNothing() throws Exception {
		type("Steve: /tc admin reload");
		assertEquals("[Steve] " + CP + "§b§l你没有权限来做这件事!!\n", out());
		editConfig("hello:", "hey:");
		type("op Steve", "Steve: /tc admin reload", "Steve: /tc hey", "join Bob 127.0.0.1");
		assertTrue(out().contains(CP + "§b§l重载成功!!!") && out().contains("Steve!\n欢迎"), out());
		// Bob's welcome goes to Steve, Alex and Bob and is printed once for the console, which
		// makes 4. A listener registered twice by the reload would make 8.
		assertEquals(4, out().split("§aBob").length - 1, out());
		assertEquals(2, main.listlift.size());
	}

	@Test
	void consoleAnswersFromTriggersAndTheRobot() throws Exception {
		type("tc hello", "tc 你好");
		// The console's name is CONSOLE, so it is the name that appears in the greeting.
		assertTrue(out().matches(Pattern.quote(CP) + "§a(你好|嗨) CONSOLE!\n欢迎.*\n" + Pattern.quote(CP) + "你说“你好”，我听到啦\n"), out());
	}

	@Test
	void joinWelcomeNamesPlayerAndRegion() throws Exception {
		type("join Bob 127.0.0.1", "join Eve 8.8.8.8");
		assertTrue(out().contains("[Alex] " + CP + "§e欢迎 §aBob §e从 §b本机地址 §e来到服务器!\n"), out());
		assertTrue(out().contains("[Alex] " + CP + "§e欢迎 §aEve §e从 §b未知 §e来到服务器!\n"), out());
	}

	@Test
	void withRobotDisabledUnmatchedTextIsSaidInChat() throws Exception {
		editConfig("Enabled: true", "Enabled: false");
		type("tc admin reload", "Steve: /tc 随便聊聊", "Steve: #随便聊聊");
		// The wait gives any late Timer reply time to appear before assertFalse runs.
		Thread.sleep(500);
		assertTrue(out().contains("[Alex] <Steve> 随便聊聊\n"), out());
		assertFalse(out().contains("我听到啦"), out());
	}

	public static class OtherListener implements Listener {
		int joins;

		@EventHandler
		public void onJoin(PlayerJoinEvent event) {
			joins++;
		}
	}

	@Test
	void disableLeavesNoListenerButOtherPluginsKeepTheirs() throws Exception {
		OtherListener other = new OtherListener();
		// The listener is registered under a separate plug-in, so removing Chatterbot's handlers
		// must leave it; joins == 1 shows it still ran for Bob.
		server.getPluginManager().registerEvents(other, new JavaPlugin());
		// The reload comes first, so any handlers it registered must also be gone after stop.
		type("tc admin reload", "stop");
		bytes.reset();
		type("join Bob 127.0.0.1", "Steve: #hello");
		Thread.sleep(500);
		// With no handler left, the line is broadcast unchanged to the three players and the
		// console, and Bob gets no welcome.
		assertEquals("[Steve] <Steve> #hello\n[Alex] <Steve> #hello\n[Bob] <Steve> #hello\n<Steve> #hello\n", out());
		assertEquals(1, other.joins);
	}

	@Test
	void robotAnswersEachCode() throws Exception {
		type("Steve: /tc 你好", "Steve: /tc 猫的图片", "Steve: /tc 今日新闻");
		// Each answer follows Web's reply for that question: code 100000 echoes the text, 200000
		// adds the encoded link, and 302000 lists two articles with &n=1 and &n=2.
		assertEquals("[Steve] " + CP + "你说“你好”，我听到啦\n"
				+ "[Steve] " + CP + "亲，已帮你找到图片\nhttp://www.example.com/s?wd=%E7%8C%AB%E7%9A%84%E5%9B%BE%E7%89%87\n"
				+ "[Steve] " + CP + "今日新闻：头条\nhttp://www.example.com/s?wd=%E4%BB%8A%E6%97%A5%E6%96%B0%E9%97%BB&n=1\n"
				+ "今日新闻：快讯\nhttp://www.example.com/s?wd=%E4%BB%8A%E6%97%A5%E6%96%B0%E9%97%BB&n=2\n\n\n", out());
	}

	@Test
	void unreachableRobotShowsBareError() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The port is bound and then closed, so nothing listens on it. The proxy connection fails
		// and getHtmlContent returns null.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			type("Steve: /tc 你好");
		} finally {
			// Restoring the port in finally lets later tests reach Web again.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("[Steve] §c§l出现了个错误!请与管理员或OP联系!\n\n", out());
	}

	@Test
	void prefixedLinesEachGetTheirOwnReplyAndLeaveNoThread() throws Exception {
		type("Alex: #hello", "Steve: #再见");
		assertTrue(await("Alex!", "再见”").matches("(?s).*" + Pattern.quote(CP) + "§a(你好|嗨) Alex!.*") && out().contains(CP + "你说“再见”"), out());
		// A Timer's thread is named "Timer-" followed by a number by default; this loop waits up
		// to about 5 s for those threads to end.
		for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")); i++) {
			Thread.sleep(100);
		}
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")));
	}

	@Test
	void prefixedTriggerAndKeywordAreBroadcastWithoutPrefix() throws Exception {
		type("Steve: #hello", "Steve: #明天天气", "Steve: hello");
		await("[Alex] " + CP + "§a", "[Alex] " + CP + "§b");
		assertTrue(out().contains("[Alex] <Steve> 明天天气\n") && !out().contains("#"), out());
		Thread.sleep(300);
		// Only the two "#" lines get replies seen by Alex; plain "hello" gets none.
		assertEquals(2, out().split(Pattern.quote("[Alex] " + CP)).length - 1, out());
	}

	@Test
	void robotTextIsBroadcastButLinksAndNewsGoToTheAsker() throws Exception {
		type("Steve: #你好", "Steve: #图片", "Steve: #新闻");
		await("[Alex] " + CP + "你说", "[Steve] " + CP + "亲，已帮你找到图片", "[Steve] " + CP + "新闻：头条");
		Thread.sleep(300);
		assertFalse(out().contains("[Alex] " + CP + "亲") || out().contains("[Alex] " + CP + "新闻"), out());
	}

	@Test
	void lonePrefixShowsTheServiceError() throws Exception {
		type("Steve: #");
		// A lone "#" sends empty info. Web answers 400, and getHtmlContent returns "请求失败:400 Bad
		// Request", which appears under the error line.
		assertTrue(await("请求失败").contains("[Steve] §c§l出现了个错误!请与管理员或OP联系!\n请求失败:400 Bad Request\n"), out());
	}
}
