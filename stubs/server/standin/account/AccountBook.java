package standin.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account server (see AccountServer): the accounts it made (by phone, guest and
 * third party), their passwords (salted hashes), login tokens, SMS and captcha codes, and the
 * answer to each request. Result codes are the ones the SDK's screens act on.
 */
class AccountBook {
    static final int OK = 0;
    static final int GUEST_BOUND = 1;
    static final int BAD_REQUEST = -10001;
    static final int NO_USER = -10010;
    static final int USER_EXISTS = -10011;
    static final int BAD_CODE = -10041;
    static final int BAD_CAPTCHA = -10042;
    static final int BAD_ID_NUMBER = -10043;
    static final int BAD_PASSWORD = -10052;
    static final int BAD_TOKEN = -10060;
    static final int BAD_RESET_CODE = -10081;
    static final int REFUSED = -10083;

    static class Account {
        final String openid = random(16);
        String phone = "";
        String anonym = "";
        String nickname = "";
        String avatar = "";
        String gender = "";
        String salt;
        String hash;
        String cardno = "";
        String realname = "";
        String realbirth = "";
        int realage;
        /** When an uncertified account's play time began to count (online-time check). */
        long playSince;
        final Set<String> apps = new LinkedHashSet<>();
    }

    /** An SMS code sent to a phone for an action; a bindmobile code also names the account. */
    static class Sms {
        String phone;
        String action;
        String code;
        String openid;
    }

    private static final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byOpenid = new HashMap<>();
    private final Map<String, Account> byThirdParty = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Sms> smsByToken = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, List<String>> events = new HashMap<>();

    JSONObject uuid(Map<String, String> form) throws Exception {
        String uuid = random(16);
        events.put(uuid, new ArrayList<String>());
        return reply(OK, "").put("uuid", uuid);
    }

    JSONObject statistics(Map<String, String> form) throws Exception {
        List<String> list = events.get(form.get("uuid"));
        if (list == null) {
            return reply(BAD_REQUEST, "unknown uuid");
        }
        list.add(form.get("page") + ": " + form.get("event"));
        System.out.println("[account stand-in] event from " + form.get("uuid") + ": " + form.get("page") + ": " + form.get("event"));
        return reply(OK, "");
    }

    JSONObject login(Map<String, String> form) throws Exception {
        if (!fromApp(form)) {
            return reply(BAD_REQUEST, "appid and pkg are required");
        }
        String name = form.get("username");
        Account account = byName.get(name);
        if (account == null) {
            return reply(NO_USER, "用户不存在");
        }
        if (!hash(account.salt, form.get("passwd")).equals(account.hash)) {
            return reply(BAD_PASSWORD, "密码错误");
        }
        if (name.equals(account.anonym) && !account.phone.isEmpty()) {
            return reply(GUEST_BOUND, "游客账号已绑定手机号").put("username", account.phone);
        }
        return loginReply(account, form);
    }

    JSONObject authLogin(Map<String, String> form) throws Exception {
        String type = form.get("type");
        JSONObject third = new JSONObject(form.get("thirdinfo").isEmpty() ? "{}" : form.get("thirdinfo"));
        String thirdOpenid = third.optString("openid");
        if (!fromApp(form) || thirdOpenid.isEmpty() || !("qq".equals(type) || "wechat".equals(type))) {
            return reply(BAD_REQUEST, "appid, pkg, type and thirdinfo.openid are required");
        }
        Account account = byThirdParty.get(type + ":" + thirdOpenid);
        if (account == null) {
            account = add(new Account());
            byThirdParty.put(type + ":" + thirdOpenid, account);
        }
        account.nickname = third.optString("nickname");
        account.avatar = third.optString("avatar");
        account.gender = third.optString("gender");
        return loginReply(account, form);
    }

    JSONObject anonym(Map<String, String> form) throws Exception {
        if (!fromApp(form)) {
            return reply(BAD_REQUEST, "appid and pkg are required");
        }
        String name;
        do {
            name = "G" + String.format("%07d", random.nextInt(10000000));
        } while (byName.containsKey(name));
        String password = "g" + random(4);
        Account account = add(new Account());
        account.anonym = name;
        setPassword(account, password);
        byName.put(name, account);
        return reply(OK, "").put("anonym", name).put("passwd", password);
    }

