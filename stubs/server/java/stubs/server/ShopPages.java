package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the reseller's web shop and its library handshake / device management web app,
 * as pages of the replacement server. The shop page lists the catalog's shop items with their
 * samples and, for a signed-in caller (Authorization: Bearer), the caller's books; its links are
 * the app's shop scheme (epublishing://library, requestauth, openbook, openextract and
 * dttolinomediatablet://openbrowser, closeshop); its search pages list the items whose title or
 * author holds the term. The handshake page carries the web app's links back into the app
 * (pageplace://libjump, pageplace://jumptoapp) and reports its state ("handshake" or "devices")
 * to the app's clientStateHandler bridge. The registration and password pages that the sign-in
 * page links to (epublishing://openregistration, openpwreset) end in the app's
 * epublishing://registration_completed.
 */
final class ShopPages {

    static final class Page {
        final byte[] body;
        final String type;

        Page(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private ShopPages() {
    }

    /** The page for the path (q: the search term), or null when the path is not the shop's or the handshake's. */
    static Page page(String path, String q, ReplacementServer.Account caller, JsonObject catalog, String base) {
        if (path.equals("/shop") || path.equals("/shop/") || path.equals("/shop/start") || path.equals("/shop/login")) {
            return html(shop(caller, catalog, base));
        }
        if (path.equals("/shop/search") || path.equals("/shop/audio/search")) {
            StringBuilder b = new StringBuilder("<html><head><title>Search</title></head><body><h1>Search results</h1>\n");
            for (JsonObject item : hits(catalog, path.startsWith("/shop/audio/") ? "audio" : "ebook", q == null ? "" : q)) {
                b.append("<h3>").append(item.get("title").getAsString()).append(" - ").append(item.get("author").getAsString()).append("</h3>\n");
            }
            return html(b.append("</body></html>").toString());
        }
        if (path.startsWith("/shop/sample/")) {
            JsonObject item = shopItem(catalog, path.substring("/shop/sample/".length()));
            String file = item == null ? null : sampleFile(item);
            return file == null ? null : new Page(ReplacementServer.data(file), "application/epub+zip");
        }
        if (path.equals("/account/register") || path.equals("/account/password")) {
            return html(account(path.endsWith("register")));
        }
        if (path.equals("/handshake")) {
            return html(handshake());
        }
        return null;
    }

    private static String shop(ReplacementServer.Account caller, JsonObject catalog, String base) {
        String start = base + "/shop/start";
        StringBuilder b = new StringBuilder("<html><head><title>Shop</title></head><body><h1>Shop</h1>\n");
        if (caller == null) {
            b.append(link("epublishing://requestauth?targeturl=" + enc(start) + "&loginfailureurl=" + enc(start), "Sign in"));
        } else {
            b.append("<p>Signed in as ").append(caller.user).append("</p>\n<h2>Your books</h2>\n");
            for (ReplacementServer.Item item : caller.items.values()) {
                if (!item.hidden && !"AUDIOBOOK".equals(item.type)) {
                    b.append(link("epublishing://openbook?deliverableid=" + enc(item.deliverableId), "Read " + item.title));
                }
            }
            b.append(link("epublishing://library", "My library"));
        }
        b.append("<h2>New books</h2>\n");
        for (JsonElement e : catalog.getAsJsonArray("shop")) {
            JsonObject item = e.getAsJsonObject();
            if (!"ebook".equals(item.get("kind").getAsString()) || sampleFile(item) == null) {
                continue;
            }
            String id = item.get("publicationId").getAsString();
            b.append("<h3>").append(item.get("title").getAsString()).append(" - ").append(item.get("author").getAsString())
                    .append("</h3><p>").append(item.get("description").getAsString()).append("</p>\n");
            b.append(link("epublishing://openextract?extractdownloadurl=" + enc(base + "/shop/sample/" + id)
                    + "&extractcoverurl=" + enc(base + "/mesh/covers/" + item.get("cover").getAsString())
                    + "&extractdeliverableid=" + enc("sample-" + id)
                    + "&extractpurchaseurl=" + enc(base + "/shop/product/" + id), "Read a sample"));
        }
        b.append(link("dttolinomediatablet://openbrowser?targeturl=" + enc(base + "/static/shop_help.html"), "Help"));
        b.append(link("dttolinomediatablet://closeshop", "Close"));
        return b.append("</body></html>").toString();
    }

    /** the sign-in service's registration and password pages: sending the form completes the step */
    private static String account(boolean register) {
        return "<html><head><title>" + (register ? "Registration" : "Password") + "</title></head><body>"
                + "<h1>" + (register ? "Create your account" : "Reset your password") + "</h1>"
                + "<form method=\"get\" action=\"epublishing://registration_completed\">"
                + "<input name=\"email\" value=\"\"/><input type=\"submit\" value=\"Send\"/></form>"
                + "<p><a href=\"epublishing://registration_completed\">Done</a></p></body></html>";
    }

    private static String handshake() {
        // the page's own state, as the app reads it through angular.element(..).injector().get('$state')
        return "<html><head><title>Library</title><script>\n"
                + "function state() { return location.hash.replace('#', '') == 'devices' ? 'devices' : 'handshake'; }\n"
                + "window.angular = { element: function () { return { injector: function () { return { get: function () {"
                + " return { current: { name: state() } }; } }; } }; } };\n"
                + "</script></head><body>\n"
                + "<div id=\"handshake\"><h1>Link your library</h1>"
                + "<a href=\"pageplace://libjump\">Go to my library</a></div>\n"
                + "<div id=\"devices\"><h1>Your devices</h1>"
                + "<a href=\"pageplace://jumptoapp\">Back to the app</a></div>\n"
                + "</body></html>";
    }

    /** the shop's items of the kind whose title or author holds the term (none for an empty term) */
    static List<JsonObject> hits(JsonObject catalog, String kind, String term) {
        String needle = term.toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("shop")) {
            JsonObject s = e.getAsJsonObject();
            if (kind.equals(s.get("kind").getAsString()) && !needle.isEmpty()
                    && (s.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || s.get("author").getAsString().toLowerCase(Locale.ROOT).contains(needle))) {
                hits.add(s);
            }
        }
        return hits;
    }

    /** a shop item's sample is the seed EPUB whose cover it shows */
    private static String sampleFile(JsonObject item) {
        String cover = item.get("cover").getAsString();
        String file = cover.replace("cover-", "seed-").replace(".png", ".epub");
        return file.endsWith(".epub") && !file.equals(cover) && exists(file) ? file : null;
    }

    private static boolean exists(String file) {
        try {
            ReplacementServer.data(file);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static JsonObject shopItem(JsonObject catalog, String id) {
        for (JsonElement e : catalog.getAsJsonArray("shop")) {
            if (e.getAsJsonObject().get("publicationId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a></p>\n";
    }

    private static Page html(String page) {
        return new Page(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
