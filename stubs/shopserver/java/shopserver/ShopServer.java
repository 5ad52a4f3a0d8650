// Stand-in for the shop's web server (dammarket.aspx?type=... and its image folders), which can't be
// had: a small working replacement, JDK only. The catalogue (governments, areas, vendors, categories,
// items, broadcasts, settings) and the registered customers are read from a plain data file;
// customers, carts, orders, order status and view counts are then kept in memory while it runs.
// What a back office or an SMS / e-mail gateway would do is plain: messages are printed, and the last
// one is kept (lastMessage). Text goes out as UTF-8 JSON; images are one solid colour per ID.
//
// Run alone: java stubs/shopserver/java/shopserver/ShopServer.java [port] [data file]
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ShopServer {
    public static final String DEFAULT_DATA = "stubs/shopserver/shop-data.txt";
    static final int ROW_LIMIT = 10;
    static final int SEARCH_PAGE = 20;

    public final Map<String, String> settings = new HashMap<>();
    final List<String[]> governments = new ArrayList<>();   // ID, name
    final List<String[]> areas = new ArrayList<>();         // government ID, name
    final List<String[]> vendors = new ArrayList<>();       // ID, name, notes, minimum item count
    final List<String[]> vendorAreas = new ArrayList<>();   // vendor ID, area, minimum (type 0), minimum (other types)
    final List<String[]> cats = new ArrayList<>();          // ID, vendor ID, parent ID (0 = top), name
    final List<String[]> items = new ArrayList<>();         // see item()
    final List<String[]> notifs = new ArrayList<>();        // ID, type, title
    final List<Customer> customers = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<Integer, Map<String, Integer>> carts = new HashMap<>();  // customer -> item ID -> quantity
    final Map<String, Integer> views = new HashMap<>();
    final Map<String, Integer> sold = new HashMap<>();
    private String lastMessage = "";
    private HttpServer server;

    static class Customer {
        int id;
        String phone, name, email, address, mark, area, points, maxBalance, blocked, device, password = "";
        int type;
    }

    static class Order {
        int id, customer, vendor;
        String date, status = "0", notes, shipping;
        float discount;
        boolean notified;
        final List<String[]> lines = new ArrayList<>();  // item ID, name, quantity, price of one
    }

    public ShopServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "setting": settings.put(rest[0], rest[1]); break;
                case "government": governments.add(rest); break;
                case "area": areas.add(rest); break;
                case "vendor": vendors.add(rest); break;
                case "vendorarea": vendorAreas.add(rest); break;
                case "cat": cats.add(rest); break;
                case "item": items.add(rest); break;
                case "notif": notifs.add(rest); break;
                case "customer": {
                    Customer c = new Customer();
                    c.id = Integer.parseInt(rest[0]);
                    c.phone = rest[1];
                    c.name = rest[2];
                    c.email = rest[3];
                    c.address = rest[4];
                    c.mark = rest[5];
                    c.area = rest[6];
                    c.type = Integer.parseInt(rest[7]);
                    c.points = rest[8];
                    c.maxBalance = rest[9];
                    c.blocked = rest[10];
                    c.device = rest[11];
                    customers.add(c);
                    break;
                }
                default: throw new IOException("unknown line in " + data + ": " + line);
            }
        }
    }

    /** Listens on 127.0.0.1; port 0 takes any free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last text an SMS or e-mail would have carried. */
    public synchronized String lastMessage() {
        return lastMessage;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String contentType = "image/jpeg";
        if (path.endsWith("/dammarket.aspx") && "getcatphoto".equals(query.get("type"))) {
            body = image(find(cats, query.get("id")), 0);
        } else if (path.endsWith("/dammarket.aspx")) {
            body = answer(query).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        } else if (path.matches("/(items|vendors|notifs)/\\d+\\.jpg")) {
            String[] parts = path.split("[/.]");
            List<String[]> table = parts[1].equals("items") ? items : parts[1].equals("vendors") ? vendors : notifs;
            body = image(find(table, parts[2]), parts[1].length() * 40);
        } else {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // vendorid and vendorId both reach the same parameter
            query.put(key.toLowerCase(), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** One solid colour per ID (and kind), or null for an unknown ID. */
    static byte[] image(String[] row, int hueShift) throws IOException {
        if (row == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((Integer.parseInt(row[0]) * 47 + hueShift) % 360) / 360f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Answers one dammarket.aspx request (its decoded query) with JSON. */
    public synchronized String answer(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        switch (type) {
            case "getLatestVersion": return json("LatestVersion", settings.get("LatestVersion"));
            case "getshipping": return json("Shipping", settings.get("Shipping"));
            case "getminimum": {
                String[] va = vendorArea(q.get("vendorid"), q.get("area"));
                return va == null ? json("minimum", "0", "minimum2", "0") : json("minimum", va[2], "minimum2", va[3]);
            }
            case "getminitems": {
                String[] v = find(vendors, q.get("vendorid"));
                return json("minimum", v == null ? "0" : v[3]);
            }
            case "login2": {
                Customer c = customer(x -> x.phone.equals(q.get("email")));
                if (c == null) {
                    return json("Success", "0");
                }
                return json("Success", "" + c.id, "isBlocked", c.blocked, "Points", c.points, "MaxBalance", c.maxBalance,
                        "first", c.name, "phone", c.phone, "email", c.email, "address1", c.address, "address2", c.mark,
                        "area", c.area, "customertype", "" + c.type);
            }
            case "newuser": {
                String device = q.getOrDefault("imei", "");
                if (customer(x -> x.phone.equals(q.get("phone")) || (!device.isEmpty() && x.device.equals(device))) != null) {
                    return json("Success", "0");
                }
                Customer c = new Customer();
                c.id = customers.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                c.type = Integer.parseInt(q.getOrDefault("customertype", "0"));
                c.points = "0";
                c.maxBalance = "0";
                c.blocked = "False";
                c.device = device;
                profile(c, q);
                c.area = q.getOrDefault("area", "");
                customers.add(c);
                return json("Success", "" + c.id);
            }
            case "updateuser": {
                Customer c = customer(x -> ("" + x.id).equals(q.get("id")));
                if (c == null) {
                    return json("Success", "0");
                }
                profile(c, q);
                return json("Success", "" + c.id);
            }
            case "forgetpassword": {
                Customer c = customer(x -> x.email.equalsIgnoreCase(q.getOrDefault("email", "")));
                if (c == null) {
                    return json("Success", "0");
                }
                send("e-mail to " + c.email + ": your password is " + c.password);
                return json("Success", "" + c.id);
            }
            case "sendsms":
                send(q.get("message"));
                return json("Success", "1");
            case "getgovernments":
                return json("governments", rows(governments, g -> true, g -> json("ID", g[0], "GovernmentName", g[1])));
            case "getareas2":
                return json("areas", rows(areas, a -> a[0].equals(q.get("governmentid")), a -> json("AreaName", a[1])));
            case "getvendors":
                return json("vendors", rows(vendors, v -> vendorArea(v[0], q.get("area")) != null, v -> json("ID", v[0],
                        "VendorName", v[1], "VendorNotes", v[2], "AreaLowLimit", vendorArea(v[0], q.get("area"))[2],
                        "VendorMinItems", v[3])));
            case "getcats3":
                return json("cats", rows(cats, c -> c[1].equals(q.get("vendorid")) && c[2].equals("0"),
                        c -> json("ID", c[0], "Name", c[3])));
            case "getsubcats2":
                return json("subcats", rows(cats, c -> c[1].equals(q.get("vendorid")) && c[2].equals(q.get("father")),
                        c -> json("ID", c[0], "Name", c[3], "Haschild",
                                cats.stream().anyMatch(d -> d[2].equals(c[0])) ? "Yes" : "No")));
            case "getitems":
                return itemRows(items.stream().filter(i -> i[1].equals(q.get("father"))));
            case "getitemsoffers2": {
                int sale = "0".equals(q.get("id")) ? 7 : 8;
                return itemRows(items.stream().filter(i -> vendorOf(i).equals(q.get("vendorid")) && !i[sale].equals("False")));
            }
            case "getitemssearch": {
                int after = Integer.parseInt(q.getOrDefault("id", "0"));
                String word = q.getOrDefault("search", "");
                return itemRows(items.stream().filter(i -> vendorOf(i).equals(q.get("vendorid"))
                        && Integer.parseInt(i[0]) > after && i[2].contains(word)).limit(SEARCH_PAGE));
            }
            case "getmostviews": return itemRows(ranked(views));
            case "gettopsell": return itemRows(ranked(sold));
            case "getlatest":
                return itemRows(items.stream().sorted(Comparator.comparingInt((String[] i) -> -Integer.parseInt(i[0]))).limit(ROW_LIMIT));
            case "getsuggested": {
                String[] item = find(items, q.get("id"));
                return itemRows(items.stream().filter(i -> item != null && i[1].equals(item[1]) && i != item));
            }
            case "addview":
                views.merge(q.get("id"), 1, Integer::sum);
                return json("Success", "1");
            case "addtocart": {
                String item = q.get("itemid");
                Customer c = customer(x -> ("" + x.id).equals(q.get("custid")));
                if (c == null || find(items, item) == null) {
                    return json("Success", "0");
                }
                String quantity = q.getOrDefault("quantity", "");
                Map<String, Integer> cart = carts.computeIfAbsent(c.id, k -> new LinkedHashMap<>());
                int now = cart.getOrDefault(item, 0) + (quantity.isEmpty() ? 1 : Integer.parseInt(quantity));
                if (now > 0) {
                    cart.put(item, now);
                } else {
                    cart.remove(item);
                }
                return json("Success", "1");
            }
            case "deletefromcart":
                carts.getOrDefault(Integer.parseInt(q.getOrDefault("custid", "0")), new HashMap<>()).remove(q.get("itemid"));
                return json("Success", "1");
            case "getcart": {
                List<String> lines = new ArrayList<>();
                cartOf(q.get("custid"), q.get("vendorid")).forEach((id, quantity) -> {
                    String[] i = find(items, id);
                    lines.add(json("ItemID", i[0], "Name", i[2], "SellPrice", i[3], "SellPrice2", i[4],
                            "Quantity", "" + quantity, "MaximumOrder", i[5], "MaximumOrder2", i[6]));
                });
                return json("items", lines);
            }
            case "addorder": {
                Map<String, Integer> lines = cartOf(q.get("custid"), q.get("vendorid"));
                if (lines.isEmpty()) {
                    return json("Success", "0");
                }
                Order o = new Order();
                o.id = orders.size() + 1;
                o.customer = Integer.parseInt(q.get("custid"));
                o.vendor = Integer.parseInt(q.get("vendorid"));
                o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                o.notes = q.getOrDefault("notes", "");
                o.shipping = settings.get("Shipping");
                o.discount = Float.parseFloat(q.getOrDefault("discount", "0"));
                int price = "0".equals(q.get("custtype")) ? 3 : 4;
                lines.forEach((id, quantity) -> {
                    String[] i = find(items, id);
                    o.lines.add(new String[] {id, i[2], "" + quantity, i[price]});
                    sold.merge(id, quantity, Integer::sum);
                    carts.get(o.customer).remove(id);
                });
                Customer c = customer(x -> x.id == o.customer);
                c.points = "" + Math.max(0, Float.parseFloat(c.points) - o.discount);
                orders.add(o);
                return json("Success", "" + o.id);
            }
            case "getorders":
                return json("items", orders.stream().filter(o -> ("" + o.customer).equals(q.get("custid"))).map(o -> json(
                        "ID", "" + o.id, "VendorName", find(vendors, "" + o.vendor)[1], "OrderDate", o.date,
                        "IsConfirmed", o.status, "Notes", o.notes, "Shipping", o.shipping,
                        "Details", o.lines.stream().map(l -> json("ItemID", l[0], "Name", l[1], "Quantity", l[2],
                                "PriceOne", l[3], "PriceTotal", "" + Float.parseFloat(l[3]) * Integer.parseInt(l[2])))
                                .collect(Collectors.toList()))).collect(Collectors.toList()));
            case "notifyorders": {
                List<String> ready = new ArrayList<>();
                for (Order o : orders) {
                    if (("" + o.customer).equals(q.get("id")) && o.status.equals("1") && !o.notified) {
                        o.notified = true;
                        float total = -o.discount;
                        for (String[] l : o.lines) {
                            total += Float.parseFloat(l[3]) * Integer.parseInt(l[2]);
                        }
                        ready.add(json("ID", "" + o.id, "Shipping", o.shipping, "Total", "" + total));
                    }
                }
                return json("notifs", ready);
            }
            case "getnotifs":
                return json("notifs", rows(notifs, n -> true, n -> json("ID", n[0], "NotifType", n[1], "Title", n[2])));
            case "setorderstatus": {
                // back office only: "1" accepted, "2" delivered
                for (Order o : orders) {
                    if (("" + o.id).equals(q.get("id"))) {
                        o.status = q.get("status");
                        return json("Success", "1");
                    }
                }
                return json("Success", "0");
            }
            default:
                return json("Success", "0", "error", "unknown type " + type);
        }
    }

    private void send(String message) {
        lastMessage = message;
        System.out.println("[shop server] would send: " + message);
    }

    private static void profile(Customer c, Map<String, String> q) {
        c.name = q.getOrDefault("first", c.name);
        c.phone = q.getOrDefault("phone", c.phone);
        c.email = q.getOrDefault("email", c.email);
        c.address = q.getOrDefault("address1", c.address);
        c.mark = q.getOrDefault("address2", c.mark);
        c.password = q.getOrDefault("password", c.password);
    }

    private Customer customer(Predicate<Customer> test) {
        return customers.stream().filter(test).findFirst().orElse(null);
    }

    private String[] vendorArea(String vendor, String area) {
        return vendorAreas.stream().filter(va -> va[0].equals(vendor) && va[1].equals(area)).findFirst().orElse(null);
    }

    private String vendorOf(String[] item) {
        return find(cats, item[1])[1];
    }

    /** The lines of a customer's cart that the vendor sells. */
    private Map<String, Integer> cartOf(String customer, String vendor) {
        Map<String, Integer> lines = new LinkedHashMap<>();
        carts.getOrDefault(Integer.parseInt(customer == null ? "0" : customer), new HashMap<>()).forEach((id, quantity) -> {
            if (vendorOf(find(items, id)).equals(vendor)) {
                lines.put(id, quantity);
            }
        });
        return lines;
    }

    private java.util.stream.Stream<String[]> ranked(Map<String, Integer> counts) {
        return items.stream().sorted(Comparator.comparingInt((String[] i) -> -counts.getOrDefault(i[0], 0))).limit(ROW_LIMIT);
    }

    /** Item rows with both customer types' fields; an item line is ID, category, name, price,
     *  price 2, maximum order, maximum order 2, sale, sale 2, old price, old price 2, unit, unit 2, details. */
    private static String itemRows(java.util.stream.Stream<String[]> rows) {
        return json("items", rows.map(i -> json("ID", i[0], "Name", i[2], "SellPrice", i[3], "SellPrice2", i[4],
                "MaximumOrder", i[5], "MaximumOrder2", i[6], "IsSale", i[7], "IsSale2", i[8], "OldPrice", i[9],
                "OldPrice2", i[10], "SubName", i[11], "SubName2", i[12], "Details", i[13])).collect(Collectors.toList()));
    }

    private static List<String> rows(List<String[]> table, Predicate<String[]> test, java.util.function.Function<String[], String> row) {
        return table.stream().filter(test).map(row).collect(Collectors.toList());
    }

    static String[] find(List<String[]> table, String id) {
        return table.stream().filter(r -> r[0].equals(id)).findFirst().orElse(null);
    }

    /** A JSON object from name, value pairs; a list value is an array of JSON objects. */
    @SuppressWarnings("unchecked")
    static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':');
            if (pairs[i + 1] instanceof List) {
                sb.append('[').append(String.join(",", (List<String>) pairs[i + 1])).append(']');
            } else {
                sb.append(quote(String.valueOf(pairs[i + 1])));
            }
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer shop = new ShopServer(Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        port = shop.start(port);
        System.out.println("shop server on http://127.0.0.1:" + port + "/dammarket.aspx?type=...");
    }
}
