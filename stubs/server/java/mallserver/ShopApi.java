// The mall server stand-in's shop side: home page, categories, goods, stores, favourites, cart,
// ordering, orders and the white bill (credit paid by month).
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import mallserver.MallServer.Fail;
import mallserver.MallServer.Req;
import mallserver.Store.CartLine;
import mallserver.Store.Category;
import mallserver.Store.Gift;
import mallserver.Store.Goods;
import mallserver.Store.Notice;
import mallserver.Store.Order;
import mallserver.Store.OrderLine;
import mallserver.Store.Shop;
import mallserver.Store.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mallserver.MallServer.ok;
import static mallserver.Store.m;
import static mallserver.Store.money;

class ShopApi {

    // ---------------------------------------------------------------- goods views

    /** "" no flash sale, "1" not started, "2" running, "3" ended or sold out. */
    static String seckillState(Goods g) {
        if (g.seckillNum <= 0) {
            return "";
        }
        long now = Store.now();
        if (now < g.seckillStart) {
            return "1";
        }
        return now < g.seckillEnd && g.seckillSold < g.seckillNum ? "2" : "3";
    }

    static boolean onSale(Goods g) {
        return "2".equals(seckillState(g));
    }

    static BigDecimal price(Goods g) {
        return onSale(g) ? g.seckillPrice : g.price;
    }

    static boolean isFav(User u, int goodsId) {
        for (int[] f : Store.favorites) {
            if (f[0] == u.id && f[1] == goodsId) {
                return true;
            }
        }
        return false;
    }

