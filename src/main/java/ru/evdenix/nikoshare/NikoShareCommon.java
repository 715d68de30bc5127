/*
 * Holds stateless helpers shared by the mod. parseShareInfo picks a PackType from hashtag markers
 * in a text and then uses parseUrlOnly to pull out the first link. isValidUrlForType and
 * checkOnlineResourcePack screen that link, and getFileNameForType builds a file name for the
 * download from a Content-Disposition header or the URL path. fetchGitHubOfficialHash and
 * translateColorCodes work independently of the rest.
 */
package ru.evdenix.nikoshare;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class NikoShareCommon {
    public static final String OFFICIAL_GITHUB_JAR_URL = "https://github.com/example-author/example-repo/releases/download/share/NikoShare.jar";

    /**
     * folderName names the game subfolder, defaultExtension is the suffix that getFileNameForType
     * enforces, and translationKey is a localization key.
     */
    public enum PackType {
        RESOURCE_PACK("resourcepacks", ".zip", "ресурс-пака", "RPShare", "nikoshare.packtype.resourcepack"),
        SHADER_PACK("shaderpacks", ".zip", "шейдеров", "Shader", "nikoshare.packtype.shaderpack"),
        MOD("mods", ".jar", "мода", "Mod", "nikoshare.packtype.mod");

        private final String folderName;
        private final String defaultExtension;
        private final String displayName;
        private final String defaultTag;
        private final String translationKey;

        PackType(String folderName, String defaultExtension, String displayName, String defaultTag, String translationKey) {
            this.folderName = folderName;
            this.defaultExtension = defaultExtension;
            this.displayName = displayName;
            this.defaultTag = defaultTag;
            this.translationKey = translationKey;
        }

        public String getFolderName() { return folderName; }
        public String getDefaultExtension() { return defaultExtension; }
        public String getDisplayName() { return displayName; }
        public String getDefaultTag() { return defaultTag; }
        public String getTranslationKey() { return translationKey; }
    }

    /**
     * An immutable pair; parseShareInfo creates one only when both the type and the URL were
     * found.
     */
    public static class ShareInfo {
        public final PackType type;
        public final URL url;
        public ShareInfo(PackType type, URL url) {
            this.type = type;
            this.url = url;
        }
    }

    public static ShareInfo parseShareInfo(String page) {
        if (page == null) return null;
        PackType type = null;

        // The order of these checks sets precedence: a text containing both "#RP" and "#Mod"
        // counts as a resource pack. The matching is case-sensitive, so "#rp" matches nothing.
        if (page.contains("#RP") || page.contains("#RPShare") || page.contains("#NikoShare")) {
            type = PackType.RESOURCE_PACK;
        } else if (page.contains("#Shader") || page.contains("#Shaders") || page.contains("#SP")) {
            type = PackType.SHADER_PACK;
        } else if (page.contains("#Mod") || page.contains("#Mods") || page.contains("#MP")) {
            type = PackType.MOD;
        }

        if (type == null) return null;
        URL url = parseUrlOnly(page);
        if (url == null) return null;
        return new ShareInfo(type, url);
    }

    public static URL parseUrl(String page) {
        ShareInfo info = parseShareInfo(page);
        return info != null ? info.url : null;
    }

    public static URL parseUrlOnly(String page) {
        if (page == null) return null;
        int httpIdx = page.indexOf("http://");
        if (httpIdx == -1) httpIdx = page.indexOf("https://");
        if (httpIdx == -1) return null;
        String substring = page.substring(httpIdx);
        int endIdx = substring.length();
        for (int i = 0; i < substring.length(); i++) {
            char c = substring.charAt(i);
            if (Character.isWhitespace(c) || c == '"' || c == '\'') {
                endIdx = i;
                break;
            }
        }
        String urlCandidate = substring.substring(0, endIdx).trim();
        try {
            // Constructing the URL only checks its syntax and makes no network call; a malformed
            // candidate gives null.
            return new URL(urlCandidate);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static boolean isValidUrlForType(PackType type, URL url) {
        if (url == null || type == null) return false;
        String path = url.getPath() != null ? url.getPath().toLowerCase() : "";
        String query = url.getQuery() != null ? url.getQuery().toLowerCase() : "";
        String fullUrl = url.toString().toLowerCase();

        if (type == PackType.RESOURCE_PACK) {
            // The modpack wording check applies only to resource packs.
            if (fullUrl.contains("modpack") || fullUrl.contains("mod-pack") || fullUrl.contains("mod_pack")) return false;
            return path.contains(".zip") || query.contains(".zip") || fullUrl.contains(".zip");
        } else if (type == PackType.SHADER_PACK) {
            return path.contains(".zip") || query.contains(".zip") || fullUrl.contains(".zip");
        } else if (type == PackType.MOD) {
            return path.contains(".jar") || query.contains(".jar") || fullUrl.contains(".jar");
        }
        return false;
    }

    public static boolean isValidResourcePackUrl(URL url) {
        return isValidUrlForType(PackType.RESOURCE_PACK, url);
    }

    public static boolean checkOnlineResourcePack(URL url) {
        if (!isValidResourcePackUrl(url)) return false;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // A suffix range asks for the last 32 KiB, where a zip archive keeps its central
            // directory of entry names. That lets entry names be found without fetching the whole
            // file. A server that ignores the range answers 200 and sends the full body, which is
            // read as well.
            conn.setRequestProperty("Range", "bytes=-32768");
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(1500);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    // ISO-8859-1 maps each byte to exactly one char, so ASCII entry names survive
                    // inside binary data.
                    String dataStr = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).toLowerCase();
                    // Modpack markers are tested first, so an archive that holds both "mods/" and
                    // "assets/" is rejected.
                    if (dataStr.contains("manifest.json") || dataStr.contains("modrinth.index.json") || dataStr.contains("mods/")) return false;
                    if (dataStr.contains("pack.mcmeta") || dataStr.contains("assets/")) return true;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (conn != null) try { conn.disconnect(); } catch (Exception ignored) {}
        }
        // Если содержимое не удалось проверить, ссылка считается допустимой
        return true;
    }

    public static String getFileName(URL url, String contentDisposition) {
        return getFileNameForType(PackType.RESOURCE_PACK, url, contentDisposition);
    }

    public static String getFileNameForType(PackType type, URL url, String contentDisposition) {
        String filename = null;
        if (contentDisposition != null && !contentDisposition.isEmpty()) {
            String lower = contentDisposition.toLowerCase();
            // The extended form filename*= is preferred, and the text after the charset prefix
            // "''" is percent-decoded. For example, "attachment; filename*=UTF-8''My%20Pack.zip"
            // gives "My Pack.zip".
            int starIdx = lower.indexOf("filename*=");
            if (starIdx != -1) {
                // The 10 is the length of "filename*="; the 9 below is the length of "filename=".
                String val = contentDisposition.substring(starIdx + 10).trim();
                int semi = val.indexOf(';');
                if (semi != -1) val = val.substring(0, semi).trim();
                int quoteIdx = val.indexOf("''");
                if (quoteIdx != -1) val = val.substring(quoteIdx + 2);
                if (val.startsWith("\"") && val.endsWith("\"") && val.length() > 1) val = val.substring(1, val.length() - 1);
                // URLDecoder also turns '+' into a space.
                try { filename = URLDecoder.decode(val, StandardCharsets.UTF_8); } catch (Exception ignored) { filename = val; }
            }
            if (filename == null || filename.isEmpty()) {
                int fnIdx = lower.indexOf("filename=");
                if (fnIdx != -1) {
                    String val = contentDisposition.substring(fnIdx + 9).trim();
                    int semi = val.indexOf(';');
                    if (semi != -1) val = val.substring(0, semi).trim();
                    if (val.startsWith("\"") && val.endsWith("\"") && val.length() > 1) val = val.substring(1, val.length() - 1);
                    try { filename = URLDecoder.decode(val, StandardCharsets.UTF_8); } catch (Exception ignored) { filename = val; }
                }
            }
        }
        if (filename == null || filename.trim().isEmpty()) {
            // The fallback is the last path segment: "/files/a%20b.zip" gives "a b.zip", while a
            // path ending in "/" gives nothing.
            String path = url.getPath();
            if (path != null && path.contains("/")) {
                String rawName = path.substring(path.lastIndexOf('/') + 1);
                if (!rawName.isEmpty()) {
                    try { filename = URLDecoder.decode(rawName, StandardCharsets.UTF_8); } catch (Exception ignored) { filename = rawName; }
                }
            }
        }
        // A null type falls back to ".zip".
        String reqExt = type != null ? type.getDefaultExtension() : ".zip";
        if (filename == null || filename.trim().isEmpty()) filename = "Download" + reqExt;
        // Path separators, characters Windows forbids in file names, and ';' become '_', so the
        // result has no directory separators.
        filename = filename.replaceAll("[\\\\/:*?\"<>|;]", "_").trim();
        // The case-insensitive check keeps "pack.ZIP" as it is but turns "pack.rar" into
        // "pack.rar.zip".
        if (!filename.toLowerCase().endsWith(reqExt)) filename += reqExt;
        return filename;
    }

    public static String fetchGitHubOfficialHash() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(OFFICIAL_GITHUB_JAR_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The whole jar is streamed into the digest. A non-200 answer or any exception returns
            // null, which checkUpdateAndNotify treats as "no notice".
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) digest.update(buffer, 0, read);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : digest.digest()) sb.append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Exception ignored) {
        } finally {
            if (conn != null) try { conn.disconnect(); } catch (Exception ignored) {}
        }
        return null;
    }

    public static String translateColorCodes(String text) {
        if (text == null) return "";
        char[] b = text.toCharArray();
        // The loop stops before the last char, so a trailing '&' stays. '&' plus a code char
        // becomes '§' plus the lowercased code: "&Aok" gives "§aok", and "&&a" gives "&§a".
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
