// The mall server stand-in's account side: login and registration, profile, points, red packets,
// lottery, store chat, notices, find-goods requests and the micro-shop application.
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import mallserver.MallServer.Fail;
import mallserver.MallServer.Req;
import mallserver.MallServer.Upload;
import mallserver.Store.ChatMsg;
import mallserver.Store.Draw;
import mallserver.Store.Gift;
import mallserver.Store.Notice;
import mallserver.Store.Order;
import mallserver.Store.OrderLine;
import mallserver.Store.PointLog;
import mallserver.Store.Session;
import mallserver.Store.Shop;
import mallserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static mallserver.MallServer.ok;
import static mallserver.Store.m;

class AccountApi {

    // ---------------------------------------------------------------- index

    static Object serverAddress(Req r) {
        return ok(r.url("/mobile/"));
    }

    /** The newest seeded release; has_update when its version is above the one the app sends. */
    static Object appVersion(Req r) {
        JsonObject rel = Store.release.get(Store.release.size() - 1).getAsJsonObject();
        String newest = Store.str(rel, "version");
        boolean newer = compareVersions(newest, r.p("version")) > 0;
        return ok(m("new_version", newest, "feature_description", Store.str(rel, "features"),
                "has_update", newer ? "1" : "0", "size", Store.str(rel, "size"),
                "download_url", r.url(Store.str(rel, "download_path")),
                "force_update", newer ? Store.str(rel, "force_update") : "0"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Store.toInt(x[i].replaceAll("\\D", ""), 0) : 0;
            int q = i < y.length ? Store.toInt(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- login

    static Object login(Req r) {
        User u = Store.userByPhone(r.p("username"));
        if (u == null || !u.password.equals(r.p("password"))) {
            throw new Fail("用户名或密码错误");
        }
        Map<String, Object> bean = userBean(u, r);
        if (!u.active) {
            bean.put("state", "unactive");
            return ok(bean);
        }
        Session s = new Session();
        s.key = Long.toHexString(Store.random.nextLong()) + Long.toHexString(Store.random.nextLong());
        s.userId = u.id;
        s.expires = Store.now() + 30L * 86400;
        Store.sessions.put(s.key, s);
        bean.put("key", s.key);
        bean.put("expired_time", String.valueOf(s.expires));
        return ok(bean);
    }

    static Map<String, Object> userBean(User u, Req r) {
        boolean shop = "1".equals(u.wxStatus);
        return m("key", "", "expired_time", "", "user_id", String.valueOf(u.id), "display_name", u.displayName,
                "state", u.active ? "active" : "unactive", "province", u.province, "city", u.city,
                "area", u.area, "detail_address", u.address, "picture_url", r.url(u.avatar),
                "picture_thumb_url", r.url(u.avatarThumb), "points", String.valueOf(u.points),
                "award_point", Store.setting("award_point"), "weichat_url", shop ? r.url("/wechat/") : "",
                "weichat_name", shop ? u.wxName : "", "askfor", u.wxStatus, "pay_type", u.payType,
                "server_url", r.url("/mobile/"), "remote_url", "", "remote_thumb_url", "");
    }

    static Object activate(Req r) {
        User u = Store.userByPhone(r.p("mobile"));
        if (u == null) {
            throw new Fail("该手机号尚未注册");
        }
        if (!Store.inviteCodes.contains(r.p("invite_code"))) {
            throw new Fail("邀请码无效");
        }
        u.invite = r.p("invite_code");
        u.active = true;
        return ok("1");
    }

    static Object memberType(Req r) {
        return ok(m("arealist", Store.businessAreas));
    }

    static Object uploadFile(Req r) {
        Upload f = r.file();
        if (f == null) {
            throw new Fail("没有收到图片");
        }
        return ok(m("result", m("remote_url", r.url(Store.saveUpload(f, "licence")))));
    }

    /**
     * Registration. With a valid invite code the account is active at once ("verified" 1); without
     * one it is kept for review ("verified" 0) and logs in as "unactive" until an invite code is bound.
     */
    static Object register(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        if (Store.userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        String pwd = r.p("password");
        if (pwd.length() < 6 || pwd.length() > 18) {
            throw new Fail("密码长度应为6-18位");
        }
        if (!pwd.equals(r.p("password_confirm"))) {
            throw new Fail("两次输入的密码不一致");
        }
        if (r.p("username").isEmpty()) {
            throw new Fail("请填写真实姓名");
        }
        String invite = r.p("invite_code");
        if (!invite.isEmpty() && !Store.inviteCodes.contains(invite)) {
            throw new Fail("邀请码无效");
        }
        User u = new User();
        u.id = Store.newId();
        u.phone = phone;
        u.password = pwd;
        u.realName = r.p("username");
        u.displayName = u.realName;
        u.storeName = r.p("store_name");
        u.storeType = r.p("store_type");
        u.businessCode = r.p("business_code");
        u.licenceUrl = r.p("business_img");
        String[] region = region(r.p("prov_code"), r.p("city_code"), r.p("area_code"));
        u.province = region[0];
        u.city = region[1];
        u.area = region[2];
        u.address = r.p("address_detail");
        u.gps = r.p("address_code");
        u.invite = invite;
        u.active = !invite.isEmpty();
        u.payType = Store.setting("default_pay_type");
        Store.users.put(u.id, u);
        return ok(m("verified", u.active ? "1" : "0"));
    }

    /** Region fields may come as ids of the shipped region data or as names; ids become names. */
    static String[] region(String prov, String city, String area) {
        String[] out = {prov.replace("省", ""), city, area};
        for (JsonElement pe : Store.regions) {
            JsonObject p = pe.getAsJsonObject();
            if (Store.str(p, "id").equals(prov)) {
                out[0] = Store.str(p, "name").replace("省", "");
            }
            for (JsonElement ce : p.getAsJsonArray("cities")) {
                JsonObject c = ce.getAsJsonObject();
                if (Store.str(c, "id").equals(city)) {
                    out[1] = Store.str(c, "name");
                }
                for (JsonElement ae : c.getAsJsonArray("areas")) {
                    JsonObject a = ae.getAsJsonObject();
                    if (Store.str(a, "id").equals(area)) {
                        out[2] = Store.str(a, "name");
                    }
                }
            }
        }
        return out;
    }

    /** No SMS gateway: the code is printed to stdout (and kept for Store.smsCode). */
    static Object sendSms(Req r) {
        String phone = r.p("mobile");
        if (Store.userByPhone(phone) == null) {
            throw new Fail("该手机号尚未注册");
        }
        String code = String.format("%06d", Store.random.nextInt(1000000));
        Store.smsCodes.put(phone, new String[] {code, String.valueOf(Store.now() + 600)});
        System.out.println("[mall] SMS code for " + phone + ": " + code);
        return ok("1");
    }

    static void checkCode(String phone, String code) {
        String[] c = Store.smsCodes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < Store.now()) {
            throw new Fail("验证码错误或已过期");
        }
    }

    static Object checkSms(Req r) {
        checkCode(r.p("mobile"), r.p("sms"));
        return ok("1");
    }

    static Object resetPassword(Req r) {
        String phone = r.p("telephony_num");
        checkCode(phone, r.p("sms"));
        String pwd = r.p("new_password");
        if (pwd.length() < 6 || pwd.length() > 18) {
            throw new Fail("密码长度应为6-18位");
        }
        User u = Store.userByPhone(phone);
        if (u == null) {
            throw new Fail("该手机号尚未注册");
        }
        u.password = pwd;
        Store.smsCodes.remove(phone);
        endSessions(u);
        return ok("1");
    }

    static void endSessions(User u) {
        for (Iterator<Session> it = Store.sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == u.id) {
                it.remove();
            }
        }
    }

    static Object registerDevice(Req r) {
        Store.user(r).deviceId = r.p("device_id");
        return ok("1");
    }

    static Object logout(Req r) {
        User u = Store.user(r);
        u.deviceId = "";
        Store.sessions.remove(r.p("key"));
        return ok("1");
    }

    // ---------------------------------------------------------------- profile

    static Object updateProfile(Req r) {
        User u = Store.user(r);
        String name = r.p("display_name");
        if (!name.isEmpty()) {
            u.displayName = name;
        }
        Map<String, Object> result = m("remote_url", r.url(u.avatar), "remote_thumb_url", r.url(u.avatarThumb));
        Upload f = r.file();
        if (f != null) {
            u.avatar = Store.saveUpload(f, "avatar");
            u.avatarThumb = Store.saveThumb(f, u.avatar);
            result = m("remote_url", r.url(u.avatar), "remote_thumb_url", r.url(u.avatarThumb));
        } else if (name.isEmpty()) {
            throw new Fail("请填写昵称");
        }
        return ok(m("result", result, "display_name", u.displayName, "user_id", String.valueOf(u.id),
                "picture_url", r.url(u.avatar), "picture_thumb_url", r.url(u.avatarThumb)));
    }

    static Object updateLicence(Req r) {
        User u = Store.user(r);
        Upload f = r.file();
        if (f == null) {
            throw new Fail("没有收到图片");
        }
        u.licenceUrl = r.url(Store.saveUpload(f, "licence"));
        return ok(u.licenceUrl);
    }

    static Object updatePassword(Req r) {
        User u = Store.user(r);
        if (!u.password.equals(r.p("old_password"))) {
            throw new Fail("旧密码输入错误");
        }
        String pwd = r.p("new_password");
        if (pwd.length() < 6 || pwd.length() > 18) {
            throw new Fail("密码长度应为6-18位");
        }
        u.password = pwd;
        return ok("1");
    }

    static Object updateFile(Req r) {
        Store.user(r);
        Upload f = r.file();
        if (f == null) {
            throw new Fail("没有收到文件");
        }
        return ok(m("result", m("remote_url", r.url(Store.saveUpload(f, "find")))));
    }

    static Object changeAddress(Req r) {
        User u = Store.user(r);
        if (r.p("address").isEmpty()) {
            throw new Fail("请填写详细地址");
        }
        String[] region = region(r.p("prov_id"), r.p("city_id"), r.p("area_id"));
        u.province = region[0];
        u.city = region[1];
        u.area = region[2];
        u.address = r.p("address");
        return ok("1");
    }

    // ---------------------------------------------------------------- member info, points

    static Object memberInfo(Req r) {
        User u = Store.user(r);
        int[] counts = new int[6];
        java.math.BigDecimal month = java.math.BigDecimal.ZERO;
        String thisMonth = Store.month(Store.now());
        for (Order o : ShopApi.ordersOf(u)) {
            int idx = o.state == 0 ? 5 : o.state / 10;
            if (idx >= 1 && idx <= 5) {
                counts[idx]++;
            }
            if (o.state != 0 && o.state != 50 && Store.month(o.addTime).equals(thisMonth)) {
                month = month.add(o.amount);
            }
        }
        int giftMoney = 0;
        for (Gift g : Store.gifts) {
            if (g.userId == u.id && Store.giftStatus(g) == 0) {
                giftMoney += g.money;
            }
        }
        String line = Store.setting("progress_line");
        return ok(m("point", String.valueOf(u.points), "gift_money", String.valueOf(giftMoney),
                "site_info", m("site_phone", Store.setting("site_phone")),
                "order_total", m("wait_pay", String.valueOf(counts[1]), "wait_send", String.valueOf(counts[2]),
                        "wait_recive", String.valueOf(counts[3]), "success", String.valueOf(counts[4]),
                        "refound", String.valueOf(counts[5])),
                "blank_note_on_off", Store.setting("blank_note_on_off"),
                "progress_bar_on_off", Store.setting("progress_bar_on_off"),
                "progress_bar", m("order_amount_month", Store.money(month), "progress_line", line,
                        "progress_line_str", "本月订货满" + line + "元可享受返利",
                        "accumulated_prsent_str", "本月已订货" + Store.money(month) + "元")));
    }

    static Object pointList(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int i = Store.pointLogs.size() - 1; i >= 0; i--) {
            PointLog p = Store.pointLogs.get(i);
            if (p.userId == u.id) {
                all.add(m("pl_stage", "已到账", "pl_points", String.valueOf(p.points),
                        "addtime", Store.time(p.time), "reason", p.reason));
            }
        }
        return ok(Store.page(all, r));
    }

    static Object pointsPerStore(Req r) {
        User u = Store.user(r);
        Map<Integer, Integer> perStore = new LinkedHashMap<Integer, Integer>();
        for (Order o : ShopApi.ordersOf(u)) {
            if (o.state == 40) {
                for (OrderLine l : o.lines) {
                    Integer had = perStore.get(l.storeId);
                    perStore.put(l.storeId, (had == null ? 0 : had) + l.points * l.qty);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Integer, Integer> e : perStore.entrySet()) {
            Shop s = Store.shops.get(e.getKey());
            list.add(m("store_id", String.valueOf(s.id), "total_points", String.valueOf(e.getValue()),
                    "store_avatar", Store.img(s.logo, r), "store_name", s.name,
                    "store_thumb_image", Store.img(s.logo, r)));
        }
        return ok(m("point_list", list));
    }

    /** Daily sign-in: once per calendar day, adds the seeded number of points. */
    static Object sign(Req r) {
        User u = Store.user(r);
        String today = Store.day(Store.now());
        if (today.equals(u.lastSign)) {
            throw new Fail("今天已经签到过了");
        }
        u.lastSign = today;
        int pts = Store.toInt(Store.setting("sign_points"), 5);
        Store.addPoints(u, pts, "每日签到");
        return ok("签到成功，获得" + pts + "积分");
    }

    // ---------------------------------------------------------------- red packets

    static Map<String, Object> giftBean(Gift g, Req r, boolean grouped) {
        Map<String, Object> b = m("gift_id", String.valueOf(g.id), "gift_name", g.name, "gift_date", g.date,
                "gift_icon_url", r.url("/img/gift_icon.png"), "gift_money", String.valueOf(g.money),
                "gift_detail", g.detail, "gift_status", String.valueOf(Store.giftStatus(g)),
                "start_time", "", "end_time", g.date, "image_url", r.url("/img/gift_card.png"),
                "voucher_type", g.voucherType, "gift_limit", String.valueOf(g.limit), "hasSelect", false);
        if (grouped && g.goodsIds != null) {
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (int id : g.goodsIds) {
                ids.add(String.valueOf(id));
                names.add(Store.goods(id).name);
            }
            b.put("goods_id_arr", ids);
            b.put("goods_name_arr", names);
        }
        return b;
    }

    static List<Gift> giftsOf(User u, String status) {
        List<Gift> list = new ArrayList<Gift>();
        for (int i = Store.gifts.size() - 1; i >= 0; i--) {
            Gift g = Store.gifts.get(i);
            if (g.userId == u.id && (status.isEmpty() || status.equals(String.valueOf(Store.giftStatus(g))))) {
                list.add(g);
            }
        }
        return list;
    }

    static Object giftList(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Gift g : giftsOf(u, r.p("gift_status"))) {
            list.add(giftBean(g, r, false));
        }
        return ok(m("gift_list", list));
    }

    static Object giftGroupList(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> normal = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> directed = new ArrayList<Map<String, Object>>();
        for (Gift g : giftsOf(u, r.p("gift_status"))) {
            (g.goodsIds == null ? normal : directed).add(giftBean(g, r, true));
        }
        return ok(m("normal", m("group_name", "通用红包", "gift_list", normal),
                "directed", m("group_name", "定向红包", "gift_list", directed)));
    }

    // ---------------------------------------------------------------- lottery

    static int awardPoint() {
        return Math.max(1, Store.toInt(Store.setting("award_point"), 100));
    }

    static Map<String, Object> awardBean(JsonObject a, User u, Req r) {
        return m("award_id", Store.str(a, "id"), "award_name", Store.str(a, "name"),
                "award_icon_url", Store.img(Store.str(a, "icon"), r), "award_detail", Store.str(a, "detail"),
                "retain_point", String.valueOf(u.points));
    }

    static Object lotteryIndex(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement e : Store.awards) {
            list.add(awardBean(e.getAsJsonObject(), u, r));
        }
        Map<String, Object> out = ok(list);
        out.put("left_count", String.valueOf(u.points / awardPoint()));
        out.put("img", r.url(Store.setting("lottery_banner")));
        return out;
    }

    /** A draw costs award_point points; the award is picked by its seeded weight and credited. */
    static Object lotteryDraw(Req r) {
        User u = Store.user(r);
        int cost = awardPoint();
        if (u.points < cost) {
            throw new Fail("积分不足，无法抽奖");
        }
        Store.addPoints(u, -cost, "积分抽奖");
        int total = 0;
        for (JsonElement e : Store.awards) {
            total += Store.num(e.getAsJsonObject(), "weight");
        }
        int pick = Store.random.nextInt(Math.max(1, total));
        JsonObject award = Store.awards.get(0).getAsJsonObject();
        for (JsonElement e : Store.awards) {
            pick -= Store.num(e.getAsJsonObject(), "weight");
            if (pick < 0) {
                award = e.getAsJsonObject();
                break;
            }
        }
        String kind = Store.str(award, "kind");
        int value = Store.num(award, "value");
        if ("points".equals(kind)) {
            Store.addPoints(u, value, "抽奖获得");
        } else if ("gift".equals(kind)) {
            Store.addGift(u.id, value, Store.num(award, "limit"), "抽奖红包", "抽奖获得的" + value + "元红包",
                    30, null);
        }
        if (!"none".equals(kind)) {
            Draw d = new Draw();
            d.userId = u.id;
            d.gift = Store.str(award, "name");
            d.time = Store.now();
            Store.draws.add(d);
        }
        Map<String, Object> out = ok(awardBean(award, u, r));
        out.put("left_count", String.valueOf(u.points / cost));
        return out;
    }

    static Object lotteryWinner(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = Store.draws.size() - 1; i >= 0; i--) {
            Draw d = Store.draws.get(i);
            if (d.userId == u.id) {
                list.add(m("lottery_gift", d.gift, "lottery_time", Store.time(d.time).substring(0, 16)));
            }
        }
        return ok(m("winner_gift_list", list));
    }

    // ---------------------------------------------------------------- chat with stores

    static int unread(User u, int storeId) {
        int n = 0;
        for (ChatMsg c : Store.chat) {
            if (c.userId == u.id && c.storeId == storeId && !c.fromUser && !c.read) {
                n++;
            }
        }
        return n;
    }

    static Object chatNotRead(Req r) {
        User u = Store.user(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Shop s : Store.shops.values()) {
            int n = unread(u, s.id);
            if (n > 0) {
                list.add(m("count", String.valueOf(n), "store_id", String.valueOf(s.id)));
            }
        }
        return ok(list);
    }

    static Object chatSessions(Req r) {
        User u = Store.user(r);
        List<ChatMsg> last = new ArrayList<ChatMsg>();
        for (Shop s : Store.shops.values()) {
            ChatMsg latest = null;
            for (ChatMsg c : Store.chat) {
                if (c.userId == u.id && c.storeId == s.id) {
                    latest = c;
                }
            }
            if (latest != null) {
                last.add(latest);
            }
        }
        Collections.sort(last, (a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ChatMsg c : last) {
            Shop s = Store.shops.get(c.storeId);
            boolean image = c.text.isEmpty();
            list.add(m("store_id", String.valueOf(s.id), "store_name", s.name, "store_label", Store.img(s.logo, r),
                    "add_time", Store.time(c.time).substring(0, 16), "message", image ? "[图片]" : c.text,
                    "is_image", image ? "0" : "1", "count", String.valueOf(unread(u, s.id))));
        }
        return ok(m("message_list", list));
    }

    static Shop shop(Req r) {
        Shop s = Store.shops.get(Store.toInt(r.p("store_id"), -1));
        if (s == null) {
            throw new Fail("店铺不存在");
        }
        return s;
    }

    /**
     * Messages of one conversation, newest first. With "timestamp" (the app's 10-second poll) only
     * store messages not yet delivered are returned; without it, the requested page. Store messages
     * returned are marked read.
     */
    static Object chatGet(Req r) {
        User u = Store.user(r);
        Shop s = shop(r);
        List<ChatMsg> all = new ArrayList<ChatMsg>();
        for (int i = Store.chat.size() - 1; i >= 0; i--) {
            ChatMsg c = Store.chat.get(i);
            if (c.userId == u.id && c.storeId == s.id) {
                if (r.p("timestamp").isEmpty() || (!c.fromUser && !c.read)) {
                    all.add(c);
                }
            }
        }
        List<ChatMsg> page = r.p("timestamp").isEmpty() ? Store.page(all, r) : all;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (ChatMsg c : page) {
            c.read = c.read || !c.fromUser;
            list.add(m("msgid", String.valueOf(c.id), "msg_type", c.fromUser ? "0" : "1", "msg_content", c.text,
                    "msg_time", Store.time(c.time), "picture_thumb_url", r.url(c.thumb),
                    "picture_url", r.url(c.pic)));
        }
        return ok(m("list", list));
    }

    static Object chatAdd(Req r) {
        User u = Store.user(r);
        Shop s = shop(r);
        ChatMsg c = new ChatMsg();
        c.id = Store.newId();
        c.userId = u.id;
        c.storeId = s.id;
        c.fromUser = true;
        c.read = true;
        c.time = Store.now();
        Upload f = r.file();
        if (f != null) {
            c.pic = Store.saveUpload(f, "chat");
            c.thumb = Store.saveThumb(f, c.pic);
        } else if (r.p("msg").isEmpty()) {
            throw new Fail("消息内容不能为空");
        } else {
            c.text = r.p("msg");
        }
        Store.chat.add(c);
        String reply = Store.setting("chat_auto_reply");
        if (!reply.isEmpty()) {
            ChatMsg back = new ChatMsg();
            back.id = Store.newId();
            back.userId = u.id;
            back.storeId = s.id;
            back.text = reply;
            back.time = c.time;
            Store.chat.add(back);
        }
        return ok("1");
    }

    // ---------------------------------------------------------------- notices

    static Object noticeList(Req r) {
        Store.user(r);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Notice n : Store.notices) {
            if (r.p("type").isEmpty() || r.p("type").equals(n.type)) {
                all.add(noticeBean(n, r));
            }
        }
        return ok(m("notices", Store.page(all, r)));
    }

    static Map<String, Object> noticeBean(Notice n, Req r) {
        return m("notice_id", String.valueOf(n.id), "notice_title", n.title, "notice_name", n.title,
                "notice_time", n.time, "notice_content", n.content, "notice_img_url", Store.img(n.img, r));
    }

    /** The article as a small HTML page (not JSON); a goods link calls the app's JS bridge. */
    static Object articleHtml(Req r) {
        Notice n = null;
        for (Notice x : Store.notices) {
            if (String.valueOf(x.id).equals(r.p("article_id"))) {
                n = x;
            }
        }
        if (n == null) {
            return "<html><head><meta charset=\"utf-8\"></head><body><p>文章不存在</p></body></html>";
        }
        StringBuilder b = new StringBuilder();
        b.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(esc(n.title)).append("</title></head><body>")
                .append("<h3>").append(esc(n.title)).append("</h3><p style=\"color:#999\">").append(n.time)
                .append("</p><img style=\"width:100%\" src=\"").append(Store.img(n.img, r)).append("\"/>")
                .append(n.html);
        if (n.goodsId > 0) {
            b.append("<p><a href=\"javascript:AppFunction.getGoodsId('").append(n.goodsId).append("')\">")
                    .append(esc(Store.goods(n.goodsId).name)).append(" 立即查看</a></p>");
        }
        return b.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- find goods, micro-shop application

    static Object findGoods(Req r) {
        User u = Store.user(r);
        if (r.p("msg").isEmpty()) {
            throw new Fail("请描述您要找的商品");
        }
        Store.findRequests.add(m("user_id", u.id, "msg", r.p("msg"), "picture_url", r.p("picture_url"),
                "file_url", r.p("file_url"), "time", Store.time(Store.now())));
        System.out.println("[mall] find-goods request from " + u.phone + ": " + r.p("msg"));
        return ok("1");
    }

    /**
     * Applying puts the micro-shop under review ("2"); it is approved at once only when the seed
     * setting weichat_auto_approve is true. Approval is otherwise outside the app.
     */
    static Object wechatAskFor(Req r) {
        User u = Store.user(r);
        if (!"0".equals(u.wxStatus) && !u.wxStatus.isEmpty()) {
            return ok("2");
        }
        u.wxName = u.displayName + "的微店";
        if ("true".equals(Store.setting("weichat_auto_approve"))) {
            MicroShopApi.open(u);
        } else {
            u.wxStatus = "2";
        }
        return ok("1");
    }

    static Object wechatApplied(Req r) {
        User u = Store.user(r);
        String status = u.wxStatus.isEmpty() ? "0" : u.wxStatus;
        boolean open = "1".equals(status);
        return ok(m("status", status, "weichat_name", open ? u.wxName : "",
                "weichat_url", open ? r.url("/wechat/") : ""));
    }
}