    JSONObject randCode(Map<String, String> form) throws Exception {
        String phone = form.get("phone");
        String action = form.get("action");
        if (!fromApp(form) || phone == null || !phone.matches("1\\d{10}")) {
            return reply(BAD_REQUEST, "手机号码格式不正确");
        }
        Sms sms = new Sms();
        if ("userreg".equals(action) || "bindmobile".equals(action)) {
            if (byName.containsKey(phone)) {
                return reply(USER_EXISTS, "该手机号已注册");
            }
            if ("bindmobile".equals(action)) {
                Account account = byToken(form.get("token"));
                if (account == null) {
                    return reply(BAD_TOKEN, "登录已失效");
                }
                sms.openid = account.openid;
            }
        } else if ("resetpasswd".equals(action)) {
            if (!byName.containsKey(phone)) {
                return reply(NO_USER, "用户不存在");
            }
        } else {
            return reply(BAD_REQUEST, "unknown action");
        }
        sms.phone = phone;
        sms.action = action;
        sms.code = String.format("%06d", random.nextInt(1000000));
        String smsToken = random(16);
        smsByToken.put(smsToken, sms);
        lastSms.put(phone, sms.code);
        System.out.println("[account stand-in] SMS to " + phone + ": your code is " + sms.code + " (" + action + ")");
        return reply(OK, "").put("token", smsToken);
    }

    JSONObject register(Map<String, String> form) throws Exception {
        Sms sms = sms(form, "userreg");
        if (!fromApp(form) || sms == null) {
            return reply(BAD_CODE, "验证码错误");
        }
        if (!validPassword(form.get("passwd"))) {
            return reply(REFUSED, "密码需为6-16位字母、数字或下划线");
        }
        if (byName.containsKey(sms.phone)) {
            return reply(USER_EXISTS, "该手机号已注册");
        }
        smsByToken.remove(form.get("smstoken"));
        Account account = add(new Account());
        account.phone = sms.phone;
        setPassword(account, form.get("passwd"));
        byName.put(sms.phone, account);
        return loginReply(account, form);
    }

    JSONObject resetPassword(Map<String, String> form) throws Exception {
        Sms sms = sms(form, "resetpasswd");
        if (sms == null) {
            return reply(BAD_RESET_CODE, "验证码错误");
        }
        if (!validPassword(form.get("passwd"))) {
            return reply(REFUSED, "密码需为6-16位字母、数字或下划线");
        }
        Account account = byName.get(sms.phone);
        if (account == null) {
            return reply(NO_USER, "用户不存在");
        }
        smsByToken.remove(form.get("smstoken"));
        setPassword(account, form.get("passwd"));
        tokens.values().removeIf(account.openid::equals);
        return reply(OK, "密码已重置");
    }

    JSONObject bindPhone(Map<String, String> form) throws Exception {
        Sms sms = sms(form, "bindmobile");
        if (!fromApp(form) || sms == null || !sms.phone.equals(form.get("phone"))) {
            return reply(BAD_CODE, "验证码错误");
        }
        if (!validPassword(form.get("passwd"))) {
            return reply(REFUSED, "密码需为6-16位字母、数字或下划线");
        }
        Account account = byOpenid.get(sms.openid);
        if (account == null) {
            return reply(NO_USER, "用户不存在");
        }
        if (byName.containsKey(sms.phone)) {
            return reply(USER_EXISTS, "该手机号已注册");
        }
        smsByToken.remove(form.get("smstoken"));
        account.phone = sms.phone;
        setPassword(account, form.get("passwd"));
        byName.put(sms.phone, account);
        return loginReply(account, form);
    }