    static List<Map<String, Object>> buymore(Goods g) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (g.buymoreLimit > 0) {
            list.add(m("buymore_limit", String.valueOf(g.buymoreLimit), "buymore_price", money(g.buymorePrice)));
        }
        return list;
    }

    /** Every field the goods beans of the app read (lists, favourites, home lists, detail). */
    static Map<String, Object> goodsBean(Goods g, User u, Req r) {
        Shop s = Store.shops.get(g.storeId);
        BigDecimal now = price(g);
        BigDecimal std = new BigDecimal(Math.max(1, Store.toInt(g.standard, 1)));
        String state = seckillState(g);
        boolean sk = g.seckillNum > 0;
        return m("goods_id", String.valueOf(g.id), "goods_name", g.name, "goods_price", money(now),
                "goods_marketprice", money(g.marketPrice),
                "goods_price_unit", money(now.divide(std, 2, BigDecimal.ROUND_HALF_UP)),
                "goods_marketprice_unit", money(g.marketPrice.divide(std, 2, BigDecimal.ROUND_HALF_UP)),
                "market_price_unit", money(g.marketPrice.divide(std, 2, BigDecimal.ROUND_HALF_UP)),
                "goods_price_box", money(now), "goods_marketprice_box", money(g.marketPrice),
                "normal_price", money(g.price), "normal_price_box", money(g.price),
                "seckill_price", sk ? money(g.seckillPrice) : "", "seckill_price_box", sk ? money(g.seckillPrice) : "",
                "goods_stocks", String.valueOf(g.stock), "goods_salenum", String.valueOf(g.salenum),
                "goods_image", Store.img(g.images.get(0), r), "goods_image_url", Store.img(g.images.get(0), r),
                "goods_standard", g.standard, "goods_unit", g.unit, "unit", g.unit, "show_type", "0",
                "store_id", String.valueOf(s.id), "store_name", s.name, "store_type", "2",
                "store_certificated", s.cert, "sales_info", g.salesInfo, "sales_info_url", g.salesInfoUrl,
                "goods_points", String.valueOf(g.points), "gift_money", String.valueOf(g.giftMoney),
                "profit", g.marketPrice.subtract(now).divide(g.marketPrice, 4, BigDecimal.ROUND_HALF_UP).toPlainString(),
                "goods_info", g.info, "alco", g.alco,
                "wine_type", g.wineType, "wine_capicity", g.capacity, "goods_brand", g.brand,
                "is_fav", u != null && isFav(u, g.id) ? "1" : "0", "uper_limit", g.uperLimit,
                "point_limit", g.pointLimit, "num", "1", "order_num", "1", "type", sk ? "seckill" : "",
                "seckill_id", sk ? String.valueOf(g.id) : "", "seckill_goods_num", sk ? String.valueOf(g.seckillNum) : "",
                "seckill_goods_price", sk ? money(g.seckillPrice) : "",
                "seckill_goods_sale", sk ? String.valueOf(g.seckillSold) : "", "seckill_desc", g.seckillDesc,
                "seckill_left", sk ? String.valueOf(g.seckillNum - g.seckillSold) : "",
                "seckill_stime", sk ? Store.time(g.seckillStart) : "", "seckill_etime", sk ? Store.time(g.seckillEnd) : "",
                "seckill_state", state, "start_timestamp", sk ? String.valueOf(g.seckillStart) : "",
                "end_timestamp", sk ? String.valueOf(g.seckillEnd) : "",
                "short_stime", sk ? Store.time(g.seckillStart).substring(11, 16) : "", "buymore", buymore(g));
    }

    static List<Map<String, Object>> beans(List<Goods> list, User u, Req r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Goods g : list) {
            out.add(goodsBean(g, u, r));
        }
        return out;
    }

    static List<Goods> listed(String tag) {
        List<Goods> out = new ArrayList<Goods>();
        for (Goods g : Store.goods.values()) {
            if (!g.hidden && (g.lists.contains(tag) || ("seckill".equals(tag) && g.seckillNum > 0))) {
                out.add(g);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- home

    static Object homeInfo(Req r) {
        User u = Store.user(r);
        JsonObject h = Store.withUrls(Store.home, r).getAsJsonObject();
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> e : h.entrySet()) {
            d.put(e.getKey(), e.getValue());
        }
        d.put("recommend", beans(listed("index_hot"), u, r));
        d.put("roll_goods_arr", m("on_off", "1", "title", Store.setting("roll_title"),
                "roll_goods", beans(listed("index_roll"), u, r)));
        List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>();
        for (Notice n : Store.notices) {
            if (articles.size() < 5) {
                articles.add(m("article_id", String.valueOf(n.id), "article_title", n.title));
            }
        }
        d.put("article", articles);
        d.put("sign", Store.day(Store.now()).equals(u.lastSign) ? "1" : "0");
        d.put("sign_last_time", Store.setting("sign_delay_seconds"));
        d.put("member_point", String.valueOf(u.points));
        d.put("saleman_on_off", Store.setting("saleman_on_off"));
        d.put("saleman", Store.salesmen);
        d.put("blank_note_on_off", Store.setting("blank_note_on_off"));
        d.put("site_phone", Store.setting("site_phone"));
        d.put("cart_sum", String.valueOf(cartCount(u)));
        int waitReceive = 0;
        for (Order o : ordersOf(u)) {
            waitReceive += o.state == 30 ? 1 : 0;
        }
        d.put("notrecive", String.valueOf(waitReceive));
        // The home pop-up's button opens the orders waiting to be received.
        d.put("popup", waitReceive > 0 ? "您有" + waitReceive + "个订单待收货，请及时确认收货" : "");
        d.put("discount_on_off", "0");
        d.put("discount", "");
        d.put("index_active1", "");
        d.put("index_active2", "");
        return ok(d);
    }

    static int cartCount(User u) {
        int n = 0;
        for (CartLine c : Store.cart) {
            n += c.userId == u.id ? c.qty : 0;
        }
        return n;
    }

    static Object cartNum(Req r) {
        return ok(m("cart_num", String.valueOf(cartCount(Store.user(r)))));
    }

    // ---------------------------------------------------------------- categories, stores, goods

    static Map<String, Object> classBean(Category c, Req r) {
        List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
        for (Category k : c.children) {
            kids.add(classBean(k, r));
        }
        return m("gc_id", String.valueOf(c.id), "class_name", c.name, "class_image_url", Store.img(c.image, r),
                "class_show_num", String.valueOf(c.showNum), "is_show", false, "child_class2", kids);
    }

    static Object categoryTree(Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Category c : Store.categories) {
            list.add(classBean(c, r));
        }
        return ok(m("data", list));
    }

    /** Goods of a category: a top category covers its children too. */
    static boolean inCategory(Goods g, int gcId) {
        if (g.gcId == gcId) {
            return true;
        }
        Category c = Store.categoryById.get(gcId);
        if (c != null) {
            for (Category k : c.children) {
                if (k.id == g.gcId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sibling categories for the list screens' filter (is_choosen marks the asked one). */
    static List<Map<String, Object>> siblings(int gcId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Category c = Store.categoryById.get(gcId);
        List<Category> group = Store.categories;
        if (c != null) {
            group = c.parent == 0 ? c.children : Store.categoryById.get(c.parent).children;
        }
        for (Category k : group) {
            out.add(m("gc_id", String.valueOf(k.id), "gc_name", k.name, "is_choosen", k.id == gcId));
        }
        return out;
    }

    static Object categoryGoods(Req r) {
        User u = Store.user(r);
        int gc = Store.toInt(r.p("gc_id"), 0);
        List<Goods> found = filter(r);
        if (gc == 0) {
            List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
            for (Category c : Store.categories) {
                cats.add(m("gc_id", String.valueOf(c.id), "gc_name", c.name));
            }
            return ok(m("category", cats, "goods", beans(Store.page(found, r), u, r)));
        }
        Category c = Store.categoryById.get(gc);
        if (c == null) {
            throw new Fail("分类不存在");
        }
        Category first = c.parent == 0 ? c : Store.categoryById.get(c.parent);
        List<Map<String, Object>> two = new ArrayList<Map<String, Object>>();
        for (Category k : first.children) {
            two.add(m("gc_id", String.valueOf(k.id), "gc_name", k.name, "is_choosen", k.id == gc));
        }
        return ok(m("category", m("first_class", m("gc_id", String.valueOf(first.id), "gc_name", first.name,
                "is_choosen", first.id == gc), "two_class", two), "goods", beans(Store.page(found, r), u, r)));
    }

    static Shop shop(Req r) {
        Shop s = Store.shops.get(Store.toInt(r.p("store_id"), -1));
        if (s == null) {
            throw new Fail("店铺不存在");
        }
        return s;
    }

    static Object storeView(Req r) {
        User u = Store.user(r);
        Shop s = shop(r);
        int total = 0, fresh = 0, activity = 0;
        for (Goods g : Store.goods.values()) {
            if (g.storeId == s.id && !g.hidden) {
                total++;
                fresh += g.lists.contains("new") ? 1 : 0;
                activity += g.lists.contains("activity") ? 1 : 0;
            }
        }
        return ok(m("store_id", String.valueOf(s.id), "store_name", s.name, "store_icon_url", Store.img(s.logo, r),
                "store_description", s.desc, "store_bgimage_url", Store.img(s.bg, r),
                "store_full_picture_url", Store.img(s.full, r), "store_banner_url", Store.img(s.banner, r),
                "store_banner2_url", Store.img(s.banner2, r), "store_certificated", s.cert,
                "notread", String.valueOf(AccountApi.unread(u, s.id)), "total", String.valueOf(total),
                "is_new", String.valueOf(fresh), "is_activity", String.valueOf(activity)));
    }

    static Object storeCategories(Req r) {
        Store.user(r);
        Shop s = shop(r);
        Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (Goods g : Store.goods.values()) {
            if (g.storeId == s.id && !g.hidden) {
                Integer had = counts.get(g.gcId);
                counts.put(g.gcId, had == null ? 1 : had + 1);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            list.add(m("gc_id", String.valueOf(e.getKey()), "gc_name", Store.categoryById.get(e.getKey()).name,
                    "store_id", String.valueOf(s.id), "count", String.valueOf(e.getValue())));
        }
        return ok(m("classify", list));
    }

    /** The catalogue filtered and sorted by the goods-list parameters. */
    static List<Goods> filter(Req r) {
        int gc = Store.toInt(r.p("gc_id"), 0);
        int store = Store.toInt(r.p("store_id"), 0);
        String kw = r.p("keyword").toLowerCase();
        String type = r.p("type");
        List<Goods> out = new ArrayList<Goods>();
        for (Goods g : Store.goods.values()) {
            if (g.hidden || (gc > 0 && !inCategory(g, gc)) || (store > 0 && g.storeId != store)
                    || (!kw.isEmpty() && !(g.name + g.brand + g.wineType).toLowerCase().contains(kw))
                    || ("1".equals(r.p("is_new")) && !g.lists.contains("new"))
                    || ("1".equals(r.p("is_activity")) && !g.lists.contains("activity"))
                    || ("1".equals(r.p("is_recommend")) && !g.lists.contains("recommend"))
                    || (!type.isEmpty() && !listed(type).contains(g))) {
                continue;
            }
            out.add(g);
        }
        String field = r.p("order_field");
        final boolean desc = "2".equals(r.p("order_type"));
        Comparator<Goods> cmp = null;
        if (field.contains("price")) {
            cmp = (a, b) -> price(a).compareTo(price(b));
        } else if (field.contains("salenum")) {
            cmp = (a, b) -> Integer.compare(a.salenum, b.salenum);
        }
        if (cmp != null) {
            Collections.sort(out, desc ? cmp.reversed() : cmp);
        }
        return out;
    }

    static Object goodsList(Req r) {
        User u = Store.user(r);
        int gc = Store.toInt(r.p("gc_id"), 0);
        return ok(m("goods", beans(Store.page(filter(r), r), u, r), "category", siblings(gc)));
    }

    static Object goodsDetail(Req r) {
        User u = Store.user(r);
        Goods g = null;
        String serial = r.p("market_goods_serial");
        if (!serial.isEmpty() && !"null".equals(serial)) {
            for (Goods x : Store.goods.values()) {
                if (serial.equals(x.barcode)) {
                    g = x;
                }
            }
        }
        if (g == null) {
            g = Store.goods.get(Store.toInt(r.p("goods_id"), -1));
        }
        if (g == null) {
            throw new Fail("商品不存在");
        }
        Map<String, Object> bean = goodsBean(g, u, r);
        List<String> images = new ArrayList<String>();
        for (String i : g.images) {
            images.add(Store.img(i, r));
        }
        bean.put("goods_images_arr", images);
        List<Map<String, Object>> free = new ArrayList<Map<String, Object>>();
        for (int id : g.freeGoods) {
            Goods f = Store.goods(id);
            free.add(m("goods_id", String.valueOf(f.id), "goods_name", f.name, "goods_price", money(price(f)),
                    "goods_image", Store.img(f.images.get(0), r)));
        }
        bean.put("free_goods", m("tips", g.freeTips, "goods_list", free));
        return ok(m("goods", bean));
    }

    // ---------------------------------------------------------------- favourites (fav_id = goods_id)

    static Object favoritesList(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = Store.favorites.size() - 1; i >= 0; i--) {
            int[] f = Store.favorites.get(i);
            if (f[0] == u.id) {
                Map<String, Object> b = goodsBean(Store.goods(f[1]), u, r);
                b.put("fav_id", String.valueOf(f[1]));
                list.add(b);
            }
        }
        return ok(m("favorites_list", list));
    }

    static Object favoritesAdd(Req r) {
        User u = Store.user(r);
        Goods g = Store.goods(Store.toInt(r.p("goods_id"), -1));
        if (isFav(u, g.id)) {
            throw new Fail("您已经收藏过该商品");
        }
        Store.favorites.add(new int[] {u.id, g.id});
        return ok("1");
    }

    static Object favoritesDel(Req r) {
        User u = Store.user(r);
        int id = Store.toInt(r.p("fav_id"), -1);
        for (Iterator<int[]> it = Store.favorites.iterator(); it.hasNext(); ) {
            int[] f = it.next();
            if (f[0] == u.id && f[1] == id) {
                it.remove();
                return ok("1");
            }
        }
        throw new Fail("没有这条收藏");
    }

    // ---------------------------------------------------------------- cart

    /** Refuses a quantity over stock, over the per-user limit, or below the goods' point threshold. */
    static void checkQuantity(User u, Goods g, int qty) {
        if (qty < 1) {
            throw new Fail("购买数量有误");
        }
        if (qty > g.stock) {
            throw new Fail(g.name + "库存不足");
        }
        if (onSale(g) && qty > g.seckillNum - g.seckillSold) {
            throw new Fail(g.name + "秒杀库存不足");
        }
        int limit = Store.toInt(g.uperLimit, -1);
        if (limit == -2 || (limit >= 0 && qty > limit)) {
            throw new Fail(g.name + "限购" + Math.max(0, limit) + "件");
        }
        int pl = Store.toInt(g.pointLimit, 0);
        if (pl > u.points) {
            throw new Fail(g.name + "需要至少" + pl + "积分");
        }
    }

    static CartLine line(User u, int cartId) {
        for (CartLine c : Store.cart) {
            if (c.id == cartId && c.userId == u.id) {
                return c;
            }
        }
        throw new Fail("购物车中没有这件商品");
    }

    static Object cartAdd(Req r) {
        User u = Store.user(r);
        Goods g = Store.goods(Store.toInt(r.p("goods_id"), -1));
        int qty = Store.toInt(r.p("buy_count"), 1);
        CartLine found = null;
        for (CartLine c : Store.cart) {
            if (c.userId == u.id && c.goodsId == g.id) {
                found = c;
            }
        }
        checkQuantity(u, g, qty + (found == null ? 0 : found.qty));
        if (found == null) {
            found = new CartLine();
            found.id = Store.newId();
            found.userId = u.id;
            found.goodsId = g.id;
            Store.cart.add(found);
        }
        found.qty += qty;
        return ok("1");
    }

    static Object cartList(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        BigDecimal sum = BigDecimal.ZERO;
        int num = 0;
        for (CartLine c : Store.cart) {
            if (c.userId != u.id) {
                continue;
            }
            Goods g = Store.goods(c.goodsId);
            Shop s = Store.shops.get(g.storeId);
            BigDecimal lineSum = price(g).multiply(new BigDecimal(c.qty));
            sum = sum.add(lineSum);
            num += c.qty;
            list.add(m("cart_id", String.valueOf(c.id), "goods_id", String.valueOf(g.id), "bl_id", "0",
                    "buyer_id", String.valueOf(u.id), "goods_name", g.name, "goods_image", Store.img(g.images.get(0), r),
                    "goods_image_url", Store.img(g.images.get(0), r), "goods_price", money(price(g)),
                    "goods_num", String.valueOf(c.qty), "goods_sum", money(lineSum), "goods_standard", g.standard,
                    "goods_unit", g.unit, "unit", g.unit, "store_id", String.valueOf(s.id), "store_name", s.name,
                    "gift_money", String.valueOf(g.giftMoney), "goods_points", String.valueOf(g.points),
                    "sales_info", g.salesInfo, "type", onSale(g) ? "seckill" : "",
                    "seckill_state", seckillState(g), "uper_limit", g.uperLimit, "point_limit", g.pointLimit,
                    "is_selected", false, "buymore", buymore(g)));
        }
        return ok(m("cart_list", list, "sum", money(sum), "total_num", String.valueOf(num)));
    }

    static Object cartEdit(Req r) {
        User u = Store.user(r);
        Map<CartLine, Integer> changes = new LinkedHashMap<CartLine, Integer>();
        for (String item : r.p("cart_ids").split(",")) {
            String[] pair = item.split("\\|");
            if (pair.length != 2) {
                continue;
            }
            CartLine c = line(u, Store.toInt(pair[0], -1));
            int qty = Store.toInt(pair[1], 0);
            checkQuantity(u, Store.goods(c.goodsId), qty);
            changes.put(c, qty);
        }
        for (Map.Entry<CartLine, Integer> e : changes.entrySet()) {
            e.getKey().qty = e.getValue();
        }
        return ok("1");
    }

    static Object cartDelete(Req r) {
        User u = Store.user(r);
        for (String id : r.p("cart_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                Store.cart.remove(line(u, Store.toInt(id, -1)));
            }
        }
        return ok("1");
    }

    // ---------------------------------------------------------------- ordering

    static Map<String, Object> mansong(int storeId) {
        JsonElement rules = Store.home.get("mansong_rule");
        if (rules != null) {
            for (JsonElement e : rules.getAsJsonArray()) {
                if (Store.str(e.getAsJsonObject(), "store_id").equals(String.valueOf(storeId))) {
                    return m("rules", e.getAsJsonObject().getAsJsonArray("rule"));
                }
            }
        }
        return null;
    }

    /**
     * An order (not yet stored, nothing changed) for goods id -> quantity, at current prices, with
     * buy-more prices and each store's highest full-reduction rule applied to the non-flash-sale
     * lines, as the confirm screen computes them.
     */
    static Order newOrder(User u, Map<Integer, Integer> lines, String payName, String address, String message,
            String saleman) {
        Order o = new Order();
        o.id = Store.newId();
        o.userId = u.id;
        o.addTime = Store.now();
        o.stateTime = o.addTime;
        o.sn = Store.day(o.addTime).replace("-", "") + o.id;
        o.paySn = "P" + o.sn;
        o.payName = payName;
        o.address = address;
        o.message = message;
        o.salemanId = saleman;
        o.receiver = u.realName;
        o.phone = u.phone;
        Map<Integer, BigDecimal> perStore = new LinkedHashMap<Integer, BigDecimal>();
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            Goods g = Store.goods(e.getKey());
            OrderLine l = new OrderLine();
            l.goodsId = g.id;
            l.storeId = g.storeId;
            l.qty = e.getValue();
            l.points = g.points;
            l.giftMoney = g.giftMoney;
            l.name = g.name;
            l.image = g.images.get(0);
            l.unit = g.unit;
            l.standard = g.standard;
            l.price = price(g);
            l.seckill = onSale(g);
            o.lines.add(l);
            o.goodsTotal = o.goodsTotal.add(l.total());
            if (!l.seckill) {
                if (g.buymoreLimit > 0 && l.qty >= g.buymoreLimit) {
                    o.otherOff = o.otherOff.add(l.price.subtract(g.buymorePrice).multiply(new BigDecimal(l.qty)));
                }
                BigDecimal had = perStore.get(g.storeId);
                perStore.put(g.storeId, (had == null ? BigDecimal.ZERO : had).add(l.total()));
            }
        }
        for (Map.Entry<Integer, BigDecimal> e : perStore.entrySet()) {
            Map<String, Object> ms = mansong(e.getKey());
            if (ms == null) {
                continue;
            }
            BigDecimal best = BigDecimal.ZERO;
            for (JsonElement rule : (com.google.gson.JsonArray) ms.get("rules")) {
                JsonObject ro = rule.getAsJsonObject();
                if (e.getValue().compareTo(new BigDecimal(Store.str(ro, "price"))) >= 0) {
                    best = best.max(new BigDecimal(Store.str(ro, "discount")));
                }
            }
            o.otherOff = o.otherOff.add(best);
        }
        computeAmount(o);
        return o;
    }

    static void computeAmount(Order o) {
        BigDecimal plain = BigDecimal.ZERO, sale = BigDecimal.ZERO;
        for (OrderLine l : o.lines) {
            if (l.seckill) {
                sale = sale.add(l.total());
            } else {
                plain = plain.add(l.total());
            }
        }
        o.amount = plain.subtract(o.giftOff).subtract(o.otherOff).max(BigDecimal.ZERO).add(sale);
    }

    static BigDecimal plainTotal(Order o, List<Integer> goodsIds) {
        BigDecimal t = BigDecimal.ZERO;
        for (OrderLine l : o.lines) {
            if (!l.seckill && (goodsIds == null || goodsIds.contains(l.goodsId))) {
                t = t.add(l.total());
            }
        }
        return t;
    }

    static boolean isIn(String value, String arrayName, String field) {
        JsonElement arr = "pay_name".equals(arrayName) ? Store.home.get("pay_name") : Store.salesmen;
        for (JsonElement e : arr.getAsJsonArray()) {
            String v = field == null ? e.getAsString() : Store.str(e.getAsJsonObject(), field);
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** member_buy/buy: creates one order from cart lines (ifcart=1) or goods ids (ifcart=0). */
    static Object buy(Req r) {
        User u = Store.user(r);
        String pay = r.p("pay_name");
        if (!isIn(pay, "pay_name", null)) {
            throw new Fail("请选择支付方式");
        }
        if (!"".equals(Store.setting("saleman_on_off")) && !isIn(r.p("saleman_id"), "saleman", "id")) {
            throw new Fail("请选择业务员");
        }
        boolean fromCart = "1".equals(r.p("ifcart"));
        Map<Integer, Integer> lines = new LinkedHashMap<Integer, Integer>();
        List<CartLine> used = new ArrayList<CartLine>();
        for (String item : r.p("cart_id").split(",")) {
            String[] pair = item.split("\\|");
            if (pair.length != 2) {
                continue;
            }
            int id = Store.toInt(pair[0], -1);
            int qty = Store.toInt(pair[1], 0);
            if (fromCart) {
                CartLine c = line(u, id);
                used.add(c);
                id = c.goodsId;
            }
            Integer had = lines.get(id);
            lines.put(id, (had == null ? 0 : had) + qty);
        }
        if (lines.isEmpty()) {
            throw new Fail("请选择要购买的商品");
        }
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            checkQuantity(u, Store.goods(e.getKey()), e.getValue());
        }
        Order o = newOrder(u, lines, pay, r.p("address"), r.p("message"), r.p("saleman_id"));
        List<Gift> chosen = new ArrayList<Gift>();
        for (String gid : r.p("gift_id").split(",")) {
            if (gid.trim().isEmpty()) {
                continue;
            }
            Gift g = null;
            for (Gift x : Store.gifts) {
                if (String.valueOf(x.id).equals(gid.trim()) && x.userId == u.id) {
                    g = x;
                }
            }
            if (g == null || Store.giftStatus(g) != 0) {
                throw new Fail("红包不可用");
            }
            if (plainTotal(o, g.goodsIds).compareTo(new BigDecimal(g.limit)) < 0) {
                throw new Fail("未达到红包使用条件");
            }
            chosen.add(g);
            o.giftOff = o.giftOff.add(new BigDecimal(g.money));
            o.giftIds.add(g.id);
        }
        computeAmount(o);
        if ("blank_note".equals(pay)) {
            BigDecimal owed = o.amount;
            for (Order x : ordersOf(u)) {
                if ("blank_note".equals(x.payName) && x.state != 0 && x.state != 50) {
                    owed = owed.add(x.amount);
                }
            }
            if (owed.compareTo(new BigDecimal(Store.setting("blank_note_limit"))) > 0) {
                throw new Fail("白条额度不足");
            }
        }
        boolean payNow = "online".equals(pay) && o.amount.signum() > 0;
        o.state = payNow ? 10 : 20;
        o.paid = "online".equals(pay) && !payNow;
        for (OrderLine l : o.lines) {
            Goods g = Store.goods(l.goodsId);
            g.stock -= l.qty;
            g.salenum += l.qty;
            if (l.seckill) {
                g.seckillSold += l.qty;
            }
        }
        for (Gift g : chosen) {
            g.status = 1;
        }
        Store.cart.removeAll(used);
        u.payType = pay;
        Store.orders.add(o);
        Map<String, Object> out = ok("1");
        if (payNow) {
            out.put("pay_sn", o.paySn);
            out.put("goods_title", "商城订单");
            out.put("goods_detail", payBody(o));
            out.put("order_amount", money(o.amount));
        }
        return out;
    }

    static String payBody(Order o) {
        StringBuilder b = new StringBuilder();
        for (OrderLine l : o.lines) {
            b.append(b.length() > 0 ? "，" : "").append(l.name).append("×").append(l.qty);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- orders

    /**
     * The user's orders, not deleted. Shipping is the stores' work, outside the app: an order waiting
     * to be sent (20) counts as sent (30) ship_after_minutes after it was placed (0 = never).
     */
    static List<Order> ordersOf(User u) {
        int minutes = Store.toInt(Store.setting("ship_after_minutes"), 0);
        List<Order> list = new ArrayList<Order>();
        for (Order o : Store.orders) {
            if (o.userId == u.id && !o.deleted) {
                if (o.state == 20 && minutes > 0 && o.stateTime + minutes * 60L <= Store.now()) {
                    o.state = 30;
                    o.stateTime = Store.now();
                }
                list.add(o);
            }
        }
        Collections.sort(list, (a, b) -> a.addTime != b.addTime ? Long.compare(b.addTime, a.addTime)
                : Integer.compare(b.id, a.id));
        return list;
    }

    static Order order(User u, Req r) {
        for (Order o : ordersOf(u)) {
            if (String.valueOf(o.id).equals(r.p("order_id"))) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    static String stateLabel(Order o) {
        switch (o.state) {
            case 10: return "待付款";
            case 20: return "待发货";
            case 30: return "待收货";
            case 40: return "已完成";
            case 50: return "已退款";
            default: return "已取消";
        }
    }

    static String discount(Order o) {
        BigDecimal d = o.giftOff.add(o.otherOff);
        return d.signum() == 0 ? "0" : money(d);
    }

    static int earned(Order o, boolean points) {
        int n = 0;
        for (OrderLine l : o.lines) {
            n += (points ? l.points : l.giftMoney) * l.qty;
        }
        return n;
    }

    static List<Map<String, Object>> lineBeans(Order o, Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (OrderLine l : o.lines) {
            list.add(m("goods_id", String.valueOf(l.goodsId), "goods_name", l.name, "goods_price", money(l.price),
                    "goods_num", String.valueOf(l.qty), "goods_total_price", money(l.total()),
                    "goods_image_url", Store.img(l.image, r), "goods_unit", l.unit, "goods_standard", l.standard,
                    "store_id", String.valueOf(l.storeId)));
        }
        return list;
    }

    static int totalQty(Order o) {
        int n = 0;
        for (OrderLine l : o.lines) {
            n += l.qty;
        }
        return n;
    }

    static Object orderList(Req r) {
        User u = Store.user(r);
        int state = Store.toInt(r.p("state"), -1);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Order o : ordersOf(u)) {
            if (o.state == state || (state == 50 && o.state == 0)) {
                all.add(m("order_id", String.valueOf(o.id), "order_sn", o.sn, "pay_sn", o.paySn,
                        "pay_title", "商城订单", "pay_body", payBody(o), "order_state", stateLabel(o),
                        "voucher_price", discount(o), "order_amount", money(o.amount),
                        "goods_total_num", String.valueOf(totalQty(o)), "add_time", Store.time(o.addTime),
                        "goods", lineBeans(o, r)));
            }
        }
        return ok(m("orderlist", Store.page(all, r)));
    }

    static Object orderDetail(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        String reason = o.state == 0 ? o.cancelReason : o.state == 50 ? o.refundMsg : "";
        return ok(m("order_info", m("order_id", String.valueOf(o.id), "order_sn", o.sn, "pay_sn", o.paySn,
                "order_state", stateLabel(o), "message", o.message, "goods_total_num", String.valueOf(totalQty(o)),
                "goods_total_points", String.valueOf(earned(o, true)),
                "goods_total_voucher", String.valueOf(earned(o, false)), "voucher_price", discount(o),
                "order_amount", money(o.amount), "total_voucher_price", discount(o), "pay_body", payBody(o),
                "pay_title", "商城订单", "add_time", Store.time(o.addTime), "reciver_name", o.receiver,
                "phone", o.phone, "address", o.address, "is_show", "1", "reason_detail", reason,
                "payment_code", o.payName, "cancel_reason", o.cancelReason, "goods_data", lineBeans(o, r))));
    }

    /** 30 -> 40; the order's points and red-packet money are credited. */
    static Object orderReceive(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        if (o.state != 30) {
            throw new Fail("该订单不能确认收货");
        }
        o.state = 40;
        o.stateTime = Store.now();
        int pts = earned(o, true);
        if (pts > 0) {
            Store.addPoints(u, pts, "订单完成 " + o.sn);
        }
        int gm = earned(o, false);
        if (gm > 0) {
            Store.addGift(u.id, gm, 0, "订单返利红包", "订单" + o.sn + "返利", 90, null);
        }
        return ok("1");
    }

    static Object orderDelete(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        if (o.state != 40 && o.state != 50 && o.state != 0) {
            throw new Fail("该订单不能删除");
        }
        o.deleted = true;
        return ok("1");
    }

    static void putBack(Order o) {
        for (OrderLine l : o.lines) {
            Goods g = Store.goods(l.goodsId);
            g.stock += l.qty;
            g.salenum = Math.max(0, g.salenum - l.qty);
            if (l.seckill) {
                g.seckillSold = Math.max(0, g.seckillSold - l.qty);
            }
        }
    }

    /** 10, or 20 when not paid online -> cancelled (0, listed with refunds); stock and red packets return. */
    static Object orderCancel(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        if (!(o.state == 10 || (o.state == 20 && !o.paid))) {
            throw new Fail("该订单不能取消");
        }
        o.state = 0;
        o.stateTime = Store.now();
        o.cancelReason = r.p("reason_id") + (r.p("msg").isEmpty() ? "" : "：" + r.p("msg"));
        putBack(o);
        for (Gift g : Store.gifts) {
            if (o.giftIds.contains(g.id)) {
                g.status = 0;
            }
        }
        return ok("1");
    }

    /** A paid online order waiting to be sent (20) -> refund (50); stock returns. */
    static Object orderRefund(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        if (o.state != 20 || !o.paid) {
            throw new Fail("该订单不能退款");
        }
        o.state = 50;
        o.stateTime = Store.now();
        o.refundMsg = r.p("msg");
        putBack(o);
        return ok("1");
    }

    static Object complain(Req r) {
        User u = Store.user(r);
        Order o = order(u, r);
        if (r.p("content").isEmpty()) {
            throw new Fail("请填写投诉内容");
        }
        Store.complaints.add(m("user_id", u.id, "order_id", o.id, "goods_id", r.p("goods_id"),
                "subject", r.p("input_complain_subject"), "content", r.p("content"), "time", Store.time(Store.now())));
        return ok("1");
    }

    // ---------------------------------------------------------------- white bill

    /** Credit orders placed in one month ("YYYY-MM"), due on the 10th of the next month. */
    static List<Order> billOrders(User u, String month) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : ordersOf(u)) {
            if ("blank_note".equals(o.payName) && o.state != 0 && o.state != 50
                    && Store.month(o.addTime).equals(month)) {
                list.add(o);
            }
        }
        return list;
    }

    static BigDecimal sum(List<Order> list) {
        BigDecimal t = BigDecimal.ZERO;
        for (Order o : list) {
            t = t.add(o.amount);
        }
        return t;
    }

    static String shiftMonth(String month, int by) {
        String[] p = month.split("-");
        int y = Integer.parseInt(p[0]);
        int mo = Integer.parseInt(p[1]) - 1 + by;
        y += Math.floorDiv(mo, 12);
        mo = Math.floorMod(mo, 12);
        return String.format("%04d-%02d", y, mo + 1);
    }

    static Object blankNoteIndex(Req r) {
        User u = Store.user(r);
        String now = Store.month(Store.now());
        BigDecimal due = sum(billOrders(u, shiftMonth(now, -1)));
        BigDecimal next = sum(billOrders(u, now));
        return ok(m("title_month", Integer.parseInt(now.substring(5)) + "月应还",
                "this_month_need_pay", due.signum() == 0 ? "0" : money(due), "next_month_need_pay", money(next),
                "month_str", now));
    }

    static Object blankNoteList(Req r) {
        User u = Store.user(r);
        String month = r.p("month");
        if (!month.matches("\\d{4}-\\d{1,2}")) {
            throw new Fail("月份格式有误");
        }
        month = shiftMonth(month, 0);
        List<Order> list = billOrders(u, month);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Order o : list) {
            List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
            for (OrderLine l : o.lines) {
                Map<String, Object> b = goodsBean(Store.goods(l.goodsId), u, r);
                b.put("goods_price", money(l.price));
                b.put("num", String.valueOf(l.qty));
                b.put("order_num", String.valueOf(l.qty));
                goodsList.add(b);
            }
            Shop s = Store.shops.get(o.lines.get(0).storeId);
            items.add(m("order_id", String.valueOf(o.id), "order_sn", o.sn, "order_amount", money(o.amount),
                    "add_time", Store.time(o.addTime), "store_logo", Store.img(s.logo, r),
                    "order_state", stateLabel(o), "pay_desc", "未还款", "goods", goodsList));
        }
        BigDecimal total = sum(list);
        return ok(m("blank_note_money_limit", Store.setting("blank_note_limit"), "total_pay", "0.00",
                "total_order_amount", money(total), "total_need_pay", money(total),
                "need_pay_date", shiftMonth(month, 1) + "-10", "order_list", items));
    }
}
