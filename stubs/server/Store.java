package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of the server stand-in: every collection is a public list of rows, a row
 * being a map of string fields (as the app's server keeps them). Seeded from stubs/server/seed.txt.
 * Money is in yuan; the ledger (points) is in 1/1000 yuan. Lock on this object to read it while
 * the server runs.
 */
public class Store {

    /** The seed file, relative to the project directory (the working directory of maven's tests). */
    public static final Path SEED = Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.txt");

    public final Map<String, String> settings = new LinkedHashMap<>();
    public final Map<String, String> version = new LinkedHashMap<>();
    /** members: id, email, password, nickname, portrait, sex, birthday, realname, alipayemail, pid (the inviter), ticket_status, info_rewarded, ... */
    public final List<Map<String, String>> members = new ArrayList<>();
    public final List<Map<String, String>> sites = new ArrayList<>();
    /** follow tasks (appads) */
    public final List<Map<String, String>> tasks = new ArrayList<>();
    /** lock-screen ads */
    public final List<Map<String, String>> ads = new ArrayList<>();
    /** deposit tiers and gift packs (getDepositInfo's dlist) */
    public final List<Map<String, String>> products = new ArrayList<>();
    public final List<Map<String, String>> coupons = new ArrayList<>();
    public final List<Map<String, String>> news = new ArrayList<>();
    /** images: name, color, size */
    public final List<Map<String, String>> images = new ArrayList<>();
    /** pages and files: path, type, body */
    public final List<Map<String, String>> pages = new ArrayList<>();
    /** points ledger: id, member_id, points, ad_name, plat_type, reason, add_time */
    public final List<Map<String, String>> ledger = new ArrayList<>();
    /** follow logs: id, member_id, appad_id, status (fstatus), image1, image2, add_time */
    public final List<Map<String, String>> follows = new ArrayList<>();
    /** tickets: id, ticket_template_id, member_id (holder), status, from_member_id, to_member_id, ispay, ischildpay, ticket_* */
    public final List<Map<String, String>> tickets = new ArrayList<>();
    public final List<Map<String, String>> orders = new ArrayList<>();
    public final List<Map<String, String>> addresses = new ArrayList<>();
    public final List<Map<String, String>> outlets = new ArrayList<>();
    public final List<Map<String, String>> messages = new ArrayList<>();
    /** short links: id, code, parent, channel, landingurl, url */
    public final List<Map<String, String>> links = new ArrayList<>();
    /** uploaded screenshots by name (served at /fishlock/uploads/NAME.jpg) */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** the actions called since the last reset, in order */
    public final List<String> calls = new ArrayList<>();

    /** Empties every collection and reads the seed file again. */
    public synchronized void reset() {
        for (List<Map<String, String>> rows : List.of(members, sites, tasks, ads, products, coupons, news, images,
                pages, ledger, follows, tickets, orders, addresses, outlets, messages, links)) {
            rows.clear();
        }
        settings.clear();
        version.clear();
        uploads.clear();
        calls.clear();
        List<String> lines;
        try {
            lines = Files.readAllLines(SEED, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            String kind = line.substring(0, sp);
            Map<String, String> row = new LinkedHashMap<>();
            for (String field : line.substring(sp + 1).split(" \\| ")) {
                int eq = field.indexOf('=');
                row.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim().replace("\\n", "\n"));
            }
            switch (kind) {
                case "setting": settings.putAll(row); break;
                case "version": version.putAll(row); break;
                case "member": members.add(row); break;
                case "site": sites.add(row); break;
                case "task": tasks.add(row); break;
                case "ad": ads.add(row); break;
                case "product": products.add(row); break;
                case "coupon": coupons.add(row); break;
                case "news": news.add(row); break;
                case "image": images.add(row); break;
                case "page": pages.add(row); break;
                default: throw new IllegalArgumentException("seed: unknown kind " + kind);
            }
        }
    }

    // ---- rows ----

    public static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value != null && value.equals(row.get(key))) return row;
        }
        return null;
    }

    public static List<Map<String, String>> all(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (value != null && value.equals(row.get(key))) out.add(row);
        }
        return out;
    }

    /** Adds a row with the next free id and the given fields (key, value, key, value, ...). */
    public static Map<String, String> add(List<Map<String, String>> rows, String... keyValues) {
        long max = 0;
        for (Map<String, String> row : rows) max = Math.max(max, Long.parseLong(row.get("id")));
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(max + 1));
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        rows.add(row);
        return row;
    }

    public Map<String, String> member(String id) {
        return find(members, "id", id);
    }

    public static String now() {
        return String.valueOf(Instant.now().getEpochSecond());
    }

    /** Whether an add_time (epoch seconds) falls on today. */
    public static boolean isToday(String addTime) {
        return Instant.ofEpochSecond(Long.parseLong(addTime)).atZone(ZoneId.systemDefault()).toLocalDate()
                .equals(LocalDate.now());
    }

    // ---- members and points ----

    /** Creates a member (email = the phone) whose inviter is parentId ("0" for none). */
    public synchronized Map<String, String> register(String email, String password, String parentId) {
        Map<String, String> m = add(members, "email", email, "password", password, "nickname", "",
                "portrait", "http://api.example/fishlock/img/portrait.png", "sex", "0", "birthday", "",
                "realname", "", "alipayemail", "", "pid", parentId, "ticket_status", "0", "info_rewarded", "0",
                "add_time", now());
        m.put("nickname", "用户" + m.get("id"));
        message(m.get("id"), "欢迎加入", "欢迎注册！完成新人任务、邀请好友即可赚取收益。");
        return m;
    }

    /** Writes a ledger line; points are 1/1000 yuan, negative for spending. */
    public synchronized Map<String, String> addPoints(String memberId, double points, String platType, String adName, String reason) {
        return add(ledger, "member_id", memberId, "points", num(points), "ad_name", adName, "plat_type", platType,
                "reason", reason, "add_time", now());
    }

    /** Sum of the member's ledger points; only positive lines if onlyGains, only today's if onlyToday. */
    public synchronized double points(String memberId, boolean onlyGains, boolean onlyToday) {
        double sum = 0;
        for (Map<String, String> row : all(ledger, "member_id", memberId)) {
            double p = Double.parseDouble(row.get("points"));
            if (onlyGains && p <= 0) continue;
            if (onlyToday && !isToday(row.get("add_time"))) continue;
            sum += p;
        }
        return sum;
    }

    /** Sum of the member's ledger points with that reason. */
    public synchronized double pointsFor(String memberId, String reason) {
        double sum = 0;
        for (Map<String, String> row : all(ledger, "member_id", memberId)) {
            if (reason.equals(row.get("reason"))) sum += Double.parseDouble(row.get("points"));
        }
        return sum;
    }

    public synchronized void message(String memberId, String title, String content) {
        add(messages, "member_id", memberId, "title", title, "content", content, "add_time", now());
    }

    /**
     * The operator's review of a follow log (the app's server does it from its back office):
     * passed sets fstatus 2 and pays the task's cpa_price, with the inviter's and the inviter's
     * inviter's share; else fstatus 3 (rejected, the member may upload again).
     */
    public synchronized void review(String followId, boolean passed) {
        Map<String, String> log = find(follows, "id", followId);
        Map<String, String> task = find(tasks, "id", log.get("appad_id"));
        Map<String, String> m = member(log.get("member_id"));
        if (!passed) {
            log.put("status", "3");
            message(m.get("id"), "任务审核未通过", "您的任务【" + task.get("name") + "】截图审核未通过，请重新上传。");
            return;
        }
        log.put("status", "2");
        double points = Double.parseDouble(task.get("cpa_price")) * 1000;
        addPoints(m.get("id"), points, task.get("plat_type"), task.get("name"), "task");
        message(m.get("id"), "任务审核通过", "您的任务【" + task.get("name") + "】已审核通过，收益已到账。");
        Map<String, String> parent = member(m.get("pid"));
        if (parent != null) {
            addPoints(parent.get("id"), points * Double.parseDouble(settings.get("invite_one_rate")), "6",
                    m.get("nickname"), "invite_one");
            Map<String, String> grand = member(parent.get("pid"));
            if (grand != null) {
                addPoints(grand.get("id"), points * Double.parseDouble(settings.get("invite_two_rate")), "6",
                        m.get("nickname"), "invite_two");
            }
        }
    }

    // ---- numbers ----

    /** A plain number: "100", "0.5", "-50000". */
    public static String num(double d) {
        if (d == Math.rint(d)) return String.valueOf((long) d);
        return java.math.BigDecimal.valueOf(d).setScale(4, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** Points as yuan with two to four decimals: 1500 points -> "1.50", 5 -> "0.005". */
    public static String yuan(double points) {
        return new java.text.DecimalFormat("0.00##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT))
                .format(points / 1000);
    }
}
