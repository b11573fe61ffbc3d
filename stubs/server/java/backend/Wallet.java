/*
 * Back-end stand-in: the wallet (小金库). Cash, study coins, flowers and points are kept per user in
 * the table wallet; orders (treasuryOrder) move them when they are paid, and each move writes the
 * rows that the bill screens total by month (treasuryBillForm, currencyRecord, floretRecord,
 * integralRecord). Orders paid with the wallet (SMALLVAULT) are settled at once behind the pay
 * password; WeChat and Alipay are billing and leave an order unpaid until markPaid is called, as
 * the payment platform's notice would.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Call;
import backend.BackendServer.Refusal;

/**
 * Keeps each user's wallet and moves it through orders, held as rows in the tables of the given
 * BackendServer. An order is first written by createOrder as one or more treasuryOrder rows under
 * one orders number with status 0, or 2 for a free psychology order. createPaymentOrder then
 * either settles a wallet payment at once after checking the pay password, or returns WeChat or
 * Alipay billing data and leaves the rows unpaid until markPaid, which holds the server's lock
 * while it calls settle. settle refuses when no unpaid rows remain, so a second settle of one
 * order fails. Each settled row, points cash-in and payment writes a treasuryBillForm row through
 * bill, and the monthly totals add these rows up; the summary and monthly statistics leave as des3
 * text.
 */
public final class Wallet {
    /** The one key of the app's DES3 payment data. */
    private static final String DES3_KEY = "YOUR_DES3_KEY";
    /** Bill types that bring money in; the others take it out. */
    private static final List<String> INCOME = Arrays.asList("BALANCE_RECHARGE", "POINT_EXCHANGE", "CIRCLE_GETREWARD");
    private static final String[][] TITLES = {{"BALANCE_RECHARGE", "零钱充值"}, {"WITHDRAWAL", "零钱提现"},
            {"SERVICE_FEE", "服务缴费"}, {"CURRENCY_RECHARGE", "学币充值"}, {"POINT_EXCHANGE", "积分兑现"},
            {"PSYCHOLOGY_TEST", "心理测试"}, {"PSYCHOLOGY_CONSULTING", "心理咨询"}};

    private Wallet() {
    }

