// The mall server stand-in's state: seed loading, the in-memory records, and the act/op routing.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import mallserver.MallServer.Fail;
import mallserver.MallServer.Req;
import mallserver.MallServer.Upload;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** All state lives in the static fields of this class; every call runs under the lock of Store.class. */
public class Store {

    // ---------------------------------------------------------------- records

    static class User {
        int id;
        String phone, password, realName = "", displayName = "", storeName = "", storeType = "";
        String businessCode = "", licenceUrl = "", province = "", city = "", area = "", address = "";
        String gps = "", invite = "", avatar = "", avatarThumb = "", payType = "offline";
        String lastSign = "", deviceId = "", wxStatus = "0", wxName = "";
        boolean active;
        int points;
    }

    static class Session {
        int userId;
        long expires;
        String key;
    }

    static class Category {
        int id, parent, showNum;
        String name, image;
        List<Category> children = new ArrayList<Category>();
    }

    static class Shop {
        int id;
        String name, logo, banner, banner2, bg, full, desc, cert;
    }

    static class Goods {
        int id, gcId, storeId, stock, salenum, points, giftMoney;
        String name, standard, unit, alco, capacity, wineType, brand, info, barcode, salesInfo, salesInfoUrl;
        String uperLimit, pointLimit;
        BigDecimal price, marketPrice;
        List<String> images = new ArrayList<String>();
        List<String> lists = new ArrayList<String>();
        List<Integer> freeGoods = new ArrayList<Integer>();
        List<String> freeTips = new ArrayList<String>();
        int buymoreLimit;
        BigDecimal buymorePrice;
        boolean hidden;
        // flash sale (seckill); seckillNum == 0 means none
        int seckillNum, seckillSold;
        BigDecimal seckillPrice;
        long seckillStart, seckillEnd;
        String seckillDesc = "";
    }

    static class CartLine {
        int id, userId, goodsId, qty;
    }

    static class OrderLine {
        int goodsId, storeId, qty, points, giftMoney;
        String name, image, unit, standard;
        BigDecimal price;
        boolean seckill;

        BigDecimal total() {
            return price.multiply(new BigDecimal(qty));
        }
    }

    static class Order {
        int id, userId, state;
        String sn, paySn, address = "", message = "", payName = "", salemanId = "", receiver = "", phone = "";
        String cancelReason = "", refundMsg = "";
        List<OrderLine> lines = new ArrayList<OrderLine>();
        List<Integer> giftIds = new ArrayList<Integer>();
        BigDecimal goodsTotal = BigDecimal.ZERO, giftOff = BigDecimal.ZERO, otherOff = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        boolean paid, deleted;
        long addTime, stateTime;
    }

    static class Gift {
        int id, userId, money, limit, status;
        String name, detail, date, voucherType = "0";
        List<Integer> goodsIds; // null: a normal packet; otherwise usable only on these goods
    }

    static class PointLog {
        int userId, points;
        String reason;
        long time;
    }

    static class Draw {
        int userId;
        String gift;
        long time;
    }

    static class ChatMsg {
        int id, userId, storeId;
        boolean fromUser, read;
        String text = "", pic = "", thumb = "";
        long time;
    }

    static class Notice {
        int id, goodsId;
        String type, title, time, content, img, html;
    }

    static class WGoods {
        int goodsId, saleCount;
        BigDecimal shopPrice;
        String saleInfo = "", mysale = "";
    }

    static class WLine {
        int goodsId, qty;
        BigDecimal price;
    }

    static class WOrder {
        int id, status;
        String userName, tel, address;
        BigDecimal discount = BigDecimal.ZERO;
        List<WLine> lines = new ArrayList<WLine>();
        long addTime;
    }

    static class WShop {
        int userId;
        List<WGoods> goods = new ArrayList<WGoods>();
        List<WOrder> orders = new ArrayList<WOrder>();
    }

    // ---------------------------------------------------------------- state

