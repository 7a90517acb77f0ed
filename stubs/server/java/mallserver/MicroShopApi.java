// The mall server stand-in's micro-shop API (served under /wechat/index.php/Api/...): a user's own
// shop, the goods it sells and the orders its customers place outside the app.
package mallserver;

import mallserver.MallServer.Fail;
import mallserver.MallServer.Req;
import mallserver.Store.Goods;
import mallserver.Store.User;
import mallserver.Store.WGoods;
import mallserver.Store.WLine;
import mallserver.Store.WOrder;
import mallserver.Store.WShop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static mallserver.MallServer.ok;
import static mallserver.Store.m;
import static mallserver.Store.money;

/**
 * Shop order states: 1 未付款 (unpaid), 2 已受理 (to send), 4 会员确认收货 (sent, waiting to be closed),
 * 5 已完成, 6 取消, 7 退款中 (refund asked), 8 已退款.
 */
class MicroShopApi {

    static Object call(String api, Req r) {
        switch (api.replaceAll("/+$", "")) {
            case "Myshop": return dashboard(r);
            case "goods/goods_list": return goodsList(r);
            case "Order/order_today": return orders(r, true);
            case "Order/order_list": return orders(r, false);
            case "Order/order_detail": return detail(r);
            case "Order/order_delivery": return move(r, new int[] {2}, 4);
            case "Order/order_cancel": return move(r, new int[] {1, 2}, 6);
            case "Order/order_refund_confirm": return move(r, new int[] {7}, 8);
            case "Order/order_complete": return move(r, new int[] {4}, 5);
            default: throw new Fail("不支持的请求：" + api);
        }
    }

    /** Opens (approves) a user's micro-shop, selling every listed goods of the mall at its price. */
    static void open(User u) {
        u.wxStatus = "1";
        if (!Store.wshops.containsKey(u.id)) {
            WShop s = new WShop();
            s.userId = u.id;
            for (Goods g : Store.goods.values()) {
                if (!g.hidden) {
                    WGoods wg = new WGoods();
                    wg.goodsId = g.id;
                    wg.shopPrice = g.price;
                    s.goods.add(wg);
                }
            }
            Store.wshops.put(u.id, s);
        }
    }

    static WShop shop(Req r) {
        User u = Store.user(r);
        WShop s = Store.wshops.get(u.id);
        if (!"1".equals(u.wxStatus) || s == null) {
            throw new Fail("微店尚未开通");
        }
        return s;
    }

    static WGoods shopGoods(WShop s, int goodsId) {
        for (WGoods g : s.goods) {
            if (g.goodsId == goodsId) {
                return g;
            }
        }
        throw new Fail("微店没有这件商品");
    }

    static BigDecimal total(WOrder o) {
        BigDecimal t = BigDecimal.ZERO;
        for (WLine l : o.lines) {
            t = t.add(l.price.multiply(new BigDecimal(l.qty)));
        }
        return t.subtract(o.discount).max(BigDecimal.ZERO);
    }

    static boolean today(WOrder o) {
        return Store.day(o.addTime).equals(Store.day(Store.now()));
    }

    static int count(WShop s, int status) {
        int n = 0;
        for (WOrder o : s.orders) {
            n += o.status == status ? 1 : 0;
        }
        return n;
    }

    static Object dashboard(Req r) {
        WShop s = shop(r);
        int todayCount = 0;
        BigDecimal all = BigDecimal.ZERO, month = BigDecimal.ZERO;
        Set<String> users = new HashSet<String>(), monthUsers = new HashSet<String>();
        Set<String> oldUsers = new HashSet<String>();
        String thisMonth = Store.month(Store.now());
        Set<Integer> soldGoods = new HashSet<Integer>();
        for (WOrder o : s.orders) {
            todayCount += today(o) ? 1 : 0;
            users.add(o.tel);
            boolean inMonth = Store.month(o.addTime).equals(thisMonth);
            if (!inMonth) {
                oldUsers.add(o.tel);
            }
            if (o.status == 2 || o.status == 4 || o.status == 5) {
                all = all.add(total(o));
                if (inMonth) {
                    month = month.add(total(o));
                    for (WLine l : o.lines) {
                        soldGoods.add(l.goodsId);
                    }
                }
            }
        }
        for (WOrder o : s.orders) {
            if (Store.month(o.addTime).equals(thisMonth) && !oldUsers.contains(o.tel)) {
                monthUsers.add(o.tel);
            }
        }
        return ok(m("pay_orders", String.valueOf(count(s, 1)), "delivery_orders", String.valueOf(count(s, 2)),
                "complete_orders", String.valueOf(count(s, 4)), "cancel_orders", String.valueOf(count(s, 6)),
                "refund_orders", String.valueOf(count(s, 7)), "today_orders", String.valueOf(todayCount),
                "goods", String.valueOf(s.goods.size()), "total_users", String.valueOf(users.size()),
                "month_users", String.valueOf(monthUsers.size()), "total_money", money(all),
                "month_money", money(month)));
    }

