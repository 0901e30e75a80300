/*
 * Answers the app's webService actions from the in-memory Store instead of a real backend, so
 * nothing is sent or persisted outside the test process. call dispatches on the action name: a
 * first group needs no member, and every other action first looks the member up by member_id
 * (from_member_id for tranferTicket) and answers "用户不存在" if none matches. Parameters are read
 * trimmed, with a missing one read as an empty string. Handlers change the Store's rows in place,
 * so later calls see the effects until the Store is reseeded. Answers are maps of flag, msg and
 * data; paged lists add a "p" map, and PointApiAddFenXiangJiFen also carries "message". Uploaded
 * screenshots are kept only in the Store's uploads map.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The webService actions of the server stand-in: one call, parameters from the query string and
 * the form body, answer {"flag","msg","data"} built from the Store.
 *
 * fstatus of a follow log: null not applied, 0 applied, 1 screenshots under review, 2 passed,
 * 3 rejected (upload again), 4 ended (cancelled; apply again). The daily share task (DAILY_TASK) has its
 * own page, which reads getFollowDetail's fstatus in its own steps: null none today, 2 under review,
 * 3 rejected, 4 passed; only its logs made today count, so it can be done again the next day.
 * Ticket status: 0 unused, 1 used (turned into an order). getTicketList's status parameter:
 * 0 the member's unused tickets, 11 tickets the member sent, 1 sent and not yet used by the
 * receiver (ischildpay 0, waiting recovery), 2 sent and used by the receiver (ischildpay 1, recovered).
 */
class Api {

    private static final String[] INFO_KEYS = {"id", "email", "nickname", "portrait", "sex", "birthday", "realname",
            "alipayemail", "pid", "ticket_status"};
    private static final String[] TASK_KEYS = {"id", "name", "wxicon", "cpa_price", "short_des", "end_time",
            "audit_time", "diff_level", "now_count", "guide_des", "detail_des", "wxurl"};
    private static final String[] TICKET_KEYS = {"id", "ticket_template_id", "status", "ticket_name",
            "ticket_merchant_logo", "ticket_logo", "ticket_unit_price", "ticket_expiry_date", "ticket_end_time",
            "from_member_id", "to_member_id", "ispay", "ischildpay"};
    private static final String[] ORDER_KEYS = {"id", "type", "ticket_count", "remark", "order_code",
            "ticket_small_logo", "pay_price", "unit_price", "add_time", "status"};
    private static final String DAILY_TASK = "1";
    /** fstatus 0..4 of a daily task's log as the daily page reads it. */
    private static final String[] DAILY_STEPS = {null, "2", "4", "3", null};
    private static final String[] ADDRESS_KEYS = {"id", "name", "tel", "postcode", "area", "detail", "is_select"};

    private final Store s;
    private final Map<String, String> params;

    Api(Store store, Map<String, String> params) {
        this.s = store;
        this.params = params;
    }

    private String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    Map<String, Object> call(String action) {
        switch (action) {
            case "login": return login();
            case "register": return register();
            case "findPwd": return findPwd();
            case "CheckVersion": return checkVersion();
            case "getBottomSiteList": return ok("", s.sites);
            case "getReadad": return ok("", pick(s.ads, "id", "name", "adurl", "adimage", "cpa_price"));
            case "getCouponList": return page(s.coupons);
            case "PointApiAddFenXiangJiFen": return shareReward();
        }
        Map<String, String> m = s.member(p(action.equals("tranferTicket") ? "from_member_id" : "member_id"));
        if (m == null) return error("用户不存在");
        switch (action) {
            case "getInfo": return ok("", info(m));
            case "modUser": return modUser(m);
            case "SubmitUserInfo": return submitUserInfo(m);
            case "modPassword": return modPassword(m);
            case "getFriends": return ok("", pick(Store.all(s.members, "pid", m.get("id")), "id", "nickname", "portrait"));
            case "getAddress": return ok("", pick(Store.all(s.addresses, "member_id", m.get("id")), ADDRESS_KEYS));
            case "addAddress": return addAddress(m);
            case "delAddress": return delAddress(m);
            case "PointAddPointsCommon": return addPoints(m);
            case "GetTaskFinalAllCount": return taskCount(List.of(m));
            case "GetTaskChildFinalAllCount": return childTaskCount(m);
            case "getAppListForNowOrEnd": return taskList();
            case "getFollowDetail": return followDetail(m);
            case "applyFollowTask": return applyFollowTask(m);
            case "cancelFollowTask": return cancelFollowTask(m);
            case "uploadFollowImage": return uploadFollowImage(m);
            case "submitReadad": return submitReadad(m);
            case "getDepositInfo": return depositInfo(m);
            case "addApplycash": return addApplycash(m);
            case "getAccountDetailList": return page(newestFirst(Store.all(s.ledger, "member_id", m.get("id"))),
                    "id", "points", "ad_name", "plat_type", "add_time");
            case "getOrderList": return page(newestFirst(Store.all(s.orders, "member_id", m.get("id"))), ORDER_KEYS);
            case "getOrderDetail": return orderDetail(m);
            case "getTicketList": return ticketList(m);
            case "tranferTicket": return transferTicket(m);
            case "addOrder": return addOrder(m);
            case "addOutlet": return addOutlet(m);
            case "getMessageList": return ok("", pick(newestFirst(Store.all(s.messages, "member_id", m.get("id"))),
                    "id", "title", "content", "add_time"));
            default: return error("未知操作");
        }
    }

