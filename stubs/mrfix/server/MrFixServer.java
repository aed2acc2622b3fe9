// Stand-in for the app's backend server: serves the paths of shared/API.md on loopback (127.0.0.1),
// doing the real work on data seeded from seed.json beside this class and kept in memory while it runs.
package mrfix.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class MrFixServer {

    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern INT_LIST = Pattern.compile("-?\\d+(\\s*,\\s*-?\\d+)*");

    // ---------------------------------------------------------------- data, as seed.json holds it

    static final class Seed {
        public List<Region> regions = new ArrayList<>();
        public List<Service> services = new ArrayList<>();
        public List<Shop> shops = new ArrayList<>();
        public List<Official> official_services = new ArrayList<>();
        public List<Goods> goods = new ArrayList<>();
        public List<Brand> brands = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Favorite> favorites = new ArrayList<>();
        public List<Point> points = new ArrayList<>();
        public List<String> hot_keywords = new ArrayList<>();
        public Map<String, List<String>> after_sale_reasons = new HashMap<>();
    }

    static final class Region { public int id; public String name; public int pid; }

    static final class Service {
        public int id, pid, sort, average_price;
        public String title, edit_time;
    }

    static final class Shop {
        public int id, city, district, is_recommend;
        public String name, address, contact, open_time, close_time, introduction, notes;
        public double latitude, longitude;
        public List<String> images = new ArrayList<>();
        public LinkedHashMap<Integer, Integer> prices = new LinkedHashMap<>();
    }

    static final class Official { public int city_id, service_id; public double price; public String edit_time; }

    static final class Goods {
        public int id, shop_id, sale_price, total_price, stock, sold, status;
        public String title, special_sessions, starttime, endtime;
        public List<String> images = new ArrayList<>();
        public List<Map<String, String>> info = new ArrayList<>();
    }

    static final class Brand {
        public String id, name, ename, image1;
        public List<Brand> sub_list;
    }

    static final class User {
        public String id, phone, password, token, brand, brand_name, models, models_name, brand_img,
                plate_no, engines_no, frame_no, remark, head_img;
        public List<String> phone_list = new ArrayList<>(), address_list = new ArrayList<>();
        public int points;
    }

    static final class Item { public int service_id; public int count = 1; }

    static final class Order {
        public int id, shop_id, type, status, reserve_time, city_id;
        public String sn, user_id, reserve_date, add_time, pay_time, install_time, refund_time;
        public List<Item> items = new ArrayList<>();
        public Integer good_id, service_id;
        public Double latitude, longitude, pay_amount;
        public String client_address, contact;
        public Integer install_assessment;
        public String evaluation, evaluation_time, reply;
        public List<String> evaluation_images = new ArrayList<>();
        public String reason, after_sale_time;
        public Integer refund_type;
        public List<String> after_sale_images = new ArrayList<>();
        public boolean deleted, cancelled;
        double price, salePrice;   // worked out from the shop's prices or the offer
    }

    static final class Favorite { public int id, type_id; public String user_id, type; }

    /** One line of a user's points history (IntegralModel in the app). */
    static final class Point { public int id; public String user_id, number, fromString, fromName, add_time; }

    // ---------------------------------------------------------------- plumbing

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    interface Api { Map<String, Object> call(Params p); }

    /** The form params of one request, in arrival order (query string first, then the body). */
    static final class Params {
        final List<String[]> pairs = new ArrayList<>();

        void addEncoded(String s) {
            for (String part : s.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                pairs.add(new String[] {URLDecoder.decode(k, StandardCharsets.UTF_8),
                        URLDecoder.decode(v, StandardCharsets.UTF_8)});
            }
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String[] kv : pairs) if (kv[0].equals(name)) out.add(kv[1]);
            return out;
        }

        /** Last value of name, trimmed; null when absent. */
        String get(String name) {
            List<String> v = all(name);
            return v.isEmpty() ? null : v.get(v.size() - 1).trim();
        }

        String str(String name) { String v = get(name); return v == null ? "" : v; }

        boolean has(String name) { return !str(name).isEmpty(); }

        int integer(String name, int def) {
            String v = get(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return (int) Math.round(Double.parseDouble(v));
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误：" + name);
            }
        }

        int required(String name) {
            if (!has(name)) throw new Fail(1, "缺少参数：" + name);
            return integer(name, 0);
        }

        /** name, name[] and name[N] (as the app's RequestParams writes an array), in index order. */
        List<String> array(String name) {
            List<String> plain = new ArrayList<>();
            TreeMap<Integer, String> indexed = new TreeMap<>();
            for (String[] kv : pairs) {
                String k = kv[0];
                if (k.equals(name) || k.equals(name + "[]")) {
                    plain.add(kv[1].trim());
                } else if (k.startsWith(name + "[") && k.endsWith("]")) {
                    try {
                        indexed.put(Integer.parseInt(k.substring(name.length() + 1, k.length() - 1)), kv[1].trim());
                    } catch (NumberFormatException ignored) {
                        plain.add(kv[1].trim());
                    }
                }
            }
            List<String> out = new ArrayList<>(indexed.values());
            out.addAll(plain);
            return out;
        }
    }

    /**
     * What the values sent under the blank name "" carry. The app's RequestParams keeps one
     * text value and one object value per name, so a call may send "" twice: integers (ids,
     * comma lists of ids), decimals (a coordinate: above 90 in size it is a longitude, else a
     * latitude) and words (the sort direction "desc"/"asc").
     */
    static final class Blank {
        final List<Integer> ints = new ArrayList<>();
        Double lat, lng;
        String word = "";

        Blank(Params p) {
            for (String raw : p.all("")) {
                String v = raw.trim();
                if (INT_LIST.matcher(v).matches()) {
                    for (String s : v.split(",")) ints.add(Integer.parseInt(s.trim()));
                    continue;
                }
                try {
                    double d = Double.parseDouble(v);
                    if (d != 0) {
                        if (Math.abs(d) > 90) lng = d; else lat = d;
                    }
                } catch (NumberFormatException e) {
                    word = v.toLowerCase(Locale.ROOT);
                }
            }
            Double la = num(p.get("latitude")), lo = num(p.get("longitude"));
            if (la != null && la != 0) lat = la;
            if (lo != null && lo != 0) lng = lo;
        }

        Integer firstInt() { return ints.isEmpty() ? null : ints.get(0); }

        /**
         * Metres from the sent position to (la, lo). A coordinate the call did not send is taken
         * as the target's own, so with only a latitude the distance runs north-south.
         */
        int distanceTo(double la, double lo) {
            if (lat == null && lng == null) return 0;
            double a1 = Math.toRadians(lat != null ? lat : la), a2 = Math.toRadians(la);
            double dLat = a2 - a1, dLng = Math.toRadians(lo - (lng != null ? lng : lo));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
        }
    }

    static Double num(String s) {
        if (s == null || s.isEmpty()) return null;
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", 0);
        m.put("errmsg", "");
        return m;
    }

    static String now() { return LocalDateTime.now(ZONE).format(TIME); }

    static long millis(String time) {
        if (blank(time)) return 0;
        String t = time.length() == 10 ? time + " 00:00:00" : time;
        return LocalDateTime.parse(t, TIME).atZone(ZONE).toInstant().toEpochMilli();
    }

    static double round1(double d) { return Math.round(d * 10) / 10.0; }

    static <T> List<T> page(List<T> all, Params p) {
        int offset = Math.max(0, p.integer("offset", 0));
        int limit = p.integer("limit", 0);
        if (offset >= all.size()) return new ArrayList<>();
        int end = limit > 0 ? Math.min(all.size(), offset + limit) : all.size();
        return new ArrayList<>(all.subList(offset, end));
    }

    static String text(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Set<Integer> idSet(String list) {
        Set<Integer> out = new LinkedHashSet<>();
        if (list == null) return out;
        for (String s : list.split(",")) {
            s = s.trim();
            if (s.isEmpty()) continue;
            try { out.add(Integer.parseInt(s)); } catch (NumberFormatException e) { throw new Fail(1, "参数错误：" + list); }
        }
        return out;
    }

    // ---------------------------------------------------------------- state

    private final HttpServer http;
    private final ExecutorService pool;
    private final String imgBase;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private final Map<Integer, Region> regions = new LinkedHashMap<>();
    private final Map<Integer, Service> services = new LinkedHashMap<>();
    private final Map<Integer, Shop> shops = new LinkedHashMap<>();
    private final List<Official> officials;
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final List<Brand> brands;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Favorite> favorites;
    private final List<Point> points;
    private final List<String> hotKeywords;
    private final Map<String, List<String>> reasons;
    private int nextOrderId, nextFavoriteId, nextUpload;

    private MrFixServer(int port) throws IOException {
        Seed seed;
        try (InputStream in = MrFixServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found beside MrFixServer");
            seed = JSON.readValue(in, Seed.class);
        }
        seed.regions.forEach(r -> regions.put(r.id, r));
        seed.services.forEach(s -> services.put(s.id, s));
        seed.shops.forEach(s -> shops.put(s.id, s));
        seed.goods.forEach(g -> goods.put(g.id, g));
        seed.users.forEach(u -> users.put(u.id, u));
        officials = seed.official_services;
        brands = seed.brands;
        favorites = seed.favorites;
        points = seed.points;
        hotKeywords = seed.hot_keywords;
        reasons = seed.after_sale_reasons;
        for (Order o : seed.orders) {
            if (o.sn == null) o.sn = String.format("MF%010d", o.id);
            priceOrder(o);
            orders.put(o.id, o);
        }
        nextOrderId = orders.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
        nextFavoriteId = favorites.stream().mapToInt(f -> f.id).max().orElse(0) + 1;

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        imgBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/img/";
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "mrfix-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        routes();
    }

    /** Starts a fresh server (state from seed.json) on 127.0.0.1:port; port 0 picks a free one. */
    public static MrFixServer start(int port) {
        try {
            MrFixServer server = new MrFixServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        MrFixServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("MrFixServer ready on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void routes() {
        route("/api/Client/login", this::login);
        route("/api/Client/userCenter", this::userCenter);
        route("/api/Client/resetpw", this::resetPassword);
        route("/api/Client/register", this::register);
        route("/api/Client/forgetpw", this::forgetPassword);
        route("/api/Client/editUser", this::editUser);
        route("/Api/Client/getPointsList", this::pointsList);
        route("/api/client/getBrand", p -> withList(brands.stream().map(b -> brand(b, "0")).collect(Collectors.toList())));
        route("/Api/Client/getService", this::clientServices);
        route("/Api/ShopAccount/getService", this::accountServices);
        route("/Api/ShopAccount/getShopService", this::shopServices);
        route("/api/Client/getShopList", this::shopList);
        route("/api/Client/getShop", this::shop);
        route("/Api/Client/serviceAppointment", this::serviceAppointment);
        route("/api/Client/localFavorableDetail", this::offerDetail);
        route("/Api/Client/goodsHotKeyword", p -> { Map<String, Object> m = ok(); m.put("", page(hotKeywords, p)); return m; });
        route("/Api/Client/evaluationDetails", this::evaluationDetails);
        route("/api/Client/favoriteList", this::favoriteList);
        route("/api/Client/favoriteSet", this::favoriteSet);
        route("/Api/Client/getOrderReserveCount", this::reserveCount);
        route("/Api/Client/getUserPoints", p -> { Map<String, Object> m = ok(); m.put("points", auth(p).points); return m; });
        route("/Api/Order/add", this::addOrder);
        route("/Api/Order/addOfficial", this::addOfficialOrder);
        route("/Api/Order/getInfo", this::orderInfo);
        route("/Api/Order/getItem", this::orderItems);
        route("/Api/Order/getList", this::orderList);
        route("/Api/Order/delOrder", this::deleteOrders);
        route("/Api/Order/setStatus", this::setStatus);
        route("/Api/alipay/sign", this::paySign);
        route("/Api/Order/setConsumption", this::setConsumption);
        route("/Api/Order/setEvaluation", this::setEvaluation);
        route("/Api/Order/getAfterSaleReason", p -> {
            authIfSent(p);
            return withList(reasons.getOrDefault(p.str("type"), new ArrayList<>()));
        });
        route("/Api/Order/setAfterSale", this::setAfterSale);
    }

    private void route(String path, Api api) { routes.put(path.toLowerCase(Locale.ROOT), api); }

    private static Map<String, Object> withList(Object list) {
        Map<String, Object> m = ok();
        m.put("list", list);
        return m;
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.toLowerCase(Locale.ROOT);
            while (key.length() > 1 && key.endsWith("/")) key = key.substring(0, key.length() - 1);
            if (key.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path.substring("/img/".length())));
                return;
            }
            Api api = routes.get(key);
            if (api == null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("errcode", 404);
                m.put("errmsg", "no such path: " + path);
                send(ex, 404, "application/json; charset=utf-8", JSON.writeValueAsBytes(m));
                return;
            }
            Params p = new Params();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) p.addEncoded(query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
                p.addEncoded(new String(body, StandardCharsets.UTF_8));
            }
            Map<String, Object> out;
            synchronized (this) {
                try {
                    out = api.call(p);
                } catch (Fail f) {
                    out = new LinkedHashMap<>();
                    out.put("errcode", f.code);
                    out.put("errmsg", f.getMessage());
                } catch (RuntimeException e) {
                    out = new LinkedHashMap<>();
                    out.put("errcode", 500);
                    out.put("errmsg", String.valueOf(e));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(out));
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One exchange a connection: the app cancels requests, and a cancelled one must not take a
        // pooled connection that another request is using down with it.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** An uploaded picture, or a small solid-colour PNG whose colour comes from the name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private String url(String name) {
        if (blank(name)) return "";
        return name.startsWith("http://") || name.startsWith("https://") ? name : imgBase + name;
    }

    /** Keeps an uploaded base64 picture (plain or a data: URL) and gives its image name, or null. */
    private String upload(String data) {
        if (blank(data)) return null;
        int comma = data.indexOf("base64,");
        String b64 = comma >= 0 ? data.substring(comma + "base64,".length()) : data;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(b64);
            if (bytes.length == 0) return null;
            String name = "upload" + (++nextUpload) + ".png";
            images.put(name, bytes);
            return name;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- users

    private User auth(Params p) {
        String uid = p.get("user_id"), token = p.get("token");
        if (blank(uid) || blank(token)) throw new Fail(1001, "请先登录");
        User u = users.get(uid);
        if (u == null || !token.equals(u.token)) throw new Fail(1001, "登录已失效，请重新登录");
        return u;
    }

    /** Checks user_id and token where the call sends them; the data itself is public. */
    private User authIfSent(Params p) {
        return blank(p.get("user_id")) && blank(p.get("token")) ? null : auth(p);
    }

    /** The user named by user_id alone (calls that send no token), or null. */
    private User userOf(Params p) {
        String uid = p.get("user_id");
        return uid == null ? null : users.get(uid);
    }

    private Map<String, Object> login(Params p) {
        String phone = p.str("phone"), password = p.str("password");
        if (phone.isEmpty() || password.isEmpty()) throw new Fail(1, "请输入手机号和密码");
        User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (u == null) throw new Fail(1, "该手机号尚未注册");
        if (!u.password.equals(password)) throw new Fail(1, "密码错误");
        if (blank(u.token)) u.token = "token-" + u.id + "-" + System.nanoTime();
        return withList(userInfo(u));
    }

    /** The user as login and editUser answer it (UserInfo in the app). */
    private Map<String, Object> userInfo(User u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", u.token);
        info.put("id", u.id);
        info.put("phone", u.phone);
        info.put("brand", u.brand);
        info.put("brand_name", u.brand_name);
        info.put("models", u.models);
        info.put("models_name", u.models_name);
        info.put("brand_img", url(u.brand_img));
        info.put("plate_no", u.plate_no);
        info.put("engines_no", u.engines_no);
        info.put("frame_no", u.frame_no);
        info.put("phone_list", u.phone_list);
        info.put("address_list", u.address_list);
        info.put("remark", u.remark);
        return info;
    }

    private User userByPhone(String phone) {
        return users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
    }

    /** A new user with no car yet: blank plate and model, which the app's personal centre asks for. */
    private Map<String, Object> register(Params p) {
        String phone = p.str("phone"), password = p.str("password");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入11位手机号");
        if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        if (password.length() < 6) throw new Fail(1, "密码至少6位");
        User u = new User();
        u.id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
        u.phone = phone;
        u.password = password;
        u.brand = u.brand_name = u.models = u.models_name = u.brand_img = u.plate_no = u.engines_no = u.frame_no = u.remark = "";
        users.put(u.id, u);
        return ok();
    }

    private Map<String, Object> forgetPassword(Params p) {
        User u = userByPhone(p.str("phone"));
        if (u == null) throw new Fail(1, "该手机号尚未注册");
        if (p.str("password").length() < 6) throw new Fail(1, "新密码至少6位");
        u.password = p.str("password");
        return ok();
    }

    /** The brand tree's node with this id (brand, series or model), or null. */
    private Brand brandById(List<Brand> list, String id) {
        for (Brand b : list == null ? new ArrayList<Brand>() : list) {
            if (b.id.equals(id)) return b;
            Brand found = brandById(b.sub_list, id);
            if (found != null) return found;
        }
        return null;
    }

    /** Saves the car and profile fields sent; brand and model names and the logo come from the brand tree. */
    private Map<String, Object> editUser(Params p) {
        User u = auth(p);
        if (p.get("brand") != null) {
            Brand b = brandById(brands, p.str("brand"));
            if (b == null && p.has("brand")) throw new Fail(1, "品牌不存在");
            u.brand = p.str("brand");
            u.brand_name = b == null ? "" : b.name;
            u.brand_img = b == null ? "" : b.image1;
        }
        if (p.get("models") != null) {
            Brand m = brandById(brands, p.str("models"));
            if (m == null && p.has("models")) throw new Fail(1, "车型不存在");
            u.models = p.str("models");
            u.models_name = m == null ? "" : m.name;
        }
        if (p.get("plate_no") != null) u.plate_no = p.str("plate_no");
        if (p.get("engines_no") != null) u.engines_no = p.str("engines_no");
        if (p.get("frame_no") != null) u.frame_no = p.str("frame_no");
        if (p.get("remark") != null) u.remark = p.str("remark");
        return withList(userInfo(u));
    }

    private Map<String, Object> pointsList(Params p) {
        User u = auth(p);
        List<Point> mine = points.stream().filter(x -> x.user_id.equals(u.id))
                .sorted(Comparator.comparingInt((Point x) -> x.id).reversed()).collect(Collectors.toList());
        Map<String, Object> m = withList(page(mine, p));
        m.put("points", u.points);
        return m;
    }

    private Map<String, Object> resetPassword(Params p) {
        String phone = p.str("phone"), old = p.str("oldpassword"), password = p.str("password");
        User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (u == null) throw new Fail(1, "该手机号尚未注册");
        if (!u.password.equals(old)) throw new Fail(1, "原密码错误");
        if (password.length() < 6) throw new Fail(1, "新密码至少6位");
        u.password = password;
        return ok();
    }

    private List<Order> ordersOf(User u) {
        return orders.values().stream().filter(o -> o.user_id.equals(u.id) && !o.deleted && !o.cancelled)
                .collect(Collectors.toList());
    }

    private Map<String, Object> userCenter(Params p) {
        User u = auth(p);
        int[] byStatus = new int[8];
        for (Order o : ordersOf(u)) if (o.status >= 0 && o.status < 8) byStatus[o.status]++;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("favorite_count", favorites.stream().filter(f -> f.user_id.equals(u.id)).count());
        c.put("shop_order_reserve", byStatus[0]);
        c.put("shop_order_consumption", byStatus[1]);
        c.put("shop_order_evaluate", byStatus[2]);
        c.put("shop_order_complete", byStatus[3]);
        c.put("points_count", u.points);
        c.put("shop_order_refund", byStatus[4] + byStatus[5] + byStatus[6] + byStatus[7]);
        return withList(c);
    }

    private Map<String, Object> brand(Brand b, String parent) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("name", b.name);
        m.put("ename", b.ename);
        m.put("image1", url(b.image1));
        m.put("parentid", parent);
        if (b.sub_list != null) {
            m.put("sub_list", b.sub_list.stream().map(s -> brand(s, b.id)).collect(Collectors.toList()));
        }
        return m;
    }

    // ---------------------------------------------------------------- services and shops

    private List<Service> sortedServices() {
        return services.values().stream().sorted(Comparator.comparingInt((Service s) -> s.sort).thenComparingInt(s -> s.id))
                .collect(Collectors.toList());
    }

    private Map<String, Object> clientServices(Params p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Service s : sortedServices()) {
            Map<String, Object> m = serviceInfo(s);
            m.put("price", s.average_price);
            m.put("service_id", s.id);
            m.put("taobao_num", shops.values().stream().filter(sh -> sh.prices.containsKey(s.id)).count());
            list.add(m);
        }
        return withList(list);
    }

    private static Map<String, Object> serviceInfo(Service s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("pid", s.pid);
        m.put("title", s.title);
        m.put("sort", s.sort);
        m.put("average_price", s.average_price);
        m.put("edit_time", s.edit_time);
        return m;
    }

    private Map<String, Object> accountServices(Params p) {
        Map<String, Object> m = ok();
        m.put("", sortedServices().stream().map(MrFixServer::serviceInfo).collect(Collectors.toList()));
        return m;
    }

    private Shop shopById(Integer id) {
        Shop s = id == null ? null : shops.get(id);
        if (s == null) throw new Fail(1, "门店不存在");
        return s;
    }

    /** The shop's services, limited to the ids given (all when none are). */
    private List<Map<String, Object>> shopServiceList(Shop shop, Set<Integer> only) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : shop.prices.entrySet()) {
            if (!only.isEmpty() && !only.contains(e.getKey())) continue;
            Service s = services.get(e.getKey());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("service_id", e.getKey());
            m.put("service_name", s == null ? "" : s.title);
            m.put("price", e.getValue());
            m.put("edit_time", s == null ? "" : s.edit_time);
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> shopServices(Params p) {
        authIfSent(p);
        return withList(shopServiceList(shopById(p.required("shop_id")), Set.of()));
    }

    private double shopIntegral(int shopId) {
        return round1(reviews(o -> o.shop_id == shopId).stream().mapToInt(o -> o.install_assessment).average().orElse(0));
    }

    /** Region id for a city/district param that holds an id or a name; null = no filter; -1 = unknown. */
    private Integer region(String value) {
        if (blank(value) || value.equals("0") || value.equals("全城")) return null;
        if (value.matches("\\d+")) return regions.containsKey(Integer.parseInt(value)) ? Integer.parseInt(value) : -1;
        return regions.values().stream().filter(r -> r.name.equals(value)).map(r -> r.id).findFirst().orElse(-1);
    }

    private Map<String, Object> shopList(Params p) {
        Blank pos = new Blank(p);
        Set<Integer> wanted = idSet(p.get("service_ids"));
        Integer city = region(p.get("city")), district = region(p.get("district"));
        List<Shop> found = new ArrayList<>();
        for (Shop s : shops.values()) {
            if (!s.prices.keySet().containsAll(wanted)) continue;
            if (city != null && s.city != city) continue;
            if (district != null && s.district != district) continue;
            found.add(s);
        }
        Map<Integer, Integer> sum = new HashMap<>(), distance = new HashMap<>();
        Map<Integer, Double> integral = new HashMap<>();
        for (Shop s : found) {
            sum.put(s.id, wanted.stream().mapToInt(id -> s.prices.get(id)).sum());
            distance.put(s.id, pos.distanceTo(s.latitude, s.longitude));
            integral.put(s.id, shopIntegral(s.id));
        }
        // orderBy "price" (ascending unless "" says desc), "integral"/"evaluation" (descending
        // unless "" says asc); otherwise by distance, except that an empty orderBy with "" = desc
        // is the app's evaluation tab.
        String orderBy = p.str("orderBy").toLowerCase(Locale.ROOT);
        Comparator<Shop> order;
        if (orderBy.equals("price") || orderBy.equals("sum")) {
            order = Comparator.comparingInt(s -> sum.get(s.id));
            if (pos.word.equals("desc")) order = order.reversed();
        } else if (orderBy.equals("integral") || orderBy.equals("evaluation") || orderBy.equals("evaluate")
                || (orderBy.isEmpty() && pos.word.equals("desc"))) {
            order = Comparator.comparingDouble(s -> integral.get(s.id));
            if (!pos.word.equals("asc")) order = order.reversed();
        } else {
            order = Comparator.comparingInt(s -> distance.get(s.id));
        }
        found.sort(order.thenComparingInt(s -> s.id));

        List<Map<String, Object>> list = new ArrayList<>();
        for (Shop s : page(found, p)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shop_id", s.id);
            m.put("name", s.name);
            m.put("latitude", String.valueOf(s.latitude));
            m.put("longitude", String.valueOf(s.longitude));
            m.put("distance", distance.get(s.id));
            m.put("integral", integral.get(s.id));
            m.put("is_recommend", s.is_recommend);
            m.put("image1", url(s.images.isEmpty() ? null : s.images.get(0)));
            m.put("contact", s.contact);
            m.put("price", sum.get(s.id));
            m.put("sum", String.valueOf(sum.get(s.id)));
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Integer id : wanted) {
                Service sv = services.get(id);
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("id", id);
                one.put("pid", sv == null ? 0 : sv.pid);
                one.put("title", sv == null ? "" : sv.title);
                one.put("service_id", id);
                one.put("price", s.prices.get(id));
                one.put("average_price", sv == null ? 0 : sv.average_price);
                picked.add(one);
            }
            m.put("service", picked);
            list.add(m);
        }
        List<Map<String, Object>> official = new ArrayList<>();
        for (Official o : officials) {
            if (!wanted.contains(o.service_id) || (city != null && o.city_id != city)) continue;
            Service sv = services.get(o.service_id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("city_id", o.city_id);
            m.put("service_id", o.service_id);
            m.put("service_name", sv == null ? "" : sv.title);
            m.put("price", o.price);
            m.put("edit_time", millis(o.edit_time));
            m.put("tempNum", 1);
            official.add(m);
        }
        Map<String, Object> out = withList(list);
        out.put("officialList", official);
        return out;
    }

    private boolean isFavorite(User u, String type, int id) {
        return u != null && favorites.stream().anyMatch(f -> f.user_id.equals(u.id) && f.type.equals(type) && f.type_id == id);
    }

    private Map<String, Object> shopDetail(Shop s, Blank pos, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        for (int i = 0; i < 9; i++) m.put("image" + (i + 1), url(i < s.images.size() ? s.images.get(i) : null));
        m.put("integral", shopIntegral(s.id));
        m.put("contact", s.contact);
        m.put("address", s.address);
        m.put("latitude", s.latitude);
        m.put("longitude", s.longitude);
        m.put("distance", pos.distanceTo(s.latitude, s.longitude));
        m.put("is_favorite", isFavorite(u, "shop", s.id) ? 1 : 0);
        m.put("introduction", s.introduction);
        m.put("notes", s.notes);
        m.put("open_time", s.open_time);
        m.put("close_time", s.close_time);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (g.shop_id != s.id) continue;
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("id", g.id);
            one.put("shop_id", g.shop_id);
            one.put("title", g.title);
            one.put("image1", url(g.images.isEmpty() ? null : g.images.get(0)));
            one.put("sale_price", g.sale_price);
            one.put("total_price", g.total_price);
            one.put("total_number", soldOf(g));
            one.put("score", goodsScore(g));
            one.put("special_sessions", g.special_sessions);
            list.add(one);
        }
        m.put("goods", text(list));
        return m;
    }

    private Map<String, Object> shop(Params p) {
        Blank pos = new Blank(p);
        Integer id = pos.firstInt() != null ? pos.firstInt() : (p.has("shop_id") ? p.integer("shop_id", 0) : null);
        return withList(shopDetail(shopById(id), pos, userOf(p)));
    }

    private Map<String, Object> serviceAppointment(Params p) {
        User u = authIfSent(p);
        Blank pos = new Blank(p);
        Shop s = shopById(p.has("shop_id") ? p.integer("shop_id", 0) : pos.firstInt());
        Set<Integer> wanted = idSet(p.get("service_ids"));
        for (Integer id : wanted) if (!s.prices.containsKey(id)) throw new Fail(1, "该门店不提供所选服务");
        List<Order> reviews = reviews(o -> o.shop_id == s.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shop", shopDetail(s, pos, u));
        m.put("shop_service", text(shopServiceList(s, wanted)));
        m.put("order_count", reviews.size());
        m.put("order_list", text(reviews.stream().limit(5).map(this::evaluationInfo).collect(Collectors.toList())));
        return withList(m);
    }

    // ---------------------------------------------------------------- offers and reviews

    private Goods goodsById(Integer id) {
        Goods g = id == null ? null : goods.get(id);
        if (g == null) throw new Fail(1, "特价商品不存在");
        return g;
    }

    private List<Order> liveOrdersOfGoods(Goods g) {
        return orders.values().stream().filter(o -> o.type == 5 && o.good_id != null && o.good_id == g.id && !o.cancelled)
                .collect(Collectors.toList());
    }

    private int soldOf(Goods g) { return g.sold + liveOrdersOfGoods(g).size(); }

    private String goodsScore(Goods g) {
        List<Order> r = reviews(o -> o.type == 5 && o.good_id != null && o.good_id == g.id);
        return String.valueOf(round1(r.stream().mapToInt(o -> o.install_assessment).average().orElse(0)));
    }

    /** Reviewed orders matching the filter, newest review first. */
    private List<Order> reviews(Predicate<Order> filter) {
        return orders.values().stream().filter(o -> o.install_assessment != null && !o.cancelled).filter(filter)
                .sorted(Comparator.comparing((Order o) -> o.evaluation_time == null ? "" : o.evaluation_time).reversed()
                        .thenComparing(Comparator.comparingInt((Order o) -> o.id).reversed()))
                .collect(Collectors.toList());
    }

    private Map<String, Object> evaluationInfo(Order o) {
        User u = users.get(o.user_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("plate_no", u == null ? "" : u.plate_no);
        m.put("models", u == null ? "" : u.models_name);
        m.put("install_assessment", o.install_assessment);
        m.put("order_name", orderName(o));
        m.put("evaluation_time", millis(o.evaluation_time));
        m.put("evaluation", o.evaluation);
        for (int i = 0; i < 4; i++) {
            m.put("evaluation_image" + (i + 1), url(i < o.evaluation_images.size() ? o.evaluation_images.get(i) : null));
        }
        m.put("reply", o.reply == null ? "" : o.reply);
        m.put("head_img", u == null ? "" : url(u.head_img));
        return m;
    }

    private Map<String, Object> offerDetail(Params p) {
        Blank pos = new Blank(p);
        Goods g = goodsById(pos.firstInt() != null ? pos.firstInt()
                : p.has("goods_id") ? (Integer) p.integer("goods_id", 0) : (Integer) p.integer("good_id", 0));
        Shop s = shopById(g.shop_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goods_id", g.id);
        m.put("goods_title", g.title);
        for (int i = 0; i < 4; i++) m.put("goods_image" + (i + 1), url(i < g.images.size() ? g.images.get(i) : null));
        m.put("goods_info", text(g.info));
        m.put("goods_sale_num", soldOf(g));
        m.put("goods_sale_price", g.sale_price);
        m.put("goods_total_price", g.total_price);
        m.put("goods_score", goodsScore(g));
        m.put("goods_starttime", millis(g.starttime));
        m.put("goods_endtime", millis(g.endtime));
        m.put("goods_total_number", soldOf(g));
        m.put("goods_number", g.stock);
        m.put("goods_special_sessions", g.special_sessions);
        m.put("goods_status", g.status);
        m.put("goods_order_count", liveOrdersOfGoods(g).size());
        m.put("is_favorite", isFavorite(userOf(p), "goods", g.id) ? 1 : 0);
        m.put("shop_id", s.id);
        m.put("shop_name", s.name);
        m.put("shop_contact", s.contact);
        m.put("shop_address", s.address);
        m.put("shop_open_time", s.open_time);
        m.put("shop_close_time", s.close_time);
        m.put("shop_distance", pos.distanceTo(s.latitude, s.longitude));
        m.put("order_list", text(reviews(o -> o.type == 5 && o.good_id != null && o.good_id == g.id).stream()
                .limit(5).map(this::evaluationInfo).collect(Collectors.toList())));
        return withList(m);
    }

    private Map<String, Object> evaluationDetails(Params p) {
        int shopId = p.integer("shop_id", 0), goodsId = p.integer("goods_id", -1);
        if (shopId > 0) shopById(shopId);
        if (goodsId > 0) goodsById(goodsId);
        List<Order> all = reviews(o -> (shopId <= 0 || o.shop_id == shopId)
                && (goodsId <= 0 || (o.type == 5 && o.good_id != null && o.good_id == goodsId)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("shop_integral", round1(all.stream().mapToInt(o -> o.install_assessment).average().orElse(0)));
        for (int star = 1; star <= 5; star++) {
            final int st = star;
            d.put("shop_integral_" + star, all.stream().filter(o -> o.install_assessment == st).count());
        }
        d.put("list", page(all, p).stream().map(this::evaluationInfo).collect(Collectors.toList()));
        Map<String, Object> m = ok();
        m.put("", d);
        return m;
    }

    // ---------------------------------------------------------------- favourites

    private Map<String, Object> favoriteList(Params p) {
        User u = auth(p);
        String type = p.str("type");
        if (!type.equals("goods") && !type.equals("shop")) throw new Fail(1, "type 须为 goods 或 shop");
        Blank pos = new Blank(p);
        List<Favorite> mine = favorites.stream().filter(f -> f.user_id.equals(u.id) && f.type.equals(type))
                .sorted(Comparator.comparingInt((Favorite f) -> f.id).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Favorite f : page(mine, p)) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (type.equals("shop")) {
                Shop s = shops.get(f.type_id);
                if (s == null) continue;
                m.put("shop_id", String.valueOf(s.id));
                m.put("shop_name", s.name);
                m.put("shop_image1", url(s.images.isEmpty() ? null : s.images.get(0)));
                m.put("shop_address", s.address);
                m.put("shop_integra", shopIntegral(s.id));
                m.put("shop_distance", String.valueOf(pos.distanceTo(s.latitude, s.longitude)));
                m.put("favorite_id", String.valueOf(f.id));
            } else {
                Goods g = goods.get(f.type_id);
                if (g == null) continue;
                Shop s = shops.get(g.shop_id);
                m.put("typeId", g.id);
                m.put("title", g.title);
                m.put("image1", url(g.images.isEmpty() ? null : g.images.get(0)));
                m.put("sale_price", String.valueOf(g.sale_price));
                m.put("total_price", String.valueOf(g.total_price));
                m.put("sale_num", String.valueOf(soldOf(g)));
                m.put("integral", Double.parseDouble(goodsScore(g)));
                m.put("favorite_id", f.id);
                m.put("shop_id", s.id);
                m.put("name", s.name);
                m.put("latitude", s.latitude);
                m.put("longitude", s.longitude);
                m.put("distance", String.valueOf(pos.distanceTo(s.latitude, s.longitude)));
            }
            list.add(m);
        }
        return withList(list);
    }

    private Map<String, Object> favoriteSet(Params p) {
        User u = auth(p);
        String type = p.str("type"), action = p.str("action");
        if (!type.equals("goods") && !type.equals("shop")) throw new Fail(1, "type 须为 goods 或 shop");
        Set<Integer> ids = idSet(p.get("typeId"));
        if (ids.isEmpty()) throw new Fail(1, "缺少参数：typeId");
        if (action.equals("add")) {
            for (int id : ids) {
                if (type.equals("shop")) shopById(id); else goodsById(id);
                if (!isFavorite(u, type, id)) {
                    Favorite f = new Favorite();
                    f.id = nextFavoriteId++;
                    f.user_id = u.id;
                    f.type = type;
                    f.type_id = id;
                    favorites.add(f);
                }
            }
        } else if (action.equals("del")) {
            favorites.removeIf(f -> f.user_id.equals(u.id) && f.type.equals(type) && ids.contains(f.type_id));
        } else {
            throw new Fail(1, "action 须为 add 或 del");
        }
        Map<String, Object> m = ok();
        m.put("", 0);
        return m;
    }

    // ---------------------------------------------------------------- orders

    private void priceOrder(Order o) {
        Shop s = shopById(o.shop_id);
        if (o.type == 1) {
            double total = 0;
            for (Item it : o.items) {
                Integer price = s.prices.get(it.service_id);
                if (price == null) throw new Fail(1, "该门店不提供服务 " + it.service_id);
                total += price * it.count;
            }
            o.price = o.salePrice = total;
        } else if (o.type == 5) {
            Goods g = goodsById(o.good_id);
            o.price = g.total_price;
            o.salePrice = g.sale_price;
        } else if (o.type == 3) {
            Integer price = o.service_id == null ? null : s.prices.get(o.service_id);
            if (price == null) throw new Fail(1, "该门店不提供此救援服务");
            o.price = o.salePrice = price;
        } else {
            throw new Fail(1, "不支持的订单类型：" + o.type);
        }
    }

    private String serviceTitle(Integer id) {
        Service s = id == null ? null : services.get(id);
        return s == null ? "" : s.title;
    }

    private String orderName(Order o) {
        if (o.type == 5) return goods.containsKey(o.good_id) ? goods.get(o.good_id).title : "";
        if (o.type == 3) return serviceTitle(o.service_id);
        return o.items.stream().map(it -> serviceTitle(it.service_id)).collect(Collectors.joining("、"));
    }

    private Order ownOrder(User u, Integer id) {
        Order o = id == null ? null : orders.get(id);
        if (o == null || !o.user_id.equals(u.id) || o.deleted) throw new Fail(1, "订单不存在");
        return o;
    }

    private Map<String, Object> addOrder(Params p) {
        User u = auth(p);
        Blank pos = new Blank(p);
        Order o = new Order();
        o.user_id = u.id;
        o.shop_id = shopById(p.required("shop_id")).id;
        o.type = p.required("type");
        o.status = 0;
        o.add_time = now();
        if (o.type == 3) {
            Integer sid = p.has("service_id") ? (Integer) p.integer("service_id", 0) : pos.firstInt();
            if (sid == null) throw new Fail(1, "缺少救援服务");
            o.service_id = sid;
            o.latitude = pos.lat;
            o.longitude = pos.lng;
            o.client_address = p.str("client_address");
            LocalDateTime t = LocalDateTime.now(ZONE);
            o.reserve_date = t.toLocalDate().toString();
            o.reserve_time = t.getHour() < 12 ? 1 : t.getHour() < 18 ? 2 : 3;
        } else {
            readReservation(p, o);
            if (o.type == 1) {
                readItems(p, o);
            } else if (o.type == 5) {
                Goods g = goodsById(p.required("good_id"));
                if (g.shop_id != o.shop_id) throw new Fail(1, "该门店没有此特价商品");
                if (soldOf(g) >= g.stock) throw new Fail(1, "特价商品已售完");
                o.good_id = g.id;
            }
        }
        priceOrder(o);
        return store(o);
    }

    /** The reserve_date and reserve_time (slot 1 to 3) that an order is booked for. */
    private static void readReservation(Params p, Order o) {
        o.reserve_date = p.str("reserve_date");
        o.reserve_time = p.integer("reserve_time", 0);
        try {
            LocalDate.parse(o.reserve_date);
        } catch (RuntimeException e) {
            throw new Fail(1, "请选择预约日期");
        }
        if (o.reserve_time < 1 || o.reserve_time > 3) throw new Fail(1, "请选择预约时段");
    }

    /** The order's items from service_id[] and service_num[] (a missing count is 1). */
    private static void readItems(Params p, Order o) {
        List<String> ids = p.array("service_id"), nums = p.array("service_num");
        if (ids.isEmpty()) throw new Fail(1, "请选择服务项目");
        for (int i = 0; i < ids.size(); i++) {
            Item it = new Item();
            try {
                it.service_id = Integer.parseInt(ids.get(i));
                it.count = i < nums.size() && !nums.get(i).isEmpty() ? Integer.parseInt(nums.get(i)) : 1;
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误：service_id / service_num");
            }
            if (it.count < 1) throw new Fail(1, "数量须大于0");
            o.items.add(it);
        }
    }

    /** Gives the order its id and number, keeps it, and answers its id. */
    private Map<String, Object> store(Order o) {
        o.id = nextOrderId++;
        o.sn = String.format("MF%010d", o.id);
        orders.put(o.id, o);
        Map<String, Object> m = ok();
        m.put("order_id", o.id);
        return m;
    }

    /**
     * An official home-service order (type 2, with no shop): the city's official
     * prices for service_id[] x service_num[], a date and slot, a contact phone and an address.
     * OfficialServiceListFragment places it; AppointmentFragment cancels it through setStatus.
     */
    private Map<String, Object> addOfficialOrder(Params p) {
        User u = auth(p);
        Order o = new Order();
        o.user_id = u.id;
        o.city_id = p.required("city_id");
        o.type = 2;
        o.status = 0;
        o.add_time = now();
        readReservation(p, o);
        readItems(p, o);
        double total = 0;
        for (Item it : o.items) total += officialPrice(o.city_id, it.service_id) * it.count;
        o.contact = p.str("contact");
        o.client_address = p.str("address");
        if (o.contact.isEmpty()) throw new Fail(1, "请填写联系电话");
        if (o.client_address.isEmpty()) throw new Fail(1, "请填写上门地址");
        o.price = o.salePrice = total;
        Map<String, Object> m = store(o);
        m.put("sn", o.sn);
        return m;
    }

    private double officialPrice(int city, int serviceId) {
        return officials.stream().filter(x -> x.city_id == city && x.service_id == serviceId).findFirst()
                .orElseThrow(() -> new Fail(1, "该城市没有此官方服务：" + serviceId)).price;
    }

    private List<Map<String, Object>> itemsOf(Order o) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (o.type == 1 || o.type == 2) {
            for (Item it : o.items) list.add(item(o, it.service_id, serviceTitle(it.service_id), it.count,
                    o.type == 1 ? shops.get(o.shop_id).prices.get(it.service_id) : officialPrice(o.city_id, it.service_id)));
        } else if (o.type == 5) {
            list.add(item(o, o.good_id, orderName(o), 1, o.salePrice));
        } else {
            list.add(item(o, o.service_id, orderName(o), 1, o.salePrice));
        }
        return list;
    }

    private static Map<String, Object> item(Order o, Integer id, String name, int count, double price) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("service_id", o.type == 5 ? null : String.valueOf(id));
        m.put("good_id", id);
        m.put("good_name", name);
        m.put("count", count);
        m.put("price", String.valueOf(price));
        return m;
    }

    private Map<String, Object> orderJson(Order o) {
        Shop s = shops.get(o.shop_id);
        User u = users.get(o.user_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("sn", o.sn);
        m.put("status", o.status);
        m.put("type", o.type);
        m.put("order_name", orderName(o));
        String img = o.type == 5 ? goods.get(o.good_id).images.stream().findFirst().orElse(null)
                : s == null ? null : s.images.stream().findFirst().orElse(null);
        m.put("image1", url(img));
        m.put("image", url(img));
        m.put("reserve_date", o.reserve_date);
        m.put("reserve_time", o.reserve_time);
        m.put("add_time", o.add_time);
        m.put("pay_time", o.pay_time);
        m.put("price", o.price);
        m.put("total_price", o.price);
        m.put("sale_price", o.salePrice);
        if (s != null) {
            m.put("shop_id", s.id);
            m.put("shop_name", s.name);
            m.put("shop_address", s.address);
            m.put("shop_contact", s.contact);
            m.put("tel", s.contact);
            m.put("shop_latitude", s.latitude);
            m.put("shop_longitude", s.longitude);
            m.put("shop_assessment", (int) Math.round(shopIntegral(s.id)));
        }
        if (o.latitude != null) m.put("latitude", o.latitude);
        if (o.longitude != null) m.put("longitude", o.longitude);
        m.put("client_address", o.client_address);
        m.put("client_id", o.user_id);
        m.put("client_contact", u == null ? "" : u.phone);
        m.put("models", u == null ? "" : u.models_name);
        m.put("brand", u == null ? "" : u.brand_name);
        m.put("plate_no", u == null ? "" : u.plate_no);
        m.put("frame_no", u == null ? "" : u.frame_no);
        m.put("engines_no", u == null ? "" : u.engines_no);
        m.put("good_id", o.good_id);
        m.put("aid_id", o.service_id);
        m.put("install_time", o.install_time);
        m.put("install_assessment", o.install_assessment == null ? null : String.valueOf(o.install_assessment));
        m.put("evaluation", o.evaluation);
        for (int i = 0; i < 4; i++) {
            m.put("evaluation_image" + (i + 1), url(i < o.evaluation_images.size() ? o.evaluation_images.get(i) : null));
        }
        m.put("evaluation_time", o.evaluation_time);
        m.put("reply", o.reply);
        m.put("reason", o.reason);
        m.put("refund_type", o.refund_type);
        String afterSaleTime = o.refund_time != null ? o.refund_time : o.after_sale_time;
        m.put("refund_time", afterSaleTime);
        // until when a booked order stands; once in after-sale, when that last moved
        m.put("validity_date", o.status >= 4 ? afterSaleTime : o.reserve_date + " 23:59:59");
        m.put("items", itemsOf(o));
        return m;
    }

    private Map<String, Object> orderInfo(Params p) {
        User u = auth(p);
        Order o = ownOrder(u, p.required("order_id"));
        Map<String, Object> m = ok();
        m.putAll(orderJson(o));
        return m;
    }

    private Map<String, Object> orderItems(Params p) {
        User u = auth(p);
        Order o = ownOrder(u, p.required("order_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        int n = 0;
        for (Map<String, Object> it : itemsOf(o)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", ++n);
            m.put("order_id", o.id);
            m.put("good_id", it.get("good_id"));
            m.put("taobao_id", 0);
            m.put("contains_install", o.type == 1 ? 1 : 0);
            m.put("good_name", it.get("good_name"));
            m.put("price", it.get("price"));
            m.put("count", it.get("count"));
            m.put("link", "");
            list.add(m);
        }
        Map<String, Object> m = withList(list);
        m.put("", list);
        return m;
    }

    private Map<String, Object> orderList(Params p) {
        User u = auth(p);
        Set<Integer> states = idSet(p.get("status"));
        int type = p.integer("type", 0), shopId = p.integer("shop_id", 0);
        List<Order> found = ordersOf(u).stream()
                .filter(o -> states.isEmpty() || states.contains(o.status))
                .filter(o -> type == 0 || o.type == type)
                .filter(o -> shopId == 0 || o.shop_id == shopId)
                .sorted(Comparator.comparingInt((Order o) -> o.id).reversed())
                .collect(Collectors.toList());
        Map<String, Object> m = withList(page(found, p).stream().map(this::orderJson).collect(Collectors.toList()));
        m.put("count", found.size());
        return m;
    }

    private Map<String, Object> deleteOrders(Params p) {
        User u = auth(p);
        List<Integer> ids = new ArrayList<>(new Blank(p).ints);
        if (p.has("order_id")) ids.addAll(idSet(p.get("order_id")));
        if (ids.isEmpty()) throw new Fail(1, "请选择订单");
        List<Order> picked = new ArrayList<>();
        for (int id : ids) picked.add(ownOrder(u, id));
        boolean delete = p.integer("isdelete", 1) == 1;
        for (Order o : picked) o.deleted = delete;
        return ok();
    }

    private Map<String, Object> setStatus(Params p) {
        User u = auth(p);
        Order o = ownOrder(u, p.required("order_id"));
        if (o.cancelled) throw new Fail(1, "订单已取消");
        // The app's only caller (cancel button) sends status 0: cancel an unpaid order.
        if (p.required("status") != 0) throw new Fail(1, "不支持的状态");
        if (o.status != 0) throw new Fail(1, "只能取消未支付的订单");
        o.cancelled = true;
        return ok();
    }

    private Map<String, Object> paySign(Params p) {
        Order o = orders.get(p.required("order_id"));
        if (o == null || o.deleted || o.cancelled) throw new Fail(1, "订单不存在");
        if (o.status != 0) throw new Fail(1, "订单已支付");
        User u = users.get(o.user_id);
        int points = Math.max(0, Math.min(p.integer("points", 0), u.points));
        double pay = Math.max(0, o.salePrice - points);
        Map<String, Object> m = ok();
        m.put("pay_amount", pay);
        // The sign value is the hex of a String hashCode, not an RSA signature such as Alipay
        // order strings with sign_type "RSA" carry.
        m.put("sign", "partner=\"mrfix\"&out_trade_no=\"" + o.sn + "\"&subject=\"" + orderName(o)
                + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", pay) + "\"&sign=\""
                + Integer.toHexString((o.sn + pay).hashCode()) + "\"&sign_type=\"RSA\"");
        return m;
    }

    private Map<String, Object> setConsumption(Params p) {
        User u = auth(p);
        String sn = p.str("order_sn");
        Order o = orders.values().stream().filter(x -> x.sn.equals(sn) && x.user_id.equals(u.id) && !x.deleted)
                .findFirst().orElseThrow(() -> new Fail(1, "订单不存在"));
        if (o.cancelled) throw new Fail(1, "订单已取消");
        if (o.status != 0) throw new Fail(1, "订单已支付");
        Double pay = num(p.get("pay_amount"));
        if (pay == null || pay < 0 || pay > o.salePrice) throw new Fail(1, "支付金额错误");
        int used = (int) Math.ceil(o.salePrice - pay - 1e-9);
        if (used > u.points) throw new Fail(1, "积分不足");
        u.points -= used;
        if (used > 0) {
            Point record = new Point();
            record.id = points.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            record.user_id = u.id;
            record.number = "-" + used;
            record.fromString = "订单抵扣";
            record.fromName = "order";
            record.add_time = now();
            points.add(record);
        }
        o.pay_amount = pay;
        o.pay_time = now();
        o.status = 1;
        return ok();
    }

    private Map<String, Object> setEvaluation(Params p) {
        User u = auth(p);
        Blank blank = new Blank(p);
        Order o = ownOrder(u, p.has("order_id") ? (Integer) p.integer("order_id", 0) : blank.firstInt());
        if (o.status != 2) throw new Fail(1, "该订单不能评价");
        Double stars = num(p.get("install_assessment"));
        if (stars == null || stars < 1 || stars > 5) throw new Fail(1, "请评分");
        if (p.str("evaluation").isEmpty()) throw new Fail(1, "评价内容不能为空");
        o.install_assessment = (int) Math.round(stars);
        o.evaluation = p.str("evaluation");
        o.evaluation_time = now();
        o.evaluation_images = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String name = upload(p.get("image" + i));
            if (name != null) o.evaluation_images.add(name);
        }
        o.status = 3;
        return ok();
    }

    /** Puts the order named by order_id in refund (4) or complaint (6). */
    private Map<String, Object> setAfterSale(Params p) {
        User u = auth(p);
        Order o = ownOrder(u, p.required("order_id"));
        if (o.status < 1 || o.status > 3) throw new Fail(1, "该订单不能申请售后");
        int status = p.integer("status", 6);
        if (status != 4 && status != 6) throw new Fail(1, "status 须为 4 或 6");
        String reason = p.str("reason");
        if (reason.isEmpty()) throw new Fail(1, "请选择原因");
        o.reason = reason;
        o.refund_type = p.integer("refund_type", 0);
        o.after_sale_time = now();
        o.after_sale_images = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String name = upload(p.get("image" + i));
            if (name != null) o.after_sale_images.add(name);
        }
        o.status = status;
        return ok();
    }

    private Map<String, Object> reserveCount(Params p) {
        authIfSent(p);
        Shop s = shopById(p.required("shop_id"));
        String date = p.str("reserve_date");
        int[] slots = new int[4];
        for (Order o : orders.values()) {
            if (o.shop_id == s.id && !o.cancelled && date.equals(o.reserve_date) && o.reserve_time >= 1 && o.reserve_time <= 3) {
                slots[o.reserve_time]++;
            }
        }
        Map<String, Object> m = ok();
        for (int i = 1; i <= 3; i++) m.put("reserve_time" + i, slots[i]);
        return m;
    }
}