    static Object goodsList(Req r) {
        WShop s = shop(r);
        List<WGoods> list = new ArrayList<WGoods>(s.goods);
        String field = r.p("order_field");
        Comparator<WGoods> cmp = null;
        if ("price".equals(field)) {
            cmp = (a, b) -> a.shopPrice.compareTo(b.shopPrice);
        } else if ("salenum".equals(field)) {
            cmp = (a, b) -> Integer.compare(a.saleCount, b.saleCount);
        }
        if (cmp != null) {
            Collections.sort(list, "2".equals(r.p("order_type")) ? cmp.reversed() : cmp);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (WGoods wg : Store.page(list, r)) {
            Goods g = Store.goods(wg.goodsId);
            out.add(m("goodsId", String.valueOf(g.id), "goodsName", g.name,
                    "goodsThums", Store.img(g.images.get(0), r), "shopId", String.valueOf(s.userId),
                    "marketPrice", money(g.marketPrice), "shopPrice", money(wg.shopPrice),
                    "getsale", money(wg.shopPrice.subtract(g.price)), "goodsStock", String.valueOf(g.stock),
                    "saleCount", String.valueOf(wg.saleCount), "sale_info", wg.saleInfo, "mysale", wg.mysale));
        }
        return ok(m("goods_list", out));
    }

    static String label(int status) {
        switch (status) {
            case 1: return "未付款";
            case 2: return "已受理";
            case 4: return "会员确认收货";
            case 5: return "已完成";
            case 6: return "取消";
            case 7: return "退款中";
            default: return "已退款";
        }
    }

    static List<Map<String, Object>> lines(WShop s, WOrder o, Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (WLine l : o.lines) {
            Goods g = Store.goods(l.goodsId);
            WGoods wg = shopGoods(s, l.goodsId);
            list.add(m("goodsThums", Store.img(g.images.get(0), r), "goodsName", g.name,
                    "goodsNums", String.valueOf(l.qty), "shopPrice", money(l.price),
                    "goodsSum", money(l.price.multiply(new BigDecimal(l.qty))), "sale_info", wg.saleInfo,
                    "mysale", wg.mysale));
        }
        return list;
    }

    /** Today's orders (status shown as text) or the orders in one status (orderStatus), newest first. */
    static Object orders(Req r, boolean todayOnly) {
        WShop s = shop(r);
        int status = Store.toInt(r.p("orderStatus"), -1);
        List<WOrder> found = new ArrayList<WOrder>();
        for (WOrder o : s.orders) {
            if (todayOnly ? today(o) : o.status == status) {
                found.add(o);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(b.addTime, a.addTime));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (WOrder o : Store.page(found, r)) {
            int nums = 0;
            for (WLine l : o.lines) {
                nums += l.qty;
            }
            out.add(m("orderId", String.valueOf(o.id), "userName", o.userName, "userTel", o.tel,
                    "totalMoney", money(total(o)), "orderStatus", label(o.status), "shopId", String.valueOf(s.userId),
                    "userAddress", o.address, "totalNums", String.valueOf(nums), "good", lines(s, o, r)));
        }
        return ok(m("order_list", out));
    }

    static WOrder order(WShop s, Req r) {
        for (WOrder o : s.orders) {
            if (String.valueOf(o.id).equals(r.p("orderId"))) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    static Object detail(Req r) {
        WShop s = shop(r);
        WOrder o = order(s, r);
        return ok(m("userName", o.userName, "userTel", o.tel, "userAddress", o.address,
                "totalMoney", money(total(o)), "discountMoney", money(o.discount), "orderStatus", label(o.status),
                "goods", lines(s, o, r)));
    }

    static Object move(Req r, int[] from, int to) {
        WShop s = shop(r);
        WOrder o = order(s, r);
        for (int f : from) {
            if (o.status == f) {
                o.status = to;
                if (to == 5) {
                    for (WLine l : o.lines) {
                        shopGoods(s, l.goodsId).saleCount += l.qty;
                    }
                }
                return ok("1");
            }
        }
        throw new Fail("订单当前状态为" + label(o.status) + "，不能进行此操作");
    }
}