    static JsonObject settings, home;
    static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    static final Map<String, Session> sessions = new HashMap<String, Session>();
    static final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // phone -> {code, expiry}
    static final Map<String, Upload> uploads = new HashMap<String, Upload>();
    static final List<Category> categories = new ArrayList<Category>();
    static final Map<Integer, Category> categoryById = new HashMap<Integer, Category>();
    static final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
    static final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    static final List<CartLine> cart = new ArrayList<CartLine>();
    static final List<int[]> favorites = new ArrayList<int[]>(); // {userId, goodsId}
    static final List<Order> orders = new ArrayList<Order>();
    static final List<Gift> gifts = new ArrayList<Gift>();
    static final List<PointLog> pointLogs = new ArrayList<PointLog>();
    static final List<Draw> draws = new ArrayList<Draw>();
    static final List<ChatMsg> chat = new ArrayList<ChatMsg>();
    static final List<Notice> notices = new ArrayList<Notice>();
    static final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();
    static final List<Map<String, Object>> findRequests = new ArrayList<Map<String, Object>>();
    static final List<String> inviteCodes = new ArrayList<String>();
    static final Map<Integer, WShop> wshops = new HashMap<Integer, WShop>();
    static JsonArray regions, businessAreas, cancelReasons, salesmen, awards, release;
    static int nextId = 1000;
    static final SecureRandom random = new SecureRandom();

    static int newId() {
        return ++nextId;
    }

    // ---------------------------------------------------------------- routing

    static Object call(String act, String op, Req r) {
        String k = act + "/" + op;
        switch (k) {
            case "index/getserveraddress": return AccountApi.serverAddress(r);
            case "index/app_version": return AccountApi.appVersion(r);
            case "login/": return AccountApi.login(r);
            case "login/active_member": return AccountApi.activate(r);
            case "login/member_type": return AccountApi.memberType(r);
            case "login/upload_file": return AccountApi.uploadFile(r);
            case "login/address_register": return AccountApi.register(r);
            case "login/sendsms": return AccountApi.sendSms(r);
            case "login/checksms": return AccountApi.checkSms(r);
            case "login/resetpwd": return AccountApi.resetPassword(r);
            case "login/register_device": return AccountApi.registerDevice(r);
            case "login/logout": return AccountApi.logout(r);
            case "user_profile/update_profile": return AccountApi.updateProfile(r);
            case "user_profile/update_businees_img": return AccountApi.updateLicence(r);
            case "user_profile/update_password": return AccountApi.updatePassword(r);
            case "user_profile/update_file": return AccountApi.updateFile(r);
            case "member_buy/change_addressname": return AccountApi.changeAddress(r);
            case "member_info/": return AccountApi.memberInfo(r);
            case "member_info/point_list": return AccountApi.pointList(r);
            case "gift/get_gift_list": return AccountApi.giftList(r);
            case "gift/gift_group_list": return AccountApi.giftGroupList(r);
            case "lottery/index": return AccountApi.lotteryIndex(r);
            case "lottery/lottery": return AccountApi.lotteryDraw(r);
            case "lottery/winner": return AccountApi.lotteryWinner(r);
            case "talk_msg/get_notread": return AccountApi.chatNotRead(r);
            case "talk_msg/mytalk_msg": return AccountApi.chatSessions(r);
            case "talk_msg/msg_get": return AccountApi.chatGet(r);
            case "talk_msg/msg_add": return AccountApi.chatAdd(r);
            case "weichat/askfor": return AccountApi.wechatAskFor(r);
            case "weichat/applied": return AccountApi.wechatApplied(r);
            case "request_products/send_request": return AccountApi.findGoods(r);
            case "accumulate/get_points": return AccountApi.pointsPerStore(r);
            case "home/sign": return AccountApi.sign(r);
            case "member_notice/notice_list": return AccountApi.noticeList(r);
            case "member_notice/article_html": return AccountApi.articleHtml(r);
            case "home/homeinfo": return ShopApi.homeInfo(r);
            case "home/cart_num": return ShopApi.cartNum(r);
            case "goods_class/": return ShopApi.categoryTree(r);
            case "goods_class/category_goods": return ShopApi.categoryGoods(r);
            case "store_view/":
            case "store_view/get_store_detail": return ShopApi.storeView(r);
            case "store_view/get_category": return ShopApi.storeCategories(r);
            case "member_goods/goods_list": return ShopApi.goodsList(r);
            case "member_goods/goods_detail": return ShopApi.goodsDetail(r);
            case "member_favorites/favorites_list": return ShopApi.favoritesList(r);
            case "member_favorites/favorites_add": return ShopApi.favoritesAdd(r);
            case "member_favorites/favorites_del": return ShopApi.favoritesDel(r);
            case "member_cart/cart_add": return ShopApi.cartAdd(r);
            case "member_cart/cart_list": return ShopApi.cartList(r);
            case "member_cart/cart_edit_all": return ShopApi.cartEdit(r);
            case "member_cart/cart_del_all": return ShopApi.cartDelete(r);
            case "member_buy/buy": return ShopApi.buy(r);
            case "member_order/order_list_combine": return ShopApi.orderList(r);
            case "member_order/order_detail_combine": return ShopApi.orderDetail(r);
            case "member_order/order_receive": return ShopApi.orderReceive(r);
            case "member_order/order_delet": return ShopApi.orderDelete(r);
            case "member_order/get_cancel_reason": return MallServer.ok(cancelReasons);
            case "member_order/order_cancel": return ShopApi.orderCancel(r);
            case "member_order/refund_order": return ShopApi.orderRefund(r);
            case "member_complain/complain_add": return ShopApi.complain(r);
            case "blank_note/index": return ShopApi.blankNoteIndex(r);
            case "blank_note/blank_note_list": return ShopApi.blankNoteList(r);
            default: throw new Fail("不支持的请求：" + k);
        }
    }