    /** A PNG showing a fresh code for an account token; none (404) for an unknown token. */
    byte[] captcha(Map<String, String> form) throws Exception {
        if (byToken(form.get("token")) == null) {
            return null;
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(form.get("token"), code);
        System.out.println("[account stand-in] captcha for token " + form.get("token") + ": " + code);
        return Captcha.png(code);
    }

    /** Real-name certification: birth date and age come from the ID number. */
    JSONObject cert(Map<String, String> form) throws Exception {
        Account account = byToken(form.get("token"));
        if (!fromApp(form) || account == null || !account.openid.equals(form.get("openid"))) {
            return reply(BAD_TOKEN, "登录已失效");
        }
        String shown = captchas.remove(form.get("token"));
        if (shown == null || !shown.equalsIgnoreCase(form.get("vcode").trim())) {
            return reply(BAD_CAPTCHA, "图片验证码错误");
        }
        String name = form.get("realname").trim();
        String id = form.get("idno").trim().toUpperCase();
        LocalDate birth = birthDate(id);
        if (name.isEmpty() || birth == null) {
            return reply(BAD_ID_NUMBER, "姓名或身份证号码不正确");
        }
        account.realname = name;
        account.realbirth = birth.format(DateTimeFormatter.BASIC_ISO_DATE);
        account.realage = Period.between(birth, LocalDate.now()).getYears();
        account.cardno = id.substring(0, 6) + "********" + id.substring(id.length() - 4);
        return reply(OK, "认证成功").put("openid", account.openid).put("token", form.get("token"))
                .put("username", account.phone.isEmpty() ? account.anonym : account.phone)
                .put("realname", account.realname).put("realbirth", account.realbirth)
                .put("realage", account.realage).put("cardno", account.cardno);
    }

    /** 1001 lists the apps the account signed in to; 1002 deletes the account. */
    JSONObject writeOff(Map<String, String> form) throws Exception {
        Account account = byToken(form.get("token"));
        if (!fromApp(form) || account == null || !account.openid.equals(form.get("openid"))) {
            return reply(BAD_TOKEN, "登录已失效");
        }
        if ("1001".equals(form.get("type"))) {
            JSONArray apps = new JSONArray();
            for (String app : account.apps) {
                apps.put(new JSONObject().put("app_name", app));
            }
            return reply(OK, "").put("count", apps.length()).put("data", apps);
        }
        if ("1002".equals(form.get("type"))) {
            byName.values().removeIf(a -> a == account);
            byThirdParty.values().removeIf(a -> a == account);
            byOpenid.remove(account.openid);
            tokens.values().removeIf(account.openid::equals);
            return reply(OK, "账号已注销");
        }
        return reply(BAD_REQUEST, "unknown type");
    }

    /**
     * The online-time check of a logged-in account (pay SDK), by the account's age: adults play on;
     * minors only on Friday, Saturday and Sunday from 20:00 to 21:00 (else 6001 with the rule's
     * text); an uncertified account for one hour in 15 days (then 2004).
     */
    JSONObject refreshLogin(Map<String, String> form) throws Exception {
        Account account = byToken(form.get("token"));
        if (!fromApp(form) || account == null || !account.openid.equals(form.get("openid"))) {
            return reply(BAD_TOKEN, "登录已失效");
        }
        long now = AccountServer.clock.millis();
        if (account.cardno.isEmpty()) {
            if (account.playSince == 0 || now - account.playSince > 15L * 24 * 3600 * 1000) {
                account.playSince = now;
            }
            return now - account.playSince >= 3600 * 1000 ? reply(2004, "未实名账号15天内游戏总时长限制在1小时以内")
                    : reply(OK, "");
        }
        if (account.realage >= 18) {
            return reply(OK, "");
        }
        LocalDateTime t = LocalDateTime.now(AccountServer.clock);
        DayOfWeek day = t.getDayOfWeek();
        if ((day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) && t.getHour() == 20) {
            return reply(OK, "");
        }
        return reply(6001, "根据国家新闻出版署规定，未成年人仅可在周五、周六、周日和法定节假日每日20时至21时进行游戏");
    }

    /** The events reported under a uuid, in order ("page: event"), as the stand-in's log shows them. */
    JSONObject reportedEvents(Map<String, String> form) throws Exception {
        List<String> list = events.get(form.get("uuid"));
        return reply(list == null ? BAD_REQUEST : OK, "").put("events", new JSONArray(list == null ? new ArrayList<String>() : list));
    }

    String lastSms(String phone) {
        String code = lastSms.get(phone);
        return code == null ? "" : code;
    }

    String lastCaptcha(String token) {
        String code = captchas.get(token);
        return code == null ? "" : code;
    }

    private JSONObject loginReply(Account account, Map<String, String> form) throws Exception {
        String token = random(16);
        tokens.put(token, account.openid);
        account.apps.add(form.get("pkg"));
        JSONObject userinfo = new JSONObject().put("username", account.phone).put("anonym", account.anonym)
                .put("nickname", account.nickname).put("avatar", account.avatar).put("gender", account.gender)
                .put("cardno", account.cardno).put("realname", account.realname)
                .put("realbirth", account.realbirth).put("realage", account.realage);
        return reply(OK, "登录成功").put("openid", account.openid).put("token", token)
                .put("bindmobile", false).put("userinfo", userinfo);
    }

    private Account add(Account account) {
        byOpenid.put(account.openid, account);
        return account;
    }

    private Account byToken(String token) {
        String openid = token == null ? null : tokens.get(token);
        return openid == null ? null : byOpenid.get(openid);
    }

    /** The SMS the form's smstoken stands for, if it was sent for the action with the form's code. */
    private Sms sms(Map<String, String> form, String action) {
        Sms sms = smsByToken.get(form.get("smstoken"));
        String code = form.get("randcode");
        if (sms == null || !sms.action.equals(action) || code == null || !sms.code.equals(code.trim())) {
            return null;
        }
        return sms;
    }

    private static boolean fromApp(Map<String, String> form) {
        return !isEmpty(form.get("appid")) && !isEmpty(form.get("pkg"));
    }

    private static boolean validPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9_]{6,16}");
    }

    private void setPassword(Account account, String password) {
        account.salt = random(8);
        account.hash = hash(account.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
            return hex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Birth date of a valid ID number: 18 digits (the last may be X) with its check digit, or the
     * old 15 digits (year 19yy); null when not valid.
     */
    static LocalDate birthDate(String id) {
        String date;
        if (id.matches("[1-9]\\d{16}[0-9X]")) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * weights[i];
            }
            if (id.charAt(17) != "10X98765432".charAt(sum % 11)) {
                return null;
            }
            date = id.substring(6, 14);
        } else if (id.matches("[1-9]\\d{14}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6, 8)));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject reply(int result, String desc) throws Exception {
        return new JSONObject().put("result", result).put("desc", desc);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