    // ---- answers ----

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", "success");
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", "error");
        answer.put("msg", msg);
        answer.put("data", "");
        return answer;
    }

    private static boolean anyEmpty(String... values) {
        for (String v : values) if (v.isEmpty()) return true;
        return false;
    }

    private static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) out.put(key, row.get(key));
        return out;
    }

    private static List<Map<String, Object>> pick(List<Map<String, String>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> row : rows) out.add(pick(row, keys));
        return out;
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** One page (p from 1, pageSize) of the rows, with p.totalPages. */
    private Map<String, Object> page(List<Map<String, String>> rows, String... keys) {
        int size = p("pageSize").matches("\\d+") && !p("pageSize").equals("0") ? Integer.parseInt(p("pageSize")) : 10;
        int page = p("p").matches("\\d+") ? Math.max(1, Integer.parseInt(p("p"))) : 1;
        List<Map<String, String>> slice = rows.subList(Math.min(rows.size(), (page - 1) * size),
                Math.min(rows.size(), page * size));
        Map<String, Object> answer = ok("", keys.length == 0 ? new ArrayList<>(slice) : pick(slice, keys));
        Map<String, Object> pager = new LinkedHashMap<>();
        pager.put("page", String.valueOf(page));
        pager.put("pageSize", String.valueOf(size));
        pager.put("totalCount", String.valueOf(rows.size()));
        pager.put("totalPages", String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
        answer.put("p", pager);
        return answer;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    // ---- members ----

    private Map<String, Object> info(Map<String, String> m) {
        String id = m.get("id");
        Map<String, Object> info = pick(m, INFO_KEYS);
        info.put("all_reward", Store.yuan(s.points(id, true, false)));
        info.put("now_reward", Store.yuan(s.points(id, false, false)));
        info.put("today_reward", Store.yuan(s.points(id, true, true)));
        int ticketCount = 0;
        for (Map<String, String> t : Store.all(s.tickets, "member_id", id)) if (t.get("status").equals("0")) ticketCount++;
        info.put("ticket_count", String.valueOf(ticketCount));
        List<Map<String, String>> one = Store.all(s.members, "pid", id);
        int two = 0;
        for (Map<String, String> child : one) two += Store.all(s.members, "pid", child.get("id")).size();
        info.put("invitation_one_count", String.valueOf(one.size()));
        info.put("invitation_two_count", String.valueOf(two));
        info.put("invitation_one_reward", Store.yuan(s.pointsFor(id, "invite_one")));
        info.put("invitation_two_reward", Store.yuan(s.pointsFor(id, "invite_two")));
        return info;
    }

    private Map<String, Object> login() {
        if (anyEmpty(p("email"), p("password"))) return error("请填写完整");
        Map<String, String> m = Store.find(s.members, "email", p("email"));
        if (m == null) return error("用户不存在");
        if (!m.get("password").equals(p("password"))) return error("密码错误");
        m.put("imei", p("imei"));
        return ok("登录成功", info(m));
    }

    private Map<String, Object> register() {
        if (anyEmpty(p("email"), p("password"))) return error("请填写完整");
        if (Store.find(s.members, "email", p("email")) != null) return error("该手机号已注册");
        String parent = p("invitation_no");
        if (!parent.isEmpty() && s.member(parent) == null) return error("用户不存在");
        Map<String, String> m = s.register(p("email"), p("password"), parent.isEmpty() ? "0" : parent);
        m.put("channel", p("channel"));
        m.put("imei", p("imei"));
        return ok("注册成功", m.get("id"));
    }

    private Map<String, Object> findPwd() {
        if (anyEmpty(p("email"), p("password"))) return error("请填写完整");
        Map<String, String> m = Store.find(s.members, "email", p("email"));
        if (m == null) return error("用户不存在");
        m.put("password", p("password"));
        return ok("修改成功", m.get("id"));
    }

    private Map<String, Object> modPassword(Map<String, String> m) {
        if (anyEmpty(p("old_password"), p("new_password"))) return error("请填写完整");
        if (!m.get("password").equals(p("old_password"))) return error("密码错误");
        m.put("password", p("new_password"));
        return ok("修改成功", m.get("id"));
    }

    private Map<String, Object> modUser(Map<String, String> m) {
        for (String key : new String[]{"nickname", "realname", "alipayemail", "pid"}) {
            if (!params.containsKey(key)) continue;
            String value = p(key);
            if (value.isEmpty()) return error("请填写完整");
            if (key.equals("pid")) {
                if (value.equals(m.get("id"))) return error("不能邀请自己");
                if (s.member(value) == null) return error("用户不存在");
            }
            m.put(key, value);
            return ok("修改成功", m.get("id"));
        }
        return error("请填写完整");
    }

    private Map<String, Object> submitUserInfo(Map<String, String> m) {
        if (anyEmpty(p("realname"), p("alipayemail"))) return error("请填写完整");
        m.put("realname", p("realname"));
        m.put("alipayemail", p("alipayemail"));
        String result = "1";
        if (!"1".equals(m.get("info_rewarded"))) {
            m.put("info_rewarded", "1");
            s.addPoints(m.get("id"), Double.parseDouble(s.settings.get("info_points")), "20", "完善资料", "userinfo");
            result = "0";
        }
        return ok("提交成功", List.of(Map.of("result", result)));
    }

    private Map<String, Object> addAddress(Map<String, String> m) {
        if (anyEmpty(p("name"), p("tel"), p("area"), p("detail"))) return error("请填写完整");
        Map<String, String> a;
        if (!p("address_id").isEmpty()) {
            a = Store.find(Store.all(s.addresses, "member_id", m.get("id")), "id", p("address_id"));
            if (a == null) return error("地址不存在");
        } else {
            a = Store.add(s.addresses, "member_id", m.get("id"));
        }
        String isSelect = p("is_select").equals("1") ? "1" : "0";
        if (isSelect.equals("1")) for (Map<String, String> other : Store.all(s.addresses, "member_id", m.get("id"))) other.put("is_select", "0");
        for (String key : new String[]{"name", "tel", "postcode", "area", "detail"}) a.put(key, p(key));
        a.put("is_select", isSelect);
        return ok("保存成功", a.get("id"));
    }

    private Map<String, Object> delAddress(Map<String, String> m) {
        Map<String, String> a = Store.find(Store.all(s.addresses, "member_id", m.get("id")), "id", p("id"));
        if (a == null) return error("地址不存在");
        s.addresses.remove(a);
        return ok("删除成功", a.get("id"));
    }

    // ---- points ----

    private Map<String, Object> addPoints(Map<String, String> m) {
        double points = number(p("points"));
        if (!(points > 0)) return error("请填写完整");
        Map<String, String> row = s.addPoints(m.get("id"), points, "20", p("reason"), p("reason"));
        return ok("添加成功", row.get("id"));
    }

    private Map<String, Object> shareReward() {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, String> m = s.member(p("userid"));
        double points = number(p("points"));
        if (m == null || !(points > 0)) {
            answer.put("flag", "error");
            answer.put("message", m == null ? "用户不存在" : "请填写完整");
            answer.put("msg", answer.get("message"));
            return answer;
        }
        s.addPoints(m.get("id"), points, "20", "分享奖励", "share");
        answer.put("flag", "success");
        answer.put("message", "success");
        answer.put("msg", "");
        return answer;
    }

    private Map<String, Object> submitReadad(Map<String, String> m) {
        Map<String, String> ad = Store.find(s.ads, "id", p("readad_id"));
        if (ad == null) return error("广告不存在");
        double cpa = number(ad.get("cpa_price"));
        if (!(cpa > 0)) return error("该广告没有收益");
        String reason = "readad:" + ad.get("id");
        if (s.pointsFor(m.get("id"), reason) != 0) return error("已经阅读过该广告");
        s.addPoints(m.get("id"), cpa * 1000, "1", ad.get("name"), reason);
        return ok("加分成功", ad.get("cpa_price"));
    }

    // ---- version ----

    private Map<String, Object> checkVersion() {
        double mine = number(p("versionnum"));
        if (mine >= Double.parseDouble(s.version.get("versionnum"))) return ok("已是最新版本", "");
        return ok("", new LinkedHashMap<>(s.version));
    }

    // ---- follow tasks ----

    private Map<String, Object> taskList() {
        boolean current = p("status").equals("0");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : s.tasks) {
            if ((t.get("end_time").compareTo(today()) >= 0) == current && !t.get("id").equals(DAILY_TASK)) rows.add(t);
        }
        return ok("", pick(rows, "id", "name", "wxicon", "cpa_price", "short_des", "end_time"));
    }

    /** The member's latest follow log of the task that still counts, or null. */
    private Map<String, String> lastFollow(Map<String, String> m, String appadId) {
        Map<String, String> last = null;
        for (Map<String, String> f : Store.all(s.follows, "member_id", m.get("id"))) {
            if (f.get("appad_id").equals(appadId) && counts(f)) last = f;
        }
        return last;
    }

    /** A daily task's log counts on the day it was made only. */
    private static boolean counts(Map<String, String> log) {
        return !log.get("appad_id").equals(DAILY_TASK) || Store.isToday(log.get("add_time"));
    }

    private Map<String, Object> followDetail(Map<String, String> m) {
        Map<String, String> task = Store.find(s.tasks, "id", p("appad_id"));
        if (task == null) return error("任务不存在");
        Map<String, String> log = lastFollow(m, task.get("id"));
        Map<String, Object> data = pick(task, TASK_KEYS);
        data.put("fid", log == null ? null : log.get("id"));
        String fstatus = log == null ? null : log.get("status");
        if (fstatus != null && task.get("id").equals(DAILY_TASK)) fstatus = DAILY_STEPS[Integer.parseInt(fstatus)];
        data.put("fstatus", fstatus);
        data.put("image1", log == null ? "" : log.get("image1"));
        data.put("image2", log == null ? "" : log.get("image2"));
        return ok("", data);
    }

    private Map<String, Object> applyFollowTask(Map<String, String> m) {
        Map<String, String> task = Store.find(s.tasks, "id", p("appad_id"));
        if (task == null) return error("任务不存在");
        if (task.get("end_time").compareTo(today()) < 0) return error("任务已结束");
        Map<String, String> log = lastFollow(m, task.get("id"));
        if (log != null && log.get("status").equals("2")) return error("任务已完成");
        if (log != null && !log.get("status").equals("4")) return ok("已申请", log.get("id"));
        log = Store.add(s.follows, "member_id", m.get("id"), "appad_id", task.get("id"), "status", "0",
                "image1", "", "image2", "", "add_time", Store.now());
        return ok("申请成功", log.get("id"));
    }

    private Map<String, Object> cancelFollowTask(Map<String, String> m) {
        Map<String, String> log = Store.find(Store.all(s.follows, "member_id", m.get("id")), "id", p("follow_id"));
        if (log == null) return error("任务不存在");
        if (log.get("status").equals("2")) return error("任务已完成");
        log.put("status", "4");
        return ok("任务已取消", log.get("id"));
    }

    /** Screenshots (Base64 JPEG in the form fields image1, image2) for the follow log; it goes under review. */
    private Map<String, Object> uploadFollowImage(Map<String, String> m) {
        Map<String, String> task = Store.find(s.tasks, "id", p("appad_id"));
        if (task == null) return error("任务不存在");
        if (p("image1").isEmpty()) return error("请填写完整");
        Map<String, String> log = Store.find(Store.all(s.follows, "member_id", m.get("id")), "id", p("follow_id"));
        if (log == null || !counts(log)) log = lastFollow(m, task.get("id"));
        if (log != null && log.get("status").equals("2")) return error("任务已完成");
        if (log == null || log.get("status").equals("4")) {
            log = Store.add(s.follows, "member_id", m.get("id"), "appad_id", task.get("id"), "status", "0",
                    "image1", "", "image2", "", "add_time", Store.now());
        }
        for (String key : new String[]{"image1", "image2"}) {
            if (p(key).isEmpty()) {
                log.put(key, "");
                continue;
            }
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(p(key));
            } catch (IllegalArgumentException e) {
                return error("图片格式错误");
            }
            String name = "f" + log.get("id") + "_" + key + "_" + (s.uploads.size() + 1);
            s.uploads.put(name, jpeg);
            log.put(key, "http://api.example/fishlock/uploads/" + name + ".jpg");
        }
        log.put("status", "1");
        return ok("上传成功", pick(log, "id", "image1", "image2"));
    }

    /** count = follow tasks (of tasktype, if given) passed by these members. */
    private Map<String, Object> taskCount(List<Map<String, String>> whose) {
        int count = 0;
        for (Map<String, String> m : whose) {
            for (Map<String, String> f : Store.all(s.follows, "member_id", m.get("id"))) {
                Map<String, String> task = Store.find(s.tasks, "id", f.get("appad_id"));
                if (f.get("status").equals("2") && (p("tasktype").isEmpty() || p("tasktype").equals(task.get("tasktype")))) count++;
            }
        }
        Map<String, Object> answer = ok("", "");
        answer.put("count", String.valueOf(count));
        return answer;
    }

    private Map<String, Object> childTaskCount(Map<String, String> m) {
        List<Map<String, String>> children = Store.all(s.members, "pid", m.get("id"));
        if (!p("sonid").isEmpty() && !p("sonid").equals("0")) children = Store.all(children, "id", p("sonid"));
        return taskCount(children);
    }

    // ---- deposit, gift packs, tickets, orders ----

    private Map<String, Object> depositInfo(Map<String, String> m) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("now_reward", Store.yuan(s.points(m.get("id"), false, false)));
        data.put("dlist", pick(s.products, "id", "name", "logo", "unit_price", "pay_price", "max_count"));
        return ok("", data);
    }

    /** A withdrawal (a cash tier) or a gift pack bought from the balance (a product with tickets). */
    private Map<String, Object> addApplycash(Map<String, String> m) {
        Map<String, String> product = Store.find(s.products, "id", p("tid"));
        double pay = number(product != null ? product.get("pay_price") : p("pay_price"));
        if (Double.isNaN(pay) || anyEmpty(p("card_no"), p("bank_username"))) return error("请填写完整");
        if (product != null && Integer.parseInt(product.get("max_count")) <= 0) return error("库存不足");
        if (s.points(m.get("id"), false, false) < pay * 1000) return error("余额不足");
        boolean pack = product != null && Integer.parseInt(product.get("tickets")) > 0;
        s.addPoints(m.get("id"), -pay * 1000, pack ? "8" : "7", pack ? product.get("name") : Store.num(pay),
                pack ? "pack:" + product.get("id") : "cash");
        if (product != null) product.put("max_count", String.valueOf(Integer.parseInt(product.get("max_count")) - 1));
        Map<String, String> order = Store.add(s.orders, "member_id", m.get("id"), "type", pack ? "0" : "1",
                "ticket_count", pack ? product.get("tickets") : "1", "remark", p("bank") + " " + p("card_no"),
                "ticket_small_logo", product != null ? product.get("logo") : p("ticiet_small_logo"),
                "pay_price", Store.num(pay), "unit_price", product != null ? product.get("unit_price") : p("unit_price"),
                "add_time", Store.now(), "status", "0", "name", "", "tel", "", "postcode", "", "area", "", "detail", "",
                "pay_type", p("pay_type"), "card_no", p("card_no"), "bank_username", p("bank_username"),
                "bank", p("bank"), "identity_no", p("identity_no"), "tid", p("tid"));
        order.put("order_code", "DD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + order.get("id"));
        if (pack) {
            long end = Long.parseLong(Store.now()) + Long.parseLong(product.get("ticket_expiry_date")) * 30 * 86400;
            for (int i = 0; i < Integer.parseInt(product.get("tickets")); i++) {
                Store.add(s.tickets, "ticket_template_id", product.get("id"), "member_id", m.get("id"), "status", "0",
                        "ticket_name", product.get("ticket_name"), "ticket_merchant_logo", product.get("merchant_logo"),
                        "ticket_logo", product.get("ticket_logo"), "ticket_unit_price", product.get("ticket_unit_price"),
                        "ticket_expiry_date", product.get("ticket_expiry_date"), "ticket_end_time", String.valueOf(end),
                        "from_member_id", "1", "to_member_id", m.get("id"), "ispay", "1", "ischildpay", "0");
            }
            m.put("ticket_status", "1");
            s.message(m.get("id"), "礼包已开通", "您已开通【" + product.get("name") + "】，获得" + product.get("tickets") + "张代金券。");
        } else {
            s.message(m.get("id"), "提现申请已提交", "您申请提现" + Store.num(pay) + "元，请等待处理。");
        }
        return ok("申请成功", order.get("id"));
    }

    private Map<String, Object> ticketList(Map<String, String> m) {
        String id = m.get("id");
        String status = p("status");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : s.tickets) {
            boolean mine = t.get("member_id").equals(id) && t.get("status").equals("0");
            boolean sent = t.get("from_member_id").equals(id) && !t.get("to_member_id").equals(id);
            if (status.equals("0") ? mine : status.equals("11") ? sent
                    : status.equals("1") ? sent && t.get("ischildpay").equals("0")
                    : status.equals("2") && sent && t.get("ischildpay").equals("1")) rows.add(t);
        }
        Map<String, Object> answer = page(rows, TICKET_KEYS);
        for (Object row : (List<?>) answer.get("data")) {
            @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) row;
            for (String side : new String[]{"from", "to"}) {
                Map<String, String> who = s.member((String) t.get(side + "_member_id"));
                t.put(side + "_member_name", who == null ? "" : who.get("nickname"));
                t.put(side + "_member_portrait", who == null ? "" : who.get("portrait"));
            }
        }
        return answer;
    }

    /** from_member_id gives its unused ticket ticket_id to member_id. */
    private Map<String, Object> transferTicket(Map<String, String> from) {
        Map<String, String> to = s.member(p("member_id"));
        if (to == null) return error("用户不存在");
        if (to == from) return error("不能发送给自己");
        Map<String, String> t = Store.find(s.tickets, "id", p("ticket_id"));
        if (t == null || !t.get("member_id").equals(from.get("id")) || !t.get("status").equals("0")) return error("代金券不可用");
        t.put("member_id", to.get("id"));
        t.put("from_member_id", from.get("id"));
        t.put("to_member_id", to.get("id"));
        t.put("ispay", "0");
        t.put("ischildpay", "0");
        s.message(to.get("id"), "收到代金券", from.get("nickname") + "送给您一张【" + t.get("ticket_name") + "】。");
        return ok("发送成功", t.get("id"));
    }

    /** The member's unused ticket becomes an order delivered to the address given. */
    private Map<String, Object> addOrder(Map<String, String> m) {
        Map<String, String> t = Store.find(s.tickets, "id", p("ticket_id"));
        if (t == null || !t.get("member_id").equals(m.get("id")) || !t.get("status").equals("0")) return error("代金券不可用");
        if (anyEmpty(p("name"), p("tel"), p("area"), p("detail"))) return error("请填写完整");
        t.put("status", "1");
        if (!t.get("from_member_id").equals("1") && !t.get("from_member_id").equals(m.get("id"))) {
            t.put("ispay", "1");
            t.put("ischildpay", "1");
        }
        Map<String, String> order = Store.add(s.orders, "member_id", m.get("id"), "type", "0", "ticket_count", "1",
                "remark", p("remark"), "ticket_small_logo", t.get("ticket_logo"), "pay_price", "0",
                "unit_price", t.get("ticket_unit_price"), "add_time", Store.now(), "status", "0",
                "name", p("name"), "tel", p("tel"), "postcode", p("postcode"), "area", p("area"), "detail", p("detail"),
                "ticket_id", t.get("id"));
        order.put("order_code", "DD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + order.get("id"));
        return ok("下单成功", order.get("id"));
    }

    private Map<String, Object> orderDetail(Map<String, String> m) {
        Map<String, String> order = Store.find(Store.all(s.orders, "member_id", m.get("id")), "id", p("order_id"));
        if (order == null) return error("订单不存在");
        Map<String, Object> data = pick(order, ORDER_KEYS);
        for (String key : new String[]{"name", "tel", "postcode", "area", "detail"}) data.put(key, order.get(key));
        return ok("", data);
    }

    private Map<String, Object> addOutlet(Map<String, String> m) {
        String[] keys = {"name", "child_name", "tel", "mobile", "address", "outlet_scope"};
        for (String key : keys) if (p(key).isEmpty()) return error("请填写完整");
        Map<String, String> outlet = Store.add(s.outlets, "member_id", m.get("id"), "invitecode", p("invitecode"),
                "status", "0", "add_time", Store.now());
        for (String key : keys) outlet.put(key, p(key));
        return ok("申请成功", outlet.get("id"));
    }
}