    // ---------------------------------------------------------------- helpers used by the APIs

    /** The user behind the request's login key; an unknown, ended or expired key is refused. */
    static User user(Req r) {
        Session s = sessions.get(r.p("key"));
        if (s == null || s.expires < now()) {
            if (s != null) {
                sessions.remove(s.key);
            }
            throw new Fail("登录已失效，请重新登录");
        }
        return users.get(s.userId);
    }

    static User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    static Goods goods(int id) {
        Goods g = goods.get(id);
        if (g == null) {
            throw new Fail("商品不存在");
        }
        return g;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000));
    }

    static String day(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
    }

    static String month(long sec) {
        return new SimpleDateFormat("yyyy-MM").format(new Date(sec * 1000));
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static String setting(String name) {
        JsonElement e = settings.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** A page of a list: pagenum is zero-based, pagesize defaults to 10. */
    static <T> List<T> page(List<T> all, Req r) {
        int size = toInt(r.p("pagesize"), 10);
        int num = toInt(r.p("pagenum"), 0);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.max(0, num) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Seed paths on this server ("/img/goods_101.png", "/mobile/...") become absolute URLs. */
    static JsonElement withUrls(JsonElement e, Req r) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString();
            return e.getAsJsonPrimitive().isString() && (s.startsWith("/img/") || s.startsWith("/upload/") || s.startsWith("/mobile/"))
                    ? new JsonPrimitive(r.url(s)) : e;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(withUrls(x, r));
            }
            return out;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            out.add(x.getKey(), withUrls(x.getValue(), r));
        }
        return out;
    }

    static String img(String name, Req r) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.startsWith("http") ? name : r.url(name.startsWith("/") ? name : "/img/" + name + ".png");
    }

    /** Keeps an uploaded file and returns its path under /upload/. */
    static String saveUpload(Upload u, String prefix) {
        String ext = ".jpg";
        if (u.fileName != null && u.fileName.lastIndexOf('.') > 0) {
            ext = u.fileName.substring(u.fileName.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "");
        }
        if (u.contentType == null || u.contentType.startsWith("application/octet-stream")) {
            u.contentType = ext.equals(".png") ? "image/png" : ext.equals(".aac") ? "audio/aac"
                    : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg" : "application/octet-stream";
        }
        String name = prefix + "_" + newId() + ext;
        uploads.put(name, u);
        return "/upload/" + name;
    }

    /** A 160-pixel thumbnail of an uploaded image (the file itself when it is not a readable image). */
    static String saveThumb(Upload u, String path) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(u.data));
            if (src == null) {
                return path;
            }
            int w = 160;
            int h = Math.max(1, src.getHeight() * w / Math.max(1, src.getWidth()));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            t.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, "jpg", out);
            Upload thumb = new Upload();
            thumb.fileName = "thumb.jpg";
            thumb.contentType = "image/jpeg";
            thumb.data = out.toByteArray();
            return saveUpload(thumb, "thumb");
        } catch (Exception e) {
            return path;
        }
    }

    static Upload uploaded(String name) {
        synchronized (Store.class) {
            return uploads.get(name);
        }
    }

    /** The SMS code last issued to a phone (also printed to stdout), or null. For in-process tests. */
    public static String smsCode(String phone) {
        synchronized (Store.class) {
            String[] c = smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    static void addPoints(User u, int points, String reason) {
        u.points += points;
        PointLog p = new PointLog();
        p.userId = u.id;
        p.points = points;
        p.reason = reason;
        p.time = now();
        pointLogs.add(p);
    }

    static Gift addGift(int userId, int money, int limit, String name, String detail, int days, List<Integer> goodsIds) {
        Gift g = new Gift();
        g.id = newId();
        g.userId = userId;
        g.money = money;
        g.limit = limit;
        g.name = name;
        g.detail = detail;
        g.date = day(now() + days * 86400L);
        g.goodsIds = goodsIds;
        g.voucherType = goodsIds == null ? "0" : "1";
        gifts.add(g);
        return g;
    }

    /** Current status of a red packet: an unused one past its date counts as expired ("2"). */
    static int giftStatus(Gift g) {
        if (g.status == 0 && g.date.compareTo(day(now())) < 0) {
            return 2;
        }
        return g.status;
    }

    // ---------------------------------------------------------------- seed

    static synchronized void load(String path) throws java.io.IOException {
        for (Map<?, ?> map : new Map<?, ?>[] {users, sessions, smsCodes, uploads, categoryById, shops, goods, wshops}) {
            map.clear();
        }
        for (List<?> list : new List<?>[] {categories, cart, favorites, orders, gifts, pointLogs, draws, chat, notices,
                complaints, findRequests, inviteCodes}) {
            list.clear();
        }
        nextId = 1000;
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        home = seed.getAsJsonObject("home");
        regions = seed.getAsJsonArray("regions");
        businessAreas = seed.getAsJsonArray("business_areas");
        cancelReasons = seed.getAsJsonArray("cancel_reasons");
        salesmen = seed.getAsJsonArray("salesmen");
        awards = seed.getAsJsonArray("lottery_awards");
        release = seed.getAsJsonArray("releases");
        for (JsonElement e : seed.getAsJsonArray("invite_codes")) {
            inviteCodes.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.add(category(e.getAsJsonObject(), 0));
        }
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonObject o = e.getAsJsonObject();
            Shop s = new Shop();
            s.id = o.get("id").getAsInt();
            s.name = str(o, "name");
            s.logo = str(o, "logo");
            s.banner = str(o, "banner");
            s.banner2 = str(o, "banner2");
            s.bg = str(o, "background");
            s.full = str(o, "full_picture");
            s.desc = str(o, "description");
            s.cert = str(o, "certificated");
            shops.put(s.id, s);
        }
        long start = now();
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            Goods g = goods(e.getAsJsonObject(), start);
            goods.put(g.id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = o.get("id").getAsInt();
            n.type = str(o, "type");
            n.title = str(o, "title");
            n.time = day(start - o.get("days_ago").getAsInt() * 86400L);
            n.content = str(o, "content");
            n.img = str(o, "image");
            n.html = str(o, "html");
            n.goodsId = o.has("goods_id") ? o.get("goods_id").getAsInt() : 0;
            notices.add(n);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            seedUser(e.getAsJsonObject(), start);
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static Category category(JsonObject o, int parent) {
        Category c = new Category();
        c.id = o.get("id").getAsInt();
        c.parent = parent;
        c.name = str(o, "name");
        c.image = str(o, "image");
        c.showNum = num(o, "show_num");
        if (o.has("children")) {
            for (JsonElement e : o.getAsJsonArray("children")) {
                c.children.add(category(e.getAsJsonObject(), c.id));
            }
        }
        categoryById.put(c.id, c);
        return c;
    }

    private static Goods goods(JsonObject o, long start) {
        Goods g = new Goods();
        g.id = o.get("id").getAsInt();
        g.name = str(o, "name");
        g.gcId = num(o, "gc_id");
        g.storeId = num(o, "store_id");
        g.price = new BigDecimal(str(o, "price"));
        g.marketPrice = new BigDecimal(str(o, "market_price"));
        g.standard = str(o, "standard");
        g.unit = str(o, "unit");
        g.stock = num(o, "stock");
        g.salenum = num(o, "salenum");
        g.points = num(o, "points");
        g.giftMoney = num(o, "gift_money");
        g.alco = str(o, "alco");
        g.capacity = str(o, "capacity");
        g.wineType = str(o, "wine_type");
        g.brand = str(o, "brand");
        g.info = str(o, "info");
        g.barcode = str(o, "barcode");
        g.salesInfo = str(o, "sales_info");
        g.salesInfoUrl = str(o, "sales_info_url");
        g.uperLimit = str(o, "uper_limit");
        g.pointLimit = str(o, "point_limit");
        g.hidden = o.has("hidden") && o.get("hidden").getAsBoolean();
        for (JsonElement e : o.getAsJsonArray("images")) {
            g.images.add(e.getAsString());
        }
        if (o.has("lists")) {
            for (JsonElement e : o.getAsJsonArray("lists")) {
                g.lists.add(e.getAsString());
            }
        }
        if (o.has("free_goods")) {
            for (JsonElement e : o.getAsJsonArray("free_goods")) {
                g.freeGoods.add(e.getAsInt());
            }
            for (JsonElement e : o.getAsJsonArray("free_tips")) {
                g.freeTips.add(e.getAsString());
            }
        }
        if (o.has("buymore")) {
            JsonObject b = o.getAsJsonObject("buymore");
            g.buymoreLimit = num(b, "limit");
            g.buymorePrice = new BigDecimal(str(b, "price"));
        }
        if (o.has("seckill")) {
            JsonObject s = o.getAsJsonObject("seckill");
            g.seckillPrice = new BigDecimal(str(s, "price"));
            g.seckillNum = num(s, "num");
            g.seckillSold = num(s, "sold");
            g.seckillStart = start + num(s, "start_minutes") * 60L;
            g.seckillEnd = start + num(s, "end_minutes") * 60L;
            g.seckillDesc = str(s, "desc");
        }
        return g;
    }

    private static void seedUser(JsonObject o, long start) {
        User u = new User();
        u.id = o.get("id").getAsInt();
        u.phone = str(o, "phone");
        u.password = str(o, "password");
        u.realName = str(o, "real_name");
        u.displayName = str(o, "display_name");
        u.storeName = str(o, "store_name");
        u.province = str(o, "province");
        u.city = str(o, "city");
        u.area = str(o, "area");
        u.address = str(o, "address");
        u.active = o.get("active").getAsBoolean();
        u.invite = str(o, "invite_code");
        u.payType = str(o, "pay_type");
        u.wxStatus = str(o, "weichat_status");
        u.wxName = str(o, "weichat_name");
        users.put(u.id, u);
        if (num(o, "points") > 0) {
            addPoints(u, num(o, "points"), "初始积分");
        }
        if (o.has("gifts")) {
            for (JsonElement e : o.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject();
                List<Integer> ids = null;
                if (g.has("goods_ids")) {
                    ids = new ArrayList<Integer>();
                    for (JsonElement x : g.getAsJsonArray("goods_ids")) {
                        ids.add(x.getAsInt());
                    }
                }
                Gift gift = addGift(u.id, num(g, "money"), num(g, "limit"), str(g, "name"), str(g, "detail"),
                        num(g, "valid_days"), ids);
                gift.status = num(g, "status");
            }
        }
        if (o.has("favorites")) {
            for (JsonElement e : o.getAsJsonArray("favorites")) {
                favorites.add(new int[] {u.id, e.getAsInt()});
            }
        }
        if (o.has("prizes")) { // earlier lottery wins, for the prize record
            for (JsonElement e : o.getAsJsonArray("prizes")) {
                Draw d = new Draw();
                d.userId = u.id;
                d.gift = str(e.getAsJsonObject(), "gift");
                d.time = start - num(e.getAsJsonObject(), "days_ago") * 86400L;
                draws.add(d);
            }
        }
        if (o.has("store_messages")) {
            for (JsonElement e : o.getAsJsonArray("store_messages")) {
                JsonObject c = e.getAsJsonObject();
                ChatMsg msg = new ChatMsg();
                msg.id = newId();
                msg.userId = u.id;
                msg.storeId = num(c, "store_id");
                msg.text = str(c, "text");
                msg.time = start - num(c, "minutes_ago") * 60L;
                chat.add(msg);
            }
        }
        if (o.has("orders")) {
            for (JsonElement e : o.getAsJsonArray("orders")) {
                JsonObject c = e.getAsJsonObject();
                Map<Integer, Integer> lines = new LinkedHashMap<Integer, Integer>();
                for (JsonElement x : c.getAsJsonArray("lines")) {
                    JsonArray pair = x.getAsJsonArray();
                    lines.put(pair.get(0).getAsInt(), pair.get(1).getAsInt());
                }
                Order order = ShopApi.newOrder(u, lines, str(c, "pay_name"), u.province + u.city + u.area + u.address,
                        str(c, "message"), salesmen.get(0).getAsJsonObject().get("id").getAsString());
                order.addTime = start - num(c, "days_ago") * 86400L;
                if (c.has("months_ago")) { // the 15th of an earlier month, for the monthly credit bill
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    cal.add(java.util.Calendar.MONTH, -num(c, "months_ago"));
                    cal.set(java.util.Calendar.DAY_OF_MONTH, 15);
                    cal.set(java.util.Calendar.HOUR_OF_DAY, 10);
                    order.addTime = cal.getTimeInMillis() / 1000;
                }
                order.stateTime = order.addTime;
                order.sn = day(order.addTime).replace("-", "") + order.id;
                order.paySn = "P" + order.sn;
                order.state = num(c, "state");
                order.paid = order.state >= 20 && "online".equals(order.payName);
                orders.add(order);
            }
        }
        if (o.has("micro_shop")) {
            JsonObject s = o.getAsJsonObject("micro_shop");
            WShop shop = new WShop();
            shop.userId = u.id;
            for (JsonElement e : s.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                WGoods wg = new WGoods();
                wg.goodsId = num(g, "goods_id");
                wg.shopPrice = new BigDecimal(str(g, "shop_price"));
                wg.saleCount = num(g, "sale_count");
                wg.saleInfo = str(g, "sale_info");
                wg.mysale = str(g, "mysale");
                shop.goods.add(wg);
            }
            for (JsonElement e : s.getAsJsonArray("orders")) {
                JsonObject c = e.getAsJsonObject();
                WOrder wo = new WOrder();
                wo.id = newId();
                wo.status = num(c, "status");
                wo.userName = str(c, "customer");
                wo.tel = str(c, "tel");
                wo.address = str(c, "address");
                wo.discount = new BigDecimal(str(c, "discount"));
                wo.addTime = start - num(c, "hours_ago") * 3600L;
                for (JsonElement x : c.getAsJsonArray("lines")) {
                    JsonArray pair = x.getAsJsonArray();
                    WLine l = new WLine();
                    l.goodsId = pair.get(0).getAsInt();
                    l.qty = pair.get(1).getAsInt();
                    l.price = MicroShopApi.shopGoods(shop, l.goodsId).shopPrice;
                    wo.lines.add(l);
                }
                shop.orders.add(wo);
            }
            wshops.put(u.id, shop);
        }
    }
}