    static void register(BackendServer s) {
        s.route("/treasurySummary/findOneTreasurySummary", c -> {
            JSONObject w = wallet(s, c.userId());
            JSONObject o = new JSONObject(true);
            o.put("cashTotal", w.getDoubleValue("cashTotal"));
            o.put("target", w.getDoubleValue("target"));
            o.put("total", money(w.getDoubleValue("cashTotal") + w.getDoubleValue("target")));
            double reward = 0;
            for (JSONObject b : s.where("treasuryBillForm", "creatorId", c.userId())) {
                reward += "CIRCLE_GETREWARD".equals(b.getString("orderType")) ? b.getDoubleValue("money") : 0;
            }
            o.put("getRewardTotal", money(reward));
            o.put("integralTotal", w.getIntValue("integralTotal"));
            o.put("learningCurrency", w.getIntValue("learningCurrency"));
            o.put("totalFlowers", w.getIntValue("totalFlowers"));
            return des3(o.toJSONString(), true);
        });

        // ---- pay password ----
        s.route("/sysUser/setPasswordOrNot", c -> {
            if (wallet(s, c.userId()).getString("paymentPassword") == null) {
                throw new Refusal("未设置支付密码");
            }
            return null;
        });
        // Sets a first password only: a set one is changed with the SMS code (forgetPaymentPwd).
        s.route("/sysUser/fastupdatePaymentPassword", c -> {
            if (wallet(s, c.userId()).getString("paymentPassword") != null) {
                throw new Refusal("已设置支付密码");
            }
            wallet(s, c.userId()).put("paymentPassword", payPassword(des3(c.need("paymentPassword", "请输入支付密码"), false)));
            return null;
        });
        s.route("/aliyunSms/getVerificationCode", c -> {
            String phone = c.need("telephone", "请输入手机号");
            if (s.first("sysUser", "telephone", phone) == null) {
                throw new Refusal("该手机号未注册");
            }
            s.sendSms(phone, c.need("verificationCodeType", "缺少验证码类型"));
            return null;
        });
        s.route("/sysUser/forgetPaymentPwd", c -> {
            JSONObject data = jsonData(c);
            String phone = data.getString("telephone");
            JSONObject u = s.first("sysUser", "telephone", phone);
            if (u == null) {
                throw new Refusal("该手机号未注册");
            }
            String pwd = payPassword(data.getString("paymentPassword"));
            if (!s.useSms(phone, "FORGET_PAYMENTPASSWORD", data.getString("code") == null ? "" : data.getString("code"))) {
                throw new Refusal("验证码错误或已失效");
            }
            wallet(s, u.getString("id")).put("paymentPassword", pwd);
            return null;
        });

        // ---- payout bindings ----
        s.route("/treasuryAuthorizationBinding/findByAllAuthorization",
                c -> des3(JSON.toJSONString(showBindings(s.select(c, "binding", "creatorId=@me"))), true));
        s.route("/treasuryAuthorizationBinding/findByCreatorIdAndPaymentType", c -> {
            List<JSONObject> rows = s.select(c, "binding", "creatorId=@me", "paymentType");
            return rows.isEmpty() ? null : showBindings(rows).get(0);
        });
        s.route("/treasuryAuthorizationBinding/winXinAuthorization", c -> {
            String type = c.need("paymentType", "请选择账号类型");
            JSONObject row = new JSONObject(true);
            if ("AliPay".equals(type)) {
                row.put("accountNumber", c.need("accountNumber", "请输入支付宝账号"));
                row.put("realName", c.need("realName", "请输入真实姓名"));
                row.put("nickname", c.param("realName"));
            } else if ("WeiXin".equals(type)) {
                // WeChat sign-in can't be had here: the code stands for the account it authorised.
                String code = c.need("code", "微信授权失败");
                row.put("accountNumber", code);
                row.put("nickname", "微信用户" + code.substring(Math.max(0, code.length() - 4)));
            } else {
                throw new Refusal("不支持的账号类型");
            }
            s.table("binding").removeAll(s.select(c, "binding", "creatorId=@me", "paymentType"));
            row.put("paymentType", type);
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            s.insert("binding", row);
            return null;
        });
        s.route("/treasuryAuthorizationBinding/relieveAuthorization", c -> {
            JSONObject row = s.find("binding", des3(c.need("id", "缺少绑定"), false));
            if (row == null || !c.userId().equals(row.getString("creatorId"))) {
                throw new Refusal("记录不存在");
            }
            s.table("binding").remove(row);
            return null;
        });

        // ---- orders and payment ----
        s.route("/treasuryPayment/createOrder", c -> createOrder(s, c, jsonData(c)));
        s.route("/treasuryPayment/createPaymentOrder", c -> {
            JSONObject data = jsonData(c);
            String no = data.getString("orders");
            List<JSONObject> rows = unpaid(s, c, no);
            String way = data.getString("paymentType");
            for (JSONObject r : rows) {
                r.put("paymentType", way);
            }
            if ("SMALLVAULT".equals(way)) {
                if ("BALANCE_RECHARGE".equals(rows.get(0).getString("orderType"))) {
                    throw new Refusal("零钱充值不能使用小金库支付");
                }
                String pwd = wallet(s, c.userId()).getString("paymentPassword");
                if (pwd == null) {
                    throw new Refusal("请先设置支付密码");
                }
                if (!pwd.equals(data.getString("payPwd"))) {
                    throw new Refusal("支付密码错误");
                }
                settle(s, no);
                return null;
            }
            if ("WITHDRAWAL".equals(rows.get(0).getString("orderType"))) {
                throw new Refusal("提现需使用小金库支付密码");
            }
            return billing(way, no, rows);
        });
        s.route("/paymentOrder/createPaymentOrder", c -> {
            JSONObject row = s.first("treasuryOrder", "orderNo", c.need("jsonData", "缺少订单号"));
            if (row == null || row.getIntValue("status") != 0 || !c.userId().equals(row.getString("creatorId"))) {
                throw new Refusal("订单不存在或已支付");
            }
            return billing("WeiXin", row.getString("orders"), unpaid(s, c, row.getString("orders")));
        });
        s.route("/paymentOrder/findOrder", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : s.select(c, "treasuryOrder", "creatorId=@me", "status")) {
                if ("SERVICE_FEE".equals(r.getString("orderType"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("orderNo", r.getString("orderNo"));
                    o.put("studentName", r.getString("studentName"));
                    o.put("setMealString", r.getString("setMealName"));
                    o.put("setMealAmount", r.getDoubleValue("amount"));
                    o.put("paymentType", r.getString("paymentType"));
                    o.put("statusString", new String[]{"待支付", "已关闭", "已支付"}[r.getIntValue("status")]);
                    o.put("orderTime", r.getString("createTime"));
                    out.add(o);
                }
            }
            return s.page(c, out);
        });
        s.route("/paymentStudentMember/findAllPaymentStudentMember", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : People.children(s, c.userId())) {
                if (!c.param("studentId").isEmpty() && !c.param("studentId").equals(st.getString("id"))) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("studentId", st.getString("id"));
                o.put("name", st.getString("name"));
                o.put("gender", "女".equals(st.getString("sex")) ? 1 : 0);
                JSONObject cls = s.find("classInfo", st.getString("classId"));
                o.put("className", cls == null ? "" : cls.getString("name"));
                JSONObject school = s.find("school", st.getString("schoolId"));
                o.put("schoolName", school == null ? "" : school.getString("name"));
                o.put("studentImage", s.fileUrl(st.getString("facePath")));
                String until = st.getString("serviceUntil");
                o.put("msgInfo", until == null ? "未开通服务" : "服务有效期至" + until);
                o.put("setMealInfo", s.where("setMeal", "schoolId", st.getString("schoolId")));
                out.add(o);
            }
            return s.page(c, out);
        });
        s.route("/treasuryRechargeOptions/findAllRechargeOptions", c -> s.table("rechargeOptions"));

        // ---- bills ----
        s.route("/treasuryBillForm/findYearBillForm", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : month(s.select(c, "treasuryBillForm", "creatorId=@me", "orderType"), "transactionTime", c.param("transactionTime"))) {
                JSONObject o = new JSONObject(true);
                o.put("title", b.getString("title"));
                o.put("content", b.getString("content"));
                o.put("loginAvatar", s.fileUrl(b.getString("loginAvatar")));
                o.put("paymentType", b.getString("paymentType"));
                o.put("money", b.getDoubleValue("money"));
                o.put("strDate", b.getString("transactionTime"));
                out.add(o);
            }
            return s.page(c, out);
        });
        s.route("/treasuryBillForm/statisticsfindYearBillForm", c -> {
            String[][] keys = {{"BALANCE_RECHARGE", "recharge"}, {"POINT_EXCHANGE", "pointExchange"}, {"CIRCLE_REWARD", "reward"},
                    {"CIRCLE_GETREWARD", "getReward"}, {"WITHDRAWAL", "withdrawal"}, {"PSYCHOLOGY_CONSULTING", "psychology"},
                    {"PSYCHOLOGY_TEST", "psychology"}, {"SERVICE_FEE", "service_fee"}};
            JSONObject o = new JSONObject(true);
            double in = 0;
            double out = 0;
            for (String[] k : keys) {
                o.put(k[1], 0d);
            }
            for (JSONObject b : month(s.select(c, "treasuryBillForm", "creatorId=@me"), "transactionTime", c.param("transactionTime"))) {
                double m = b.getDoubleValue("money");
                for (String[] k : keys) {
                    if (k[0].equals(b.getString("orderType"))) {
                        o.put(k[1], money(o.getDoubleValue(k[1]) + m));
                    }
                }
                if (INCOME.contains(b.getString("orderType"))) {
                    in += m;
                } else if (!"CURRENCY_RECHARGE".equals(b.getString("orderType")) || "SMALLVAULT".equals(b.getString("paymentType"))) {
                    out += m;
                }
            }
            o.put("income", money(in));
            o.put("expenditure", money(out));
            return des3(o.toJSONString(), true);
        });
        s.route("/treasuryCurrencyTransactionRecords/totalTransactionStatistics", c -> {
            double recharge = 0;
            int spent = 0;
            for (JSONObject b : month(s.select(c, "treasuryBillForm", "creatorId=@me"), "transactionTime", c.param("month"))) {
                recharge += "CURRENCY_RECHARGE".equals(b.getString("orderType")) ? b.getDoubleValue("money") : 0;
            }
            for (JSONObject r : month(s.select(c, "currencyRecord", "userId=@me"), "currentsDate", c.param("month"))) {
                spent += "CURRENCY_REWARD".equals(r.getString("currencyOperationType")) ? r.getIntValue("currencyNumber") : 0;
            }
            JSONObject o = new JSONObject(true);
            o.put("recharge", money(recharge));
            o.put("consumption", spent);
            return o;
        });
        s.route("/treasuryCurrencyTransactionRecords/findYearCurrencyTransactionRecords",
                c -> s.page(c, records(s, month(s.select(c, "currencyRecord", "userId=@me", "currencyOperationType"), "currentsDate", c.param("currentsDate")))));
        s.route("/treasuryFloretTransactionRecords/totalTransactionStatistics", c -> {
            int got = 0;
            int cash = 0;
            for (JSONObject r : month(s.select(c, "floretRecord", "userId=@me"), "currentsDate", c.param("month"))) {
                if ("FLORET_GETREWARD".equals(r.getString("floretOperationType"))) {
                    got += r.getIntValue("floretNumber");
                } else if ("FLORET_EXCHANGE".equals(r.getString("floretOperationType"))) {
                    cash += r.getIntValue("floretNumber");
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("get", got);
            o.put("cash", cash);
            return o;
        });
        s.route("/treasuryFloretTransactionRecords/findYearFloretTransactionRecords",
                c -> s.page(c, records(s, month(s.select(c, "floretRecord", "userId=@me", "floretOperationType"), "currentsDate", c.param("currentsDate")))));

        // 50 flowers make 0.42 yuan.
        s.route("/treasuryFloretTransactionRecords/cashFloret", c -> {
            int n = number(c.need("floretNumber", "请输入兑现数量"));
            JSONObject w = wallet(s, c.userId());
            if (n < 50) {
                throw new Refusal("兑现数量不能小于50");
            }
            if (n > w.getIntValue("totalFlowers")) {
                throw new Refusal("小花花数量不足");
            }
            w.put("totalFlowers", w.getIntValue("totalFlowers") - n);
            w.put("cashTotal", money(w.getDoubleValue("cashTotal") + n * 0.42 / 50));
            JSONObject r = new JSONObject(true);
            r.put("userId", c.userId());
            r.put("floretOperationType", "FLORET_EXCHANGE");
            r.put("descriptions", "小花花兑现" + priceText(n * 0.42 / 50));
            r.put("floretNumber", n);
            r.put("currentsDate", BackendServer.now());
            s.insert("floretRecord", r);
            return null;
        });

        // ---- points: 100 points make 1 yuan ----
        s.route("/integralRecord/findFunctionIntegralSet", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject set : s.table("integralSet")) {
                JSONObject o = new JSONObject(true);
                o.putAll(set);
                boolean done = false;
                for (JSONObject r : s.where("integralRecord", "userId", c.userId())) {
                    done |= BackendServer.same(r.get("modularType"), set.get("modularType"))
                            && BackendServer.same(r.get("operatingAction"), set.get("operatingAction"))
                            && r.getString("createTime").startsWith(BackendServer.today());
                }
                o.put("addIntegral", !done);
                out.add(o);
            }
            return out;
        });
        s.route("/integralRecord/cashIntegral", c -> {
            int points = number(c.need("totalIntegral", "请输入要兑现的积分"));
            JSONObject w = wallet(s, c.userId());
            if (points <= 0 || points % 100 != 0) {
                throw new Refusal("请输入100的整数倍");
            }
            if (points > w.getIntValue("integralTotal")) {
                throw new Refusal("您的积分不足，请确认后重试");
            }
            w.put("integralTotal", w.getIntValue("integralTotal") - points);
            w.put("cashTotal", money(w.getDoubleValue("cashTotal") + points / 100));
            JSONObject r = new JSONObject(true);
            r.put("userId", c.userId());
            r.put("integral", -points);
            r.put("description", "兑现" + priceText(points / 100));
            r.put("createTime", BackendServer.now());
            s.insert("integralRecord", r);
            bill(s, c.userId(), "POINT_EXCHANGE", "SMALLVAULT", points + "积分", points / 100);
            return null;
        });
        s.route("/integralRecord/findIntegralGenerateRecord", c -> {
            JSONObject o = new JSONObject(true);
            JSONArray got = new JSONArray();
            JSONArray cashed = new JSONArray();
            int gotTotal = 0;
            int cashTotal = 0;
            for (JSONObject r : month(s.select(c, "integralRecord", "userId=@me"), "createTime", c.param("monthStr"))) {
                JSONObject item = new JSONObject(true);
                item.put("description", r.getString("description"));
                item.put("integral", r.getIntValue("integral"));
                item.put("createTime", r.getString("createTime"));
                if (r.getIntValue("integral") >= 0) {
                    got.add(item);
                    gotTotal += r.getIntValue("integral");
                } else {
                    cashed.add(item);
                    cashTotal -= r.getIntValue("integral");
                }
            }
            o.put("obtainIntegralTotal", gotTotal);
            o.put("cashIntegralTotal", cashTotal);
            o.put("obtainIntegralDetail", got);
            o.put("cashIntegralDetail", cashed);
            return o;
        });
    }

    /**
     * Marks the order with this number paid by WeChat or Alipay, as their payment notice would,
     * and settles it. Only a test's own call does this: no payment is made here.
     */
    public static void markPaid(BackendServer s, String orders) {
        synchronized (s) {
            settle(s, orders);
        }
    }

    /** The caller's wallet row, made empty on first use. */
    static JSONObject wallet(BackendServer s, String userId) {
        JSONObject w = s.first("wallet", "userId", userId);
        if (w == null) {
            w = new JSONObject(true);
            w.put("userId", userId);
            w.put("cashTotal", 0d);
            w.put("target", 0d);
            w.put("learningCurrency", 0);
            w.put("totalFlowers", 0);
            w.put("integralTotal", 0);
            s.insert("wallet", w);
        }
        return w;
    }

    /** One order row per item, all under one order number: SERVICE_FEE has a row per student. */
    private static JSONObject createOrder(BackendServer s, Call c, JSONObject data) {
        String type = data.getString("orderType");
        if (type == null || type.isEmpty()) {
            throw new Refusal("缺少订单类型");
        }
        String no = "T" + System.currentTimeMillis() + s.newId();
        String detail = data.getString("jsonDetail");
        List<JSONObject> rows = new ArrayList<>();
        if ("SERVICE_FEE".equals(type)) {
            for (Object o : JSON.parseArray(detail == null ? "[]" : detail)) {
                JSONObject item = (JSONObject) o;
                JSONObject st = s.find("student", item.getString("studentId"));
                JSONObject meal = st == null ? null : s.first("setMeal", "setMeal", item.getString("setMeal"));
                if (meal == null || !People.children(s, c.userId()).contains(st)) {
                    throw new Refusal("学生或套餐不存在");
                }
                JSONObject row = order(no, type, meal.getDoubleValue("setMealAmount"));
                row.put("studentId", st.getString("id"));
                row.put("studentName", st.getString("name"));
                row.put("setMeal", meal.getIntValue("setMeal"));
                row.put("setMealName", meal.getString("setMealName"));
                row.put("months", meal.getIntValue("months"));
                rows.add(row);
            }
        } else {
            JSONObject d = JSON.parseObject(detail == null ? "{}" : detail);
            JSONObject row;
            if ("CURRENCY_RECHARGE".equals(type)) {
                JSONObject option = s.find("rechargeOptions", d.getString("optionsId"));
                if (option == null) {
                    throw new Refusal("请选择充值数量");
                }
                row = order(no, type, option.getDoubleValue("money"));
                row.put("currencyNumber", option.getIntValue("currencyNumber"));
            } else {
                double amount = d.getDoubleValue("amount");
                if (type.startsWith("PSYCHOLOGY_")) {
                    // The stored test paper's or service's price, not the one the app sends.
                    boolean test = PsyTests.TEST.equals(type);
                    JSONObject item = s.find(test ? "lifeTestPaper" : "psyConsultingProjects", d.getString(test ? "testPaperId" : "projectsId"));
                    if (item == null) {
                        throw new Refusal(test ? "测试不存在" : "服务不存在");
                    }
                    amount = item.getDoubleValue("price");
                } else if ("WITHDRAWAL".equals(type)) {
                    List<JSONObject> bound = s.select(c, "binding", "creatorId=@me");
                    bound.removeIf(b -> !b.getString("paymentType").equals(data.getString("paymentType")));
                    if (bound.isEmpty()) {
                        throw new Refusal("请先绑定提现账号");
                    }
                    d.put("account", bound.get(0).getString("accountNumber"));
                }
                // A free psychology test or service needs no payment: its order is paid at once.
                boolean free = amount == 0 && type.startsWith("PSYCHOLOGY_");
                if (amount <= 0 && !free) {
                    throw new Refusal("请输入合法的金额");
                }
                row = order(no, type, amount);
                row.put("status", free ? 2 : 0);
            }
            for (String k : d.keySet()) {
                row.putIfAbsent(k, d.get(k));
            }
            rows.add(row);
        }
        if (rows.isEmpty()) {
            throw new Refusal("请至少选择一个要购买的学生和套餐");
        }
        for (JSONObject row : rows) {
            row.put("creatorId", c.userId());
            row.put("createTime", BackendServer.now());
            s.insert("treasuryOrder", row);
            row.put("orderNo", "SF" + row.getString("id"));
        }
        // The parent hears of a fee order in the message centre; its card opens the order centre.
        if ("SERVICE_FEE".equals(type)) {
            Notices.message(s, c.userId(), "SYSTEM_NOTIFICATION", "缴费订单", "您的缴费订单已生成，请在订单中心查看", "ORDER_CENTER", no);
        }
        JSONObject out = new JSONObject(true);
        out.put("orders", no);
        return out;
    }

    private static JSONObject order(String no, String type, double amount) {
        JSONObject row = new JSONObject(true);
        row.put("orders", no);
        row.put("orderType", type);
        row.put("amount", money(amount));
        row.put("status", 0);
        return row;
    }

    /** The caller's unpaid rows of the order, or a refusal. */
    private static List<JSONObject> unpaid(BackendServer s, Call c, String no) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : s.where("treasuryOrder", "orders", no)) {
            if (r.getIntValue("status") == 0 && c.userId().equals(r.getString("creatorId"))) {
                rows.add(r);
            }
        }
        if (rows.isEmpty()) {
            throw new Refusal("订单不存在或已支付");
        }
        return rows;
    }

    /** What the app hands to the WeChat or Alipay SDK for the order; the order stays unpaid. */
    private static JSONObject billing(String way, String no, List<JSONObject> rows) {
        double total = 0;
        for (JSONObject r : rows) {
            total += r.getDoubleValue("amount");
            r.put("paymentType", way);
        }
        JSONObject o = new JSONObject(true);
        if ("AliPay".equals(way)) {
            o.put("orderInfo", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount=" + amountText(total));
            return o;
        }
        o.put("appid", "YOUR_WX_APP_ID");
        o.put("partnerid", "stand-in");
        o.put("prepayid", "wx" + no);
        o.put("packages", "Sign=WXPay");
        o.put("noncestr", Long.toHexString(System.nanoTime()));
        o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("sign", md5(o.toJSONString()));
        return o;
    }

    /** Pays the unpaid rows of the order: moves the money, coins or fee and writes the bills. */
    private static void settle(BackendServer s, String no) {
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject r : s.where("treasuryOrder", "orders", no)) {
            if (r.getIntValue("status") == 0) {
                rows.add(r);
                total += r.getDoubleValue("amount");
            }
        }
        if (rows.isEmpty()) {
            throw new Refusal("订单不存在或已支付");
        }
        JSONObject first = rows.get(0);
        String type = first.getString("orderType");
        String way = first.getString("paymentType");
        String user = first.getString("creatorId");
        JSONObject w = wallet(s, user);
        boolean fromWallet = "SMALLVAULT".equals(way) || "WITHDRAWAL".equals(type);
        if (fromWallet && total > w.getDoubleValue("cashTotal") + 1e-9) {
            throw new Refusal("小金库余额不足");
        }
        if (fromWallet) {
            w.put("cashTotal", money(w.getDoubleValue("cashTotal") - total));
        } else if ("BALANCE_RECHARGE".equals(type)) {
            w.put("cashTotal", money(w.getDoubleValue("cashTotal") + total));
        }
        for (JSONObject r : rows) {
            r.put("status", 2);
            r.put("payTime", BackendServer.now());
            String content = "";
            if ("SERVICE_FEE".equals(type)) {
                JSONObject st = s.find("student", r.getString("studentId"));
                String until = st.getString("serviceUntil");
                LocalDate from = until != null && until.compareTo(BackendServer.today()) > 0 ? LocalDate.parse(until) : LocalDate.now();
                st.put("serviceUntil", from.plusMonths(Math.max(1, r.getIntValue("months"))).toString());
                content = r.getString("studentName") + " " + r.getString("setMealName");
            } else if ("CURRENCY_RECHARGE".equals(type)) {
                w.put("learningCurrency", w.getIntValue("learningCurrency") + r.getIntValue("currencyNumber"));
                content = r.getIntValue("currencyNumber") + "学币";
            } else if ("WITHDRAWAL".equals(type)) {
                content = "提现到" + r.getString("account");
            }
            bill(s, user, type, way, content, r.getDoubleValue("amount"));
        }
    }

    static JSONObject bill(BackendServer s, String userId, String type, String way, String content, double money) {
        JSONObject b = new JSONObject(true);
        b.put("creatorId", userId);
        b.put("orderType", type);
        b.put("paymentType", way);
        String title = type;
        for (String[] t : TITLES) {
            title = t[0].equals(type) ? t[1] : title;
        }
        b.put("title", title);
        b.put("content", content);
        b.put("money", money(money));
        b.put("transactionTime", BackendServer.now());
        return s.insert("treasuryBillForm", b);
    }

    private static List<JSONObject> showBindings(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            JSONObject o = new JSONObject(true);
            o.put("id", r.getString("id"));
            o.put("paymentType", r.getString("paymentType"));
            o.put("nickname", r.getString("nickname"));
            o.put("accountNumber", r.getString("accountNumber"));
            o.put("titleContent", r.getString("titleContent"));
            out.add(o);
        }
        return out;
    }

    /** Coin and flower records as their lists read them. */
    private static List<JSONObject> records(BackendServer s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            JSONObject o = new JSONObject(true);
            o.putAll(r);
            o.put("loginAvatar", s.fileUrl(r.getString("loginAvatar")));
            o.put("strDate", r.getString("currentsDate"));
            out.add(o);
        }
        return out;
    }

    /** The rows whose date field starts with the month (yyyy-MM) or year asked for; all when none. */
    private static List<JSONObject> month(List<JSONObject> rows, String field, String month) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            String d = r.getString(field);
            if (month.isEmpty() || d != null && d.startsWith(month)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The JSON the app sends as jsonData, URL-encoded once more (S.getBadString). */
    private static JSONObject jsonData(Call c) {
        String v = c.need("jsonData", "缺少参数");
        try {
            return JSON.parseObject(v.startsWith("{") ? v : URLDecoder.decode(v, "UTF-8"));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            throw new Refusal("参数格式错误");
        }
    }

    private static String payPassword(String pwd) {
        if (pwd == null || !pwd.matches("\\d{6}")) {
            throw new Refusal("支付密码须为6位数字");
        }
        return pwd;
    }

    private static int number(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("请输入合法的数量");
        }
    }

    private static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String amountText(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String priceText(double v) {
        return "¥" + amountText(v);
    }

    /** DES3 of payment data as the app's utils.DES3 does it (DESede/ECB/PKCS5, Base64). */
    static String des3(String text, boolean encode) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOf(DES3_KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
            return encode ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    : new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal("数据解密失败");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
