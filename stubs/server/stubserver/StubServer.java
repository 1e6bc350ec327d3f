/*
 * Stand-in for the shop's backend server (the seller API the app's CHBClient talks to), which
 * cannot be had: a small replacement for running and testing the app here. It keeps shops,
 * passwords, dishes, dish categories, act tags, acts, uploads and feedback in memory and computes
 * every answer from that state. Every call is a POST to a path below with a form body (multipart
 * for /upload); the reply is {"code", "str", "data"} with code 1 for success and code 0 plus a
 * message otherwise. Calls that need a login carry the token issued by /shop/login; a missing or
 * unknown token is answered with HTTP 401. A GET of a picture path it handed out answers with the
 * picture: an upload with its stored bytes, a seeded picture with a plain one-colour PNG; any other
 * GET is a 404.
 *
 * Region names come from src/main/assets/ch_all_city.json (relative to the working directory) or
 * from the file named by the system property stubserver.regions.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
    /** Same order as the check boxes of ActivityPublishAct; tag i has id i + 1. */
    private static final String[] TAGS = {"餐厅互动", "交友", "室内游戏", "户外拓展", "游泳健身",
            "展览", "路演", "线上互动", "其他"};
    /** Category i has id i + 1. */
    private static final String[] CATEGORIES = {"家常菜", "川菜", "粤菜", "甜品"};
    /** Fields /shop/info may change. */
    private static final String[] SHOP_FIELDS = {"shop_name", "province", "city", "area", "address",
            "lan", "lat", "contact", "contact_tel", "order_tel", "profile"};
    /** String fields of /act/publish (max_num is an int). */
    private static final String[] ACT_FIELDS = {"title", "tag", "start_time", "end_time", "reg_time",
            "compere", "price", "address", "contact", "phone", "img", "intro", "flow"};
    private static final List<String> NEEDS_LOGIN = Arrays.asList("/shop/password", "/shop/info",
            "/shop/photo", "/shop/certification", "/act/list", "/act/publish", "/dish/select",
            "/dish/mine", "/dish/selectable", "/upload", "/feedback");
    /** Cooks who uploaded the seeded dishes: user id, nickname, head image. */
    private static final String[][] COOKS = {{"101", "王师傅", "head/101.jpg"},
            {"102", "李阿姨", "head/102.jpg"}, {"103", "陈大厨", "head/103.jpg"}};

    static class Shop {
        int id;
        String phone, password, photo;
        JSONObject certification;
        final Map<String, String> info = new HashMap<String, String>();
        final List<Dish> dishes = new ArrayList<Dish>();
    }

    static class Dish {
        int id, sort;
        String userId, nickname, headImg, name, price, ingredients, story, process, createTime;
        String userCut = "60", shopCut = "30", chbCut = "10", discount = "0";
        /** The shop that selected the dish, null while it can be selected. */
        Shop shop;

        /** row: name, category id, price, ingredients; cook: user id, nickname, head image. */
        Dish(int id, String[] row, String[] cook) {
            this.id = id;
            name = row[0];
            sort = Integer.parseInt(row[1]);
            price = row[2];
            ingredients = row[3];
            userId = cook[0];
            nickname = cook[1];
            headImg = cook[2];
            story = nickname + "的拿手菜" + name + "。";
            process = "备料：" + ingredients + "；烹制后装盘。";
            createTime = String.format("2016-03-%02d 12:00:00", id);
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> regions = new HashMap<String, String>();
    private final List<Shop> shops = new ArrayList<Shop>();
    private final Map<String, Shop> tokens = new HashMap<String, Shop>();
    private final List<Dish> dishes = new ArrayList<Dish>();
    private final List<JSONObject> acts = new ArrayList<JSONObject>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<String[]> feedback = new ArrayList<String[]>();
    /** Paths of the seeded pictures, answered with the placeholder. */
    private final Set<String> seededPictures = new HashSet<String>();
    private final byte[] placeholder;

    private StubServer(int port) throws IOException, JSONException {
        loadRegions(System.getProperty("stubserver.regions", "src/main/assets/ch_all_city.json"));
        seed();
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, 0xE08A3C);
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        placeholder = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port + "/");
    }

    private void loadRegions(String path) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            JSONArray records = new JSONObject(text).getJSONArray("RECORDS");
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                regions.put(r.optString("region_id"), r.optString("region_name"));
            }
        } catch (Exception e) {
            System.err.println("stub server: no region names (" + path + "): " + e);
        }
    }

    private void seed() throws JSONException {
        Shop shop = new Shop();
        shop.id = 1;
        shop.phone = "13800000000";
        shop.password = "123456";
        shop.photo = "shop/1.jpg";
        String[] values = {"吃货帮小馆", "110000", "110100", "110101", "东直门内大街1号", "116.416",
                "39.940", "张三", "13800000001", "010-64000000", "家常味道，用心做菜。"};
        for (int i = 0; i < SHOP_FIELDS.length; i++) {
            shop.info.put(SHOP_FIELDS[i], values[i]);
        }
        shop.certification = new JSONObject().put("shop_id", "1").put("shop_full_name", "北京吃货帮小馆餐饮有限公司")
                .put("shop_expiry_date", "2030-12-31").put("operator_name", "张三")
                .put("license", "cert/1_license.jpg").put("other", "cert/1_other.jpg")
                .put("certification_state", 1).put("create_time", "2016-01-10 10:00:00");
        shops.add(shop);

        String[][] seeded = {{"红烧肉", "1", "38", "五花肉、冰糖、生抽、老抽"}, {"番茄炒蛋", "1", "18", "番茄、鸡蛋、葱"},
                {"土豆炖牛腩", "1", "42", "牛腩、土豆、八角"}, {"麻婆豆腐", "2", "22", "豆腐、牛肉末、郫县豆瓣"},
                {"宫保鸡丁", "2", "28", "鸡腿肉、花生、干辣椒"}, {"水煮鱼", "2", "58", "草鱼、豆芽、花椒"},
                {"回锅肉", "2", "32", "二刀肉、蒜苗、豆瓣"}, {"白切鸡", "3", "48", "三黄鸡、姜、葱"},
                {"蜜汁叉烧", "3", "36", "梅头肉、叉烧酱、蜂蜜"}, {"虾饺", "3", "26", "鲜虾、澄面、笋"},
                {"腊味煲仔饭", "3", "30", "大米、腊肠、腊肉"}, {"双皮奶", "4", "12", "水牛奶、鸡蛋清、白糖"},
                {"杨枝甘露", "4", "16", "芒果、西柚、西米、椰浆"}, {"红豆沙", "4", "10", "红豆、陈皮、冰糖"}};
        for (int i = 0; i < seeded.length; i++) {
            Dish d = new Dish(i + 1, seeded[i], COOKS[i % COOKS.length]);
            dishes.add(d);
            seededPictures.add(d.headImg);
            for (int n = 1; n <= 4; n++) {
                seededPictures.add(dishImg(d.id, n));
            }
        }
        select(shop, dishes.get(0));
        select(shop, dishes.get(11));

        addAct(shop, new String[]{"周末厨艺交流会", "1,3,", "2016-04-02\t14:00:00", "2016-04-02\t17:00:00",
                "2016-03-30\t12:00:00", "张三", "50", "东直门内大街1号", "张三", "13800000001", "act/1.jpg",
                "和大厨一起学做家常菜。", "签到、示范、动手、品尝"}, 20, "2016-03-20 09:00:00", 1);
        seededPictures.addAll(Arrays.asList(shop.photo, shop.certification.getString("license"),
                shop.certification.getString("other"), acts.get(0).getString("img")));
    }

    private void addAct(Shop shop, String[] values, int maxNum, String createTime, int state) throws JSONException {
        JSONObject act = new JSONObject().put("id", acts.size() + 1).put("shop_id", shop.id);
        for (int i = 0; i < ACT_FIELDS.length; i++) {
            act.put(ACT_FIELDS[i], values[i] == null ? "" : values[i]);
        }
        acts.add(act.put("max_num", maxNum).put("create_time", createTime).put("state", state).put("is_del", 0));
    }

    private static void select(Shop shop, Dish d) {
        d.shop = shop;
        shop.dishes.add(d);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            String name = ex.getRequestURI().getPath().substring(1);
            byte[] picture = uploads.containsKey(name) ? uploads.get(name)
                    : seededPictures.contains(name) ? placeholder : null;
            ex.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            if (picture != null) {
                ex.getResponseBody().write(picture);
            }
            ex.close();
            return;
        }
        int status = 200;
        String text;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<String, String>();
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = parseMultipart(body, type, p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            JSONObject reply = dispatch(path, p, file);
            if (reply == null) {
                status = NEEDS_LOGIN.contains(path) ? 401 : 404;
                reply = reply(0, status == 401 ? "请先登录" : "接口不存在", null);
            }
            text = reply.toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            text = "{\"code\":0,\"str\":\"服务器错误\",\"data\":null}";
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Null means: unknown path, or a path that needs a login without a valid token. */
    private JSONObject dispatch(String path, Map<String, String> p, byte[] file) throws JSONException {
        if (path.equals("/shop/login")) {
            return login(p);
        } else if (path.equals("/act/tags")) {
            return ok(named(TAGS, "tag/"));
        } else if (path.equals("/dish/categories")) {
            return ok(named(CATEGORIES, "category/"));
        } else if (path.equals("/dish/get")) {
            Dish d = dish(p.get("id"));
            return d == null ? reply(0, "餐品不存在", null) : ok(dishDetail(d));
        }
        Shop shop = tokens.get(p.get("token"));
        if (shop == null || !NEEDS_LOGIN.contains(path)) {
            return null;
        }
        try {
            if (path.equals("/shop/password")) {
                return password(shop, p);
            } else if (path.equals("/shop/info")) {
                for (String f : SHOP_FIELDS) {
                    if (p.containsKey(f)) {
                        shop.info.put(f, p.get(f));
                    }
                }
                return reply(1, "修改成功", user(shop));
            } else if (path.equals("/shop/photo")) {
                return ok(new JSONArray().put(new JSONObject().put("img_url", shop.photo)));
            } else if (path.equals("/shop/certification")) {
                return ok(shop.certification);
            } else if (path.equals("/act/list")) {
                return actList(shop, p);
            } else if (path.equals("/act/publish")) {
                return publish(shop, p);
            } else if (path.equals("/dish/select")) {
                Dish d = dish(p.get("id"));
                if (d == null) {
                    return reply(0, "餐品不存在", null);
                } else if (d.shop != null) {
                    return reply(0, "该餐品已被选择", null);
                }
                select(shop, d);
                return reply(1, "选择成功", null);
            } else if (path.equals("/dish/mine")) {
                return myDishes(shop, p);
            } else if (path.equals("/dish/selectable")) {
                return selectable(p);
            } else if (path.equals("/upload")) {
                if (file == null || file.length == 0) {
                    return reply(0, "没有上传文件", null);
                }
                String name = p.containsKey("file") ? p.get("file") : "";
                String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
                String stored = "upload/" + (uploads.size() + 1) + (ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : "");
                uploads.put(stored, file);
                return ok(new JSONObject().put("path", stored));
            } else {
                feedback.add(new String[]{String.valueOf(shop.id), p.get("content"), time(System.currentTimeMillis())});
                return reply(1, "反馈成功", null);
            }
        } catch (NumberFormatException e) {
            return reply(0, "参数错误", null);
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        for (Shop s : shops) {
            if (s.phone.equals(p.get("phone")) && s.password.equals(p.get("password"))) {
                String token = new BigInteger(128, random).toString(16);
                tokens.put(token, s);
                String overTime = time(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
                return reply(1, "登录成功", new JSONObject().put("token", token).put("overTime", overTime)
                        .put("user", user(s)));
            }
        }
        return reply(0, "账号或密码错误", null);
    }

    private JSONObject password(Shop shop, Map<String, String> p) throws JSONException {
        if (!shop.password.equals(p.get("old_password")) || !p.containsKey("new_password")) {
            return reply(0, "原密码错误", null);
        }
        shop.password = p.get("new_password");
        return reply(1, "修改成功", null);
    }

    private JSONObject user(Shop s) throws JSONException {
        JSONObject u = new JSONObject().put("id", s.id).put("login_phone", s.phone);
        for (String f : SHOP_FIELDS) {
            u.put(f, s.info.containsKey(f) ? s.info.get(f) : "");
        }
        return u.put("province_name", region(s.info.get("province"))).put("city_name", region(s.info.get("city")))
                .put("area_name", region(s.info.get("area")));
    }

    private String region(String id) {
        return regions.getOrDefault(id, "");
    }

    private JSONObject actList(Shop shop, Map<String, String> p) throws JSONException {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (int i = acts.size() - 1; i >= 0; i--) {
            if (acts.get(i).getInt("shop_id") == shop.id) {
                mine.add(acts.get(i));
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject a : page(mine, p, Math.max(mine.size(), 1))) {
            data.put(a);
        }
        return ok(new JSONObject().put("count", mine.size()).put("data", data));
    }

    private JSONObject publish(Shop shop, Map<String, String> p) throws JSONException {
        String[] values = new String[ACT_FIELDS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = p.get(ACT_FIELDS[i]);
        }
        int maxNum = Integer.parseInt(p.containsKey("max_num") ? p.get("max_num").trim() : "0");
        addAct(shop, values, maxNum, time(System.currentTimeMillis()), 0);
        return reply(1, "发布成功", null);
    }

    private JSONObject myDishes(Shop shop, Map<String, String> p) throws JSONException {
        JSONArray data = new JSONArray();
        for (Dish d : page(shop.dishes, p, 10)) {
            // The shop's list spells the cut keys without underscores.
            data.put(dishDetail(d).put("usercut", d.userCut).put("shopcut", d.shopCut).put("chbcut", d.chbCut));
        }
        return ok(new JSONObject().put("count", shop.dishes.size()).put("data", data));
    }

    /** Filters by sort (category id, -1 = all); the client's other filters are ignored. */
    private JSONObject selectable(Map<String, String> p) throws JSONException {
        int sort = p.containsKey("sort") ? Integer.parseInt(p.get("sort")) : -1;
        List<Dish> free = new ArrayList<Dish>();
        for (Dish d : dishes) {
            if (d.shop == null && (sort == -1 || d.sort == sort)) {
                free.add(d);
            }
        }
        JSONArray list = new JSONArray();
        for (Dish d : page(free, p, 10)) {
            list.put(new JSONObject().put("id", d.id).put("dish_img", dishImg(d.id, 1))
                    .put("sort_name", CATEGORIES[d.sort - 1]).put("dish_name", d.name).put("shop_cut", d.shopCut)
                    .put("user_cut", d.userCut).put("price", d.price).put("create_time", d.createTime)
                    .put("nickname", d.nickname).put("head_img", d.headImg));
        }
        return ok(new JSONObject().put("count", free.size()).put("list", list));
    }

    private JSONObject dishDetail(Dish d) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 1; i <= 4; i++) {
            o.put("img_" + i, dishImg(d.id, i));
        }
        return o.put("id", d.id).put("user_id", d.userId).put("name", d.name)
                .put("sort", d.sort).put("sortname", CATEGORIES[d.sort - 1]).put("price", d.price)
                .put("user_cut", d.userCut).put("shop_cut", d.shopCut).put("chb_cut", d.chbCut)
                .put("ingredients", d.ingredients).put("story", d.story).put("process", d.process)
                .put("discount", d.discount).put("state", d.shop == null ? 1 : 2).put("create_time", d.createTime);
    }

    private static String dishImg(int id, int n) {
        return "dish/" + id + "_" + n + ".jpg";
    }

    private Dish dish(String id) {
        for (Dish d : dishes) {
            if (String.valueOf(d.id).equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static JSONArray named(String[] names, String iconDir) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            arr.put(new JSONObject().put("id", i + 1).put("name", names[i])
                    .put("icon", iconDir + (i + 1) + ".png").put("is_del", 0));
        }
        return arr;
    }

    /** page counts from 1; rows defaults to defaultRows. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultRows) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int rows = p.containsKey("rows") ? Integer.parseInt(p.get("rows")) : defaultRows;
        if (page < 1 || rows < 1) {
            throw new NumberFormatException("page " + page + ", rows " + rows);
        }
        int from = (int) Math.min((long) (page - 1) * rows, all.size());
        return all.subList(from, (int) Math.min((long) from + rows, all.size()));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return reply(1, "成功", data);
    }

    private static JSONObject reply(int code, String str, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("str", str).put("data", data == null ? JSONObject.NULL : data);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static void parseForm(String body, Map<String, String> p) throws IOException {
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into p (the file part under its name, valued with its file name) and returns the file's bytes. */
    private static byte[] parseMultipart(byte[] body, String type, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return null;
        }
        String delim = "--" + bm.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length();
            int next = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = s.substring(start, headEnd);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null && fileName != null) {
                file = Arrays.copyOfRange(body, headEnd + 4, next);
                p.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name != null) {
                p.put(name, new String(body, headEnd + 4, next - headEnd - 4, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        return file;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
