/*
 * Each test launches a fresh JVM through the FabricLoader stub, with the test's temp folder as
 * game directory, feeds it console lines and reads printed lines until an expected prefix appears.
 * One local HTTP server, started once for all tests, serves the pack bytes for most paths, a
 * manifest-only body for list.zip and 404 for gone.zip. The protocol handler package routes any
 * https URL the game opens to that same server.
 */
package ru.evdenix.nikoshare;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Plays the console game with the mod as a person would; files come from 127.0.0.1.
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConsoleGameTest {
    /**
     * Body served for most paths; downloaded files are compared against it byte for byte.
     */
    static byte[] pack = "PK pack.mcmeta".getBytes();
    static String url, rp, ask = "Screen: Download resource pack pack.zip?";
    @TempDir
    Path dir;
    Process game;
    PrintWriter input;
    BufferedReader output;
    StringBuilder transcript;

    @BeforeAll
    static void serve() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/gone.zip") ? null : path.equals("/list.zip") ? "PK manifest.json".getBytes() : pack;
            // Only .jar paths name a file (cool.jar), so the get.jar link is saved as
            // mods/cool.jar; other paths send an empty header.
            exchange.getResponseHeaders().add("Content-Disposition", path.endsWith(".jar") ? "filename=cool.jar" : "");
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = " http://127.0.0.1:" + server.getAddress().getPort() + "/";
        rp = "book #RP" + url + "pack.zip";
    }

    /**
     * A new process per start, so static state in the mod and the stubs begins fresh; stderr is
     * merged so errors land in the transcript.
     */
    void start() throws IOException {
        game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dserver=" + url.trim(),
                "-Djava.protocol.handler.pkgs=ru.evdenix.nikoshare", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.api.FabricLoader", "--gameDir", dir.toString()).redirectErrorStream(true).start();
        input = new PrintWriter(new OutputStreamWriter(game.getOutputStream(), "UTF-8"), true);
        output = new BufferedReader(new InputStreamReader(game.getInputStream(), "UTF-8"));
        transcript = new StringBuilder();
    }

    /**
     * Returns the first printed line starting with prefix; earlier lines go only to the
     * transcript, and end of output fails the test showing it all.
     */
    String send(String line, String prefix) throws IOException {
        input.println(line);
        for (String out; (out = output.readLine()) != null; ) {
            transcript.append(out).append('\n');
            if (out.startsWith(prefix)) return out;
        }
        return fail(prefix + " not in\n" + transcript);
    }

    /**
     * Closing stdin ends the game's input loop, which exits the process; the remaining output is
     * drained before waiting.
     */
    String quit() throws Exception {
        input.close();
        output.lines().forEach(out -> transcript.append(out).append('\n'));
        game.waitFor();
        return transcript.toString();
    }

    boolean exists(String file) {
        return Files.exists(dir.resolve(file));
    }

    @Test
    void shareBooksAskAndOtherBooksOpen() throws Exception {
        start();
        // The share book asks instead of opening; the next line is its second page, with & turned
        // into §.
        assertEquals(ask, send(rp + " | Nice &apack", "Screen:"));
        assertEquals("  Nice §apack", output.readLine());
        send("no", "Screen closed");
        // With an empty second page the question shows the link itself.
        send(rp + " | ", "Screen:");
        assertEquals(" " + url + "pack.zip", output.readLine());
        // sneak toggles: on here, so the share book opens as a plain book, and off again for the
        // plain book.
        assertEquals("Screen: Book: #RP" + url + "pack.zip", send("sneak\n" + rp, "Screen:"));
        assertEquals("Screen: Book: plain", send("sneak\nbook plain", "Screen:"));
        assertEquals("Screen: Book: #Mod" + url + "pack.zip", send("book #Mod" + url + "pack.zip", "Screen:"));
        // The lectern closes its container and then asks, so no Lectern screen is printed.
        send("lectern #RP" + url + "pack.zip", "Container closed");
        assertEquals(ask, output.readLine());
        String all = quit();
        assertFalse(all.contains("Lectern:") || all.contains("Downloading") || exists("resourcepacks"));
    }

    @Test
    void yesDownloadsAndApplies() throws Exception {
        // A same-named pack already exists, so yes must stop at the overwrite question.
        Path old = Files.createDirectories(dir.resolve("resourcepacks")).resolve("pack.zip");
        Files.writeString(old, "old");
        start();
        assertTrue(send(rp + "\nyes", "Chat: pack.zip exists").contains("/nikoshare_confirm"));
        assertEquals("old", Files.readString(old));
        assertArrayEquals(pack, Files.readAllBytes(dir.resolve("resourcepacks/pack.zip.tmp")));
        assertEquals("Reloading resources with packs: vanilla, file/pack.zip", send("/nikoshare_confirm", "Reloading"));
        assertEquals("Chat: Resource pack pack.zip enabled.", output.readLine());
        assertArrayEquals(pack, Files.readAllBytes(old));
        send("/nikoshare_confirm", "Chat: Nothing to confirm.");
        assertTrue(send("book #Shader" + url + "shader.zip\nyes", "Chat: Shader pack shader.zip").contains("shaderpacks"));
        assertTrue(send("book #Mod" + url + "get.jar\nyes", "Chat: Mod cool.jar").contains("restart"));
        send("book #RP" + url + "list.zip\nyes", "Chat: Not a resource pack");
        assertTrue(send("book #RP" + url + "gone.zip\nyes", "Chat: Download failed").contains("404"));
        quit();
        assertTrue(exists("shaderpacks/shader.zip") && exists("mods/cool.jar"));
        // Only pack.zip remains: the confirm left no .tmp, and list.zip and gone.zip failed before
        // writing.
        assertEquals(1, dir.resolve("resourcepacks").toFile().list().length);
    }

    @Test
    void startCleansUpAndConfigDecidesUpdateNotice() throws Exception {
        // Temp files in pack folders should be removed at start, while other files stay.
        for (String file : new String[] {"resourcepacks/a.tmp", "shaderpacks/b.temp", "mods/keep.jar"}) {
            Files.createDirectories(dir.resolve(file).getParent());
            Files.createFile(dir.resolve(file));
        }
        start();
        // The empty line only prints the help text while send waits for the update notice.
        assertTrue(send("", "Chat: A new version").endsWith("https://github.com/example-author/example-repo/"));
        assertFalse(exists("resourcepacks/a.tmp") || exists("shaderpacks/b.temp"));
        assertTrue(exists("mods/keep.jar") && exists("config/nikoshare.json"));
        Files.writeString(dir.resolve("config/nikoshare.json"), "{\"checkUpdates\": false}");
        start();
        // Gives a late notice time to print before quitting, since no line marks its absence.
        Thread.sleep(2000);
        assertFalse(quit().contains("new version"));
        // A broken file cannot be parsed, so the defaults apply and the notice returns.
        Files.writeString(dir.resolve("config/nikoshare.json"), "{broken");
        start();
        send("", "Chat: A new version");
    }
}
