// Stands in for the app's backend (MyHttpUtil.BASE_URL), which can't be had here: the data it holds in
// memory and the rules behind each endpoint the app calls. Catalogue and demo family load from data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps the backend's data in memory as mutable Gson trees and answers each endpoint. handle sends
 * a path to its handler, turns a Fail into its code and any other RuntimeException into code 1,
 * and returns null for an unknown path, which the server answers with 404. Every created row takes
 * its id from one nextId counter, and handle and the Java API methods synchronize on the store.
 * Nothing is persisted: tokens, SMS codes, WeChat bindings and zip files live in maps and are lost
 * when the store is replaced.
 */
final class Store {
    /** The time format the app parses (SimpleDateFormat "yyyy-MM-dd'T'HH:mm:ssXXX"), in this machine's zone. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** Data file values "now", "now-5h", "now+365d", "now-30m" (a time) and "today", "today-200" (a date). */
    private static final Pattern RELATIVE = Pattern.compile("(now|today)(?:([+-]\\d+)([dhm]?))?");
    /**
     * Newest first: posts sort by createdAt as an instant, then by id, and reversed() flips both
     * keys, so of two posts made in the same second the higher id comes first.
     */
    private static final Comparator<JsonObject> NEWEST = Comparator
            .comparing((JsonObject p) -> OffsetDateTime.parse(s(p, "createdAt"), TIME).toInstant())
            .thenComparing(p -> i(p, "id")).reversed();

    /** A reply with this code and message (code 1: refused, 7: unknown token). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final String base;
    private final JsonArray stages, foodTypes, materials, foods, meals, goods, labels;
    private final JsonArray users, babies, posts, plan, shopList, allergies;
    /**
     * Holds the last code issued for each mobile; a new getVerifyCode replaces it and a successful
     * login removes it, so each code works once.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Tokens are never removed or checked against the expiresAt that session reports, so they stay
     * valid until the store is replaced.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** WeChat openid -> user id. WeChat can't be asked here, so an auth code stands for the identity o_<code>. */
    private final Map<String, Integer> weChatUsers = new HashMap<>();
    /** sessionId -> WeChat profile waiting for a phone login with that sessionId (wxLoginByCode code 1), then wxBind. */
    private final Map<String, JsonObject> pendingWeChat = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new SecureRandom();
    /**
     * Users, sets, babies, posts, plans, allergies, shop entries and zip keys all draw from this
     * counter, so ids stay unique across tables as long as data.json's nextId is above its own
     * ids.
     */
    private int nextId;

    /** Loads data.json; base is the server's own address, for the zip Location. */
    Store(String base) {
        this.base = base;
        JsonObject data;
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = resolve(JsonParser.parseReader(reader)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stages = data.getAsJsonArray("stages");
        foodTypes = data.getAsJsonArray("foodTypes");
        materials = data.getAsJsonArray("materials");
        foods = data.getAsJsonArray("foods");
        meals = data.getAsJsonArray("meals");
        goods = data.getAsJsonArray("goods");
        labels = data.getAsJsonArray("labels");
        users = data.getAsJsonArray("users");
        babies = data.getAsJsonArray("babies");
        posts = data.getAsJsonArray("posts");
        plan = data.getAsJsonArray("plan");
        shopList = data.getAsJsonArray("shopList");
        allergies = data.getAsJsonArray("allergies");
        nextId = i(data, "nextId");
    }

    /** Answers one request; user is the x-token's user or null. Returns null for an unknown path. */
    synchronized JsonObject handle(String path, Map<String, String> q, JsonObject body, JsonObject user) {
        try {
            switch (path) {
                case "/client/base/getVerifyCode": return getVerifyCode(body);
                case "/client/base/login": return login(body);
                case "/client/base/wxLoginByCode": return wxLoginByCode(body);
                case "/client/baby/getStageList": return ok(stages);
                case "/client/food/getFoodList": return getFoodList(q);
                case "/manager/product/getGoodsList": return ok(paged(list(goods), q, g -> g));
                case "/client/user/getUserInfo": return ok(userDTO(me(user)));
                case "/client/baby/getBabyList": return ok(babyList(me(user)));
                case "/client/user/saveUserSets": return saveUserSets(me(user), body);
                case "/client/user/wxBind": return wxBind(me(user), body);
                case "/client/user/getMakerNum": return getMakerNum(me(user));
                case "/client/user/zip": return zip(me(user), body);
                case "/client/post/getPostList": return getPostList(me(user), q);
                case "/client/post/getBabyPostLabel": return getBabyPostLabel(me(user), q);
                case "/client/post/like": return like(me(user), body);
                case "/client/food/getFoodPlan": return getFoodPlan(me(user), q);
                case "/client/baby/getAllergyMaterialList": return getAllergyList(me(user), q);
                case "/client/baby/checkBabyPlan": return checkBabyPlan(me(user), q);
                case "/client/baby/clearFoodPlan": return clearFoodPlan(me(user), body);
                case "/client/baby/confirmStage": return confirmStage(me(user), body);
                case "/client/food/getShopList": return getShopList(me(user), q);
                case "/client/food/setShopListNum": return setShopListNum(me(user), body);
                case "/client/food/editShopList": return editShopList(me(user), body);
                case "/client/food/changeShopList": return changeShopList(me(user), body);
                case "/client/food/delShopListForMaterial": return delShopListForMaterial(me(user), body);
                case "/client/food/delShopList": return delShopList(me(user), body);
                default: return null;
            }
        } catch (Fail f) {
            return reply(f.code, f.getMessage());
        } catch (RuntimeException e) {
            // A null body, a missing field or a bad number ends up here as a generic code 1 reply.
            return reply(1, "参数错误");
        }
    }

    synchronized JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : byId(users, id);
    }

    synchronized JsonObject userByMobile(String mobile) {
        return list(users).stream().filter(u -> mobile.equals(s(u, "mobile"))).findFirst().orElse(null);
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- accounts

    private JsonObject getVerifyCode(JsonObject body) {
        String mobile = s(body, "mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) throw new Fail(1, "手机号不正确");
        // Six digits with leading zeros, so 4821 becomes "004821"; no SMS goes out, and the code
        // comes back only in the reply.
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        JsonObject data = new JsonObject();
        data.addProperty("SmsCode", code);
        return ok(data);
    }

    private JsonObject login(JsonObject body) {
        String mobile = s(body, "mobile"), code = s(body, "smsCode");
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) throw new Fail(1, "验证码错误");
        smsCodes.remove(mobile);
        JsonObject user = userByMobile(mobile);
        if (user == null) user = newUser(mobile);
        String sessionId = s(body, "sessionId");
        JsonObject profile = sessionId == null ? null : pendingWeChat.get(sessionId);
        if (profile != null) profile.addProperty("userId", i(user, "id")); // wxBind may now bind its openid to this user
        return session(user);
    }

    private JsonObject newUser(String mobile) {
        String now = now();
        JsonObject sets = new JsonObject();
        for (String key : new String[]{"autoFillFoodPlan", "createBabyNotice", "food", "notDisturb", "notice", "post",
                "saveFileNotice", "shake", "shop", "sound", "update", "updateFoodNotice", "wifiUpDown"}) {
            sets.addProperty(key, false);
        }
        for (String key : new String[]{"showExampleA", "showExampleB", "showExampleC", "showExampleD"}) {
            sets.addProperty(key, true);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        sets.addProperty("id", nextId++);
        sets.addProperty("userId", i(user, "id"));
        sets.addProperty("createdAt", now);
        sets.addProperty("language", "zh");
        sets.addProperty("postLayout", 0);
        user.addProperty("mobile", mobile);
        // The name uses the last four digits, so 13800138000 becomes 用户8000; the mobile has 11
        // digits, because only such mobiles get a code.
        user.addProperty("username", "用户" + mobile.substring(7));
        user.addProperty("avatar", "");
        user.addProperty("birthDate", "");
        user.addProperty("sex", 0);
        user.addProperty("createdAt", now);
        user.addProperty("vipExpAt", "");
        user.addProperty("isBindWx", false);
        user.addProperty("isDel", false);
        user.add("sets", sets);
        users.add(user);
        return user;
    }

    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(user, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("expiresAt", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        data.addProperty("token", token);
        data.add("user", userDTO(user));
        return ok(data);
    }

    private JsonObject wxLoginByCode(JsonObject body) {
        String code = s(body, "code");
        // A code whose identity o_<code> is already bound logs in at once; any other code starts
        // the bind flow with a fresh sessionId.
        Integer userId = weChatUsers.get("o_" + code);
        if (userId != null) return session(byId(users, userId));
        JsonObject profile = new JsonObject();
        profile.addProperty("errcode", 0);
        profile.addProperty("errmsg", "");
        profile.addProperty("openid", "o_" + code);
        profile.addProperty("unionid", "u_" + code);
        profile.addProperty("nickname", "微信用户");
        profile.addProperty("headimgurl", "");
        profile.addProperty("sex", 0);
        profile.addProperty("province", "");
        profile.addProperty("city", "");
        profile.addProperty("country", "");
        profile.addProperty("sessionId", UUID.randomUUID().toString());
        pendingWeChat.put(s(profile, "sessionId"), profile);
        JsonObject reply = reply(1, "请绑定手机号");
        reply.add("data", profile);
        return reply;
    }

    private JsonObject wxBind(JsonObject user, JsonObject body) {
        String openId = s(body, "openId");
        if (openId == null || openId.isEmpty()) throw new Fail(1, "缺少openId");
        // the WeChat code that logged in and the account's own mobile come with the profile
        if (!openId.equals("o_" + s(body, "code")) || !s(user, "mobile").equals(s(body, "mobile"))) throw new Fail(1, "绑定信息不符");
        JsonObject profile = pendingWeChat.values().stream().filter(p -> openId.equals(s(p, "openid"))
                && p.has("userId") && i(p, "userId") == i(user, "id")).findFirst().orElseThrow(() -> new Fail(1, "微信授权已失效"));
        // The pending profile is used up, so a second wxBind for the same openId fails until
        // wxLoginByCode runs again.
        pendingWeChat.values().remove(profile);
        bindWeChat(user, openId);
        return ok(null);
    }

    private void bindWeChat(JsonObject user, String openId) {
        Integer owner = weChatUsers.get(openId);
        // Binding an identity again to its own user is accepted; only a different owner is
        // refused.
        if (owner != null && owner != i(user, "id")) throw new Fail(1, "该微信已绑定其他账号");
        weChatUsers.put(openId, i(user, "id"));
        user.addProperty("isBindWx", true);
    }

    private JsonObject saveUserSets(JsonObject user, JsonObject body) {
        JsonObject old = user.getAsJsonObject("sets"), sets = body.deepCopy();
        // The body replaces the sets wholesale, keeping only the server-owned id, userId and
        // createdAt; any key the body leaves out is dropped.
        for (String key : new String[]{"id", "userId", "createdAt"}) sets.add(key, old.get(key));
        user.add("sets", sets);
        return ok(null);
    }

    private JsonObject getMakerNum(JsonObject user) {
        String me = String.valueOf(i(user, "id"));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"cancelNum", "returnsNum", "notShippedNum", "notReceivedNum", "completedNum",
                "noticeNum", "cartNum", "notPaidNum"}) {
            data.addProperty(key, 0); // no orders, notices or goods cart are kept here
        }
        // likes from others and comments on the user's own posts
        data.addProperty("postMsgNum", list(posts).stream().filter(p -> i(p, "userId") == i(user, "id"))
                .mapToLong(p -> i(p, "commentNum") + p.getAsJsonObject("likes").keySet().stream().filter(k -> !k.equals(me)).count())
                .sum());
        return ok(data);
    }

    private JsonObject zip(JsonObject user, JsonObject body) {
        Set<Integer> chosen = ints(body.get("babyIds"));
        // Babies of other users are dropped from the choice, and a post goes into the zip if it
        // names any chosen baby.
        chosen.retainAll(ownBabyIds(user));
        List<JsonObject> rows = list(posts).stream()
                .filter(p -> !Collections.disjoint(ints(p.get("babyIds")), chosen)).sorted(NEWEST).collect(Collectors.toList());
        if (rows.isEmpty()) throw new Fail(1, "暂无帖子");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonObject post : rows) {
                zip.putNextEntry(new ZipEntry("post-" + i(post, "id") + ".json"));
                zip.write(new Gson().toJson(postDTO(post, user)).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String key = "posts-" + i(user, "id") + "-" + nextId++ + ".zip";
        files.put(key, bytes.toByteArray());
        JsonObject data = new JsonObject();
        data.addProperty("ETag", "\"" + md5(files.get(key)) + "\"");
        data.addProperty("Location", base + "/files/" + key);
        data.addProperty("Bucket", "files");
        data.addProperty("Key", key);
        return ok(data);
    }

    private JsonObject userDTO(JsonObject user) {
        JsonObject dto = user.deepCopy();
        dto.add("baby", babyList(user));
        return dto;
    }

    private JsonArray babyList(JsonObject user) {
        JsonArray list = new JsonArray();
        list(babies).stream().filter(b -> i(b, "userId") == i(user, "id")).forEach(b -> list.add(babyDTO(b, user)));
        return list;
    }

    private JsonObject babyDTO(JsonObject baby, JsonObject viewer) {
        JsonObject dto = baby.deepCopy();
        LocalDate birth = LocalDate.parse(s(baby, "birthDate")), today = LocalDate.now();
        Period age = Period.between(birth, today);
        int days = (int) ChronoUnit.DAYS.between(birth, today);
        dto.addProperty("days", days);
        dto.addProperty("yearsAge", age.getYears());
        dto.addProperty("monthsAge", age.getMonths());
        dto.addProperty("daysAge", age.getDays());
        JsonObject stage = byId(stages, i(baby, "stageId"));
        if (stage != null) dto.add("stage", stage.deepCopy());
        // Days past the stage's staDays, never negative: a baby born 200 days ago in a stage with
        // staDays 180 gives 20.
        dto.addProperty("stageDays", stage == null ? 0 : Math.max(0, days - i(stage, "staDays")));
        boolean own = i(baby, "userId") == i(viewer, "id");
        dto.addProperty("isCreator", own);
        dto.addProperty("isAdmin", own);
        String vip = s(byId(users, i(baby, "userId")), "vipExpAt");
        // IsVip is taken from the baby's owner, not from the viewer; an empty vipExpAt means no
        // VIP.
        dto.addProperty("IsVip", vip != null && !vip.isEmpty() && OffsetDateTime.parse(vip, TIME).isAfter(OffsetDateTime.now()));
        return dto;
    }

    // ---- posts

    private JsonObject getPostList(JsonObject user, Map<String, String> q) {
        Set<Integer> babyIds = ints(q.get("babyIds")), labelIds = ints(q.get("labelIds"));
        boolean onlyPhoto = Boolean.parseBoolean(q.get("onlyPhoto"));
        List<JsonObject> rows = visiblePosts(user)
                .filter(p -> babyIds.isEmpty() || !Collections.disjoint(ints(p.get("babyIds")), babyIds))
                .filter(p -> labelIds.isEmpty() || !Collections.disjoint(ints(p.get("labelIds")), labelIds))
                .filter(p -> !onlyPhoto || p.getAsJsonArray("photos").size() > 0)
                .sorted(NEWEST).collect(Collectors.toList());
        // Only the page's list goes out; total, page and pageSize are dropped.
        return ok(paged(rows, q, p -> postDTO(p, user)).get("list"));
    }

    private JsonObject getBabyPostLabel(JsonObject user, Map<String, String> q) {
        Set<Integer> babyIds = ints(q.get("babyIds"));
        Set<Integer> used = visiblePosts(user)
                .filter(p -> babyIds.isEmpty() || !Collections.disjoint(ints(p.get("babyIds")), babyIds))
                .flatMap(p -> ints(p.get("labelIds")).stream()).collect(Collectors.toSet());
        JsonArray list = new JsonArray();
        list(labels).stream().filter(l -> used.contains(i(l, "id"))).forEach(l -> {
            JsonObject dto = l.deepCopy();
            dto.addProperty("isSelect", false);
            list.add(dto);
        });
        return ok(list);
    }

    private JsonObject like(JsonObject user, JsonObject body) {
        JsonObject post = visiblePosts(user).filter(p -> i(p, "id") == i(body, "postId")).findFirst()
                .orElseThrow(() -> new Fail(1, "帖子不存在"));
        JsonObject likes = post.getAsJsonObject("likes");
        String me = String.valueOf(i(user, "id"));
        // Type 0 likes once, with symbol defaulting to "like"; type 1 removes the like; each fails
        // when the post is already in that state.
        switch (i(body, "type")) {
            case 0:
                if (likes.has(me)) throw new Fail(1, "已点赞");
                likes.addProperty(me, s(body, "symbol") == null ? "like" : s(body, "symbol"));
                return ok(null);
            case 1:
                if (likes.remove(me) == null) throw new Fail(1, "未点赞");
                return ok(null);
            default:
                throw new Fail(1, "参数错误");
        }
    }

    private Stream<JsonObject> visiblePosts(JsonObject user) {
        Set<Integer> own = ownBabyIds(user);
        // A user sees their own posts plus any post that names one of their babies.
        return list(posts).stream()
                .filter(p -> i(p, "userId") == i(user, "id") || !Collections.disjoint(ints(p.get("babyIds")), own));
    }

    private JsonObject postDTO(JsonObject post, JsonObject viewer) {
        JsonObject dto = post.deepCopy();
        dto.remove("babyIds");
        dto.remove("labelIds");
        dto.remove("likes");
        dto.add("updatedAt", post.get("createdAt"));
        JsonArray babys = new JsonArray(), postLabels = new JsonArray();
        ints(post.get("babyIds")).forEach(id -> babys.add(babyDTO(byId(babies, id), viewer)));
        ints(post.get("labelIds")).forEach(id -> {
            JsonObject label = new JsonObject();
            label.addProperty("id", id);
            label.add("labelName", byId(labels, id).get("labelName"));
            postLabels.add(label);
        });
        dto.add("babys", babys);
        dto.add("labels", postLabels);
        dto.add("commentList", new JsonArray());
        JsonObject publisher = new JsonObject(), author = byId(users, i(post, "userId"));
        publisher.addProperty("id", i(author, "id"));
        publisher.add("username", author.get("username"));
        publisher.add("avatar", author.get("avatar"));
        dto.add("publisher", publisher);
        JsonObject likes = post.getAsJsonObject("likes");
        JsonElement mine = likes.get(String.valueOf(i(viewer, "id")));
        dto.addProperty("isLikeEd", mine != null);
        if (mine != null) dto.add("likeEdSymbol", mine);
        dto.addProperty("likeNum", likes.size());
        return dto;
    }

    // ---- food

    private JsonObject getFoodList(Map<String, String> q) {
        int typeId = qi(q, "foodTypeId", 0), stageId = qi(q, "stageId", 0);
        String keyword = q.getOrDefault("keyword", "");
        List<JsonObject> rows = list(foods).stream()
                .filter(f -> typeId == 0 || i(f, "foodTypeId") == typeId)
                .filter(f -> stageId == 0 || i(f, "stageId") == stageId)
                .filter(f -> keyword.isEmpty() || s(f, "name").contains(keyword))
                .collect(Collectors.toList());
        return ok(paged(rows, q, f -> {
            JsonObject dto = foodDTO(f);
            dto.add("foodType", byId(foodTypes, i(f, "foodTypeId")));
            dto.add("stage", byId(stages, i(f, "stageId")));
            return dto;
        }));
    }

    private JsonObject getFoodPlan(JsonObject user, Map<String, String> q) {
        int babyId = i(baby(user, qi(q, "babyId", 0)), "id");
        // The dates are compared as ISO strings, which sort like dates; parsing first normalises
        // them and turns bad input into code 1.
        String from = LocalDate.parse(q.get("staPlanDate")).toString(), to = LocalDate.parse(q.get("endPlanDate")).toString();
        Map<String, Integer> perDay = new HashMap<>();
        JsonArray list = new JsonArray();
        // Rows sort by date, then by the meal's timeBucket as a string, and past the fourth row of
        // a day the rest are dropped.
        list(plan).stream()
                .filter(r -> i(r, "babyId") == babyId && s(r, "planDate").compareTo(from) >= 0 && s(r, "planDate").compareTo(to) <= 0)
                .sorted(Comparator.comparing((JsonObject r) -> s(r, "planDate"))
                        .thenComparing(r -> s(byId(meals, i(r, "mealId")), "timeBucket")))
                .filter(r -> perDay.merge(s(r, "planDate"), 1, Integer::sum) <= 4) // the screens show four meals a day
                .forEach(r -> list.add(planDTO(r)));
        return ok(list);
    }

    private JsonObject planDTO(JsonObject row) {
        JsonObject dto = row.deepCopy(), food = byId(foods, i(row, "foodId"));
        // Plan dates go out as midnight in this machine's zone, in the app's time format.
        dto.addProperty("planDate", TIME.format(LocalDate.parse(s(row, "planDate")).atStartOfDay(ZoneId.systemDefault())));
        dto.add("Meal", byId(meals, i(row, "mealId")));
        dto.add("Food", foodDTO(food));
        JsonArray material = new JsonArray();
        for (JsonElement m : food.getAsJsonArray("materials")) {
            material.add(materialDTO(i(m.getAsJsonObject(), "id"), i(m.getAsJsonObject(), "quantity"), 0, false));
        }
        dto.add("material", material);
        return dto;
    }

    private JsonObject getAllergyList(JsonObject user, Map<String, String> q) {
        int babyId = i(baby(user, qi(q, "id", 0)), "id");
        JsonArray list = new JsonArray();
        list(allergies).stream().filter(a -> i(a, "babyId") == babyId).forEach(a -> {
            JsonObject dto = a.deepCopy();
            dto.add("material", materialDTO(i(a, "materialId"), 0, 0, false));
            list.add(dto);
        });
        return ok(list);
    }

    private JsonObject checkBabyPlan(JsonObject user, Map<String, String> q) {
        int babyId = i(baby(user, qi(q, "id", 0)), "id");
        JsonObject data = new JsonObject();
        data.addProperty("id", babyId);
        data.addProperty("isHasPlan", list(plan).stream().anyMatch(r -> i(r, "babyId") == babyId));
        return ok(data);
    }

    private JsonObject clearFoodPlan(JsonObject user, JsonObject body) {
        int babyId = i(baby(user, i(body, "id")), "id");
        // Removes every plan row of the baby, past and future alike.
        plan.asList().removeIf(r -> i(r.getAsJsonObject(), "babyId") == babyId);
        return ok(null);
    }

    private JsonObject confirmStage(JsonObject user, JsonObject body) {
        JsonObject baby = baby(user, i(body, "id"));
        if (byId(stages, i(body, "stageId")) == null) throw new Fail(1, "阶段不存在");
        baby.addProperty("stageId", i(body, "stageId"));
        baby.addProperty("updatedAt", now());
        return ok(babyDTO(baby, user));
    }

    private JsonObject foodDTO(JsonObject food) {
        JsonObject dto = food.deepCopy();
        dto.remove("materials");
        return dto;
    }

    /** A catalogue material with this quantity and bought status; commutable ones as objects or left out. */
    private JsonObject materialDTO(int id, int quantity, int status, boolean commutable) {
        JsonObject dto = byId(materials, id).deepCopy();
        dto.addProperty("quantity", quantity);
        dto.addProperty("status", status);
        JsonArray alternatives = new JsonArray();
        if (commutable) ints(dto.get("commutable")).forEach(c -> alternatives.add(materialDTO(c, quantity, 0, false)));
        dto.remove("commutable");
        if (commutable) dto.add("commutable", alternatives);
        return dto;
    }

    // ---- shopping list

    private JsonObject getShopList(JsonObject user, Map<String, String> q) {
        List<JsonObject> rows = list(shopList).stream().filter(e -> i(e, "userId") == i(user, "id"))
                .sorted(Comparator.comparing((JsonObject e) -> i(e, "id")).reversed()).collect(Collectors.toList());
        return ok(paged(rows, q, e -> {
            JsonObject dto = e.deepCopy();
            dto.add("Food", foodDTO(byId(foods, i(e, "foodId"))));
            JsonArray material = new JsonArray();
            for (JsonElement m : e.getAsJsonArray("material")) {
                JsonObject row = m.getAsJsonObject();
                material.add(materialDTO(i(row, "id"), i(row, "quantity"), i(row, "status"), true));
            }
            dto.add("material", material);
            return dto;
        }));
    }

    private JsonObject setShopListNum(JsonObject user, JsonObject body) {
        JsonObject entry = entry(user, i(body, "shoplistId"));
        if (i(body, "num") < 1) throw new Fail(1, "数量至少为1");
        entry.addProperty("num", i(body, "num"));
        entry.addProperty("updatedAt", now());
        return ok(null);
    }

    private JsonObject editShopList(JsonObject user, JsonObject body) {
        JsonObject entry = entry(user, i(body, "shoplistId"));
        entryMaterial(entry, i(body, "materialId")).addProperty("status", i(body, "status"));
        // The entry counts as bought (1) only when every material has a status above 0.
        boolean allBought = list(entry.getAsJsonArray("material")).stream().allMatch(m -> i(m, "status") > 0);
        entry.addProperty("status", allBought ? 1 : 0);
        entry.addProperty("updatedAt", now());
        return ok(null);
    }

    private JsonObject changeShopList(JsonObject user, JsonObject body) {
        JsonObject entry = entry(user, i(body, "shoplistId"));
        JsonObject old = entryMaterial(entry, i(body, "oldMaterialId"));
        int id = i(body, "materialId");
        // Choosing the same material changes nothing, not even updatedAt.
        if (id == i(old, "id")) return ok(null);
        if (!ints(byId(materials, i(old, "id")).get("commutable")).contains(id)) throw new Fail(1, "不能替换为该食材");
        old.addProperty("id", id);
        entry.addProperty("updatedAt", now());
        return ok(null);
    }

    private JsonObject delShopListForMaterial(JsonObject user, JsonObject body) {
        JsonObject entry = entry(user, i(body, "shoplistId"));
        entry.getAsJsonArray("material").remove(entryMaterial(entry, i(body, "materialId")));
        entry.addProperty("updatedAt", now());
        return ok(null);
    }

    /** ShoppingDeleteDialog: type 0 "删除已购买" drops the bought materials (and entries left empty), 1 "清空清单" all. */
    private JsonObject delShopList(JsonObject user, JsonObject body) {
        int type = i(body, "type");
        if (type != 0 && type != 1) throw new Fail(1, "参数错误");
        for (Iterator<JsonElement> it = shopList.iterator(); it.hasNext(); ) {
            JsonObject entry = it.next().getAsJsonObject();
            if (i(entry, "userId") != i(user, "id")) continue;
            // Bought means status above 0; an entry left with no materials is removed as a whole.
            entry.getAsJsonArray("material").asList().removeIf(m -> type == 1 || i(m.getAsJsonObject(), "status") > 0);
            if (entry.getAsJsonArray("material").isEmpty()) it.remove();
        }
        return ok(null);
    }

    private JsonObject entry(JsonObject user, int id) {
        JsonObject entry = byId(shopList, id);
        if (entry == null || i(entry, "userId") != i(user, "id")) throw new Fail(1, "清单不存在");
        return entry;
    }

    private static JsonObject entryMaterial(JsonObject entry, int materialId) {
        JsonObject m = byId(entry.getAsJsonArray("material"), materialId);
        if (m == null) throw new Fail(1, "食材不存在");
        return m;
    }

    // ---- what the mini-program creates (BackendServer's Java API)

    synchronized int addBaby(String mobile, String name, String birthDate, int sex, int stageId) {
        JsonObject baby = new JsonObject();
        baby.addProperty("id", nextId++);
        baby.addProperty("userId", i(need(userByMobile(mobile), mobile), "id"));
        baby.addProperty("name", name);
        baby.addProperty("avatar", "");
        baby.addProperty("birthDate", LocalDate.parse(birthDate).toString());
        baby.addProperty("sex", sex);
        baby.addProperty("stageId", stageId);
        baby.addProperty("completedQuestions", false);
        baby.addProperty("questionsFail", false);
        baby.addProperty("groupId", 0);
        baby.add("remark", new JsonArray());
        baby.addProperty("createdAt", now());
        baby.addProperty("updatedAt", now());
        babies.add(baby);
        return i(baby, "id");
    }

    synchronized int addPost(String mobile, List<Integer> babyIds, List<Integer> labelIds, String title, String content,
                             String mood, List<String> photos) {
        JsonObject post = new JsonObject();
        post.addProperty("id", nextId++);
        post.addProperty("userId", i(need(userByMobile(mobile), mobile), "id"));
        post.add("babyIds", new Gson().toJsonTree(babyIds));
        post.add("labelIds", new Gson().toJsonTree(labelIds));
        babyIds.forEach(id -> need(byId(babies, id), "baby " + id));
        labelIds.forEach(id -> need(byId(labels, id), "label " + id));
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("mood", mood);
        post.add("photos", new Gson().toJsonTree(photos));
        post.addProperty("commentNum", 0);
        post.add("likes", new JsonObject());
        post.addProperty("createdAt", now());
        posts.add(post);
        return i(post, "id");
    }

    synchronized int addPlan(int babyId, String planDate, int mealId, int foodId) {
        need(byId(babies, babyId), "baby " + babyId);
        need(byId(meals, mealId), "meal " + mealId);
        need(byId(foods, foodId), "food " + foodId);
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId++);
        row.addProperty("babyId", babyId);
        row.addProperty("planDate", LocalDate.parse(planDate).toString());
        row.addProperty("mealId", mealId);
        row.addProperty("foodId", foodId);
        row.addProperty("num", 1);
        row.addProperty("reminder", 0);
        row.addProperty("createdAt", now());
        plan.add(row);
        return i(row, "id");
    }

    synchronized void answerQuestions(int babyId, int stageId) {
        JsonObject baby = need(byId(babies, babyId), "baby " + babyId);
        need(byId(stages, stageId), "stage " + stageId);
        baby.addProperty("completedQuestions", true);
        baby.addProperty("stageId", stageId);
        baby.addProperty("updatedAt", now());
    }

    synchronized int addAllergy(int babyId, int materialId) {
        JsonObject baby = need(byId(babies, babyId), "baby " + babyId), row = new JsonObject();
        need(byId(materials, materialId), "material " + materialId);
        row.addProperty("id", nextId++);
        row.addProperty("babyId", babyId);
        row.addProperty("userId", i(baby, "userId"));
        row.addProperty("materialId", materialId);
        row.addProperty("stageId", i(baby, "stageId"));
        row.addProperty("level", 1);
        row.addProperty("isHasAllergyHistory", true);
        row.addProperty("status", 1);
        row.add("recordList", new JsonArray());
        row.addProperty("createdAt", now());
        row.addProperty("updatedAt", now());
        allergies.add(row);
        return i(row, "id");
    }

    synchronized int addShopEntry(String mobile, int foodId, int num) {
        JsonObject food = need(byId(foods, foodId), "food " + foodId), entry = new JsonObject();
        entry.addProperty("id", nextId++);
        entry.addProperty("userId", i(need(userByMobile(mobile), mobile), "id"));
        entry.addProperty("foodId", foodId);
        entry.addProperty("num", num);
        entry.addProperty("status", 0);
        entry.addProperty("createdAt", now());
        entry.addProperty("updatedAt", now());
        JsonArray material = food.getAsJsonArray("materials").deepCopy();
        material.forEach(m -> m.getAsJsonObject().addProperty("status", 0));
        entry.add("material", material);
        shopList.add(entry);
        return i(entry, "id");
    }

    private static JsonObject need(JsonObject found, String what) {
        if (found == null) throw new IllegalArgumentException("no such " + what);
        return found;
    }

    // ---- helpers

    private static JsonObject me(JsonObject user) {
        if (user == null) throw new Fail(7, "登录已失效，请重新登录");
        return user;
    }

    private JsonObject baby(JsonObject user, int id) {
        JsonObject baby = byId(babies, id);
        if (baby == null || i(baby, "userId") != i(user, "id")) throw new Fail(1, "宝宝不存在");
        return baby;
    }

    private Set<Integer> ownBabyIds(JsonObject user) {
        return list(babies).stream().filter(b -> i(b, "userId") == i(user, "id")).map(b -> i(b, "id")).collect(Collectors.toSet());
    }

    /** One page of rows (page from 1, pageSize 20 unless the query says otherwise), with total. */
    private static JsonObject paged(List<JsonObject> rows, Map<String, String> q, Function<JsonObject, JsonElement> dto) {
        // Page 3 with pageSize 20 skips 40 rows and returns rows 41 to 60; a page or size below 1
        // is raised to 1, and total counts all rows.
        int page = Math.max(1, qi(q, "page", 1)), size = Math.max(1, qi(q, "pageSize", 20));
        JsonArray list = new JsonArray();
        rows.stream().skip((long) (page - 1) * size).limit(size).map(dto).forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.addProperty("page", page);
        data.addProperty("pageSize", size);
        data.add("list", list);
        return data;
    }

    static JsonObject reply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = reply(0, "成功");
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static List<JsonObject> list(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    private static JsonObject byId(JsonArray array, int id) {
        return list(array).stream().filter(o -> i(o, "id") == id).findFirst().orElse(null);
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A query number; absent, empty or "null" (the app sends that text for a null value) gives def. */
    private static int qi(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        // A value that is not a number throws NumberFormatException, which handle turns into code
        // 1.
        return v == null || v.isEmpty() || v.equals("null") ? def : Integer.parseInt(v);
    }

    /** Ids from a JSON array or a comma list such as "3,7" or "3," (anything not a number is skipped). */
    private static Set<Integer> ints(Object ids) {
        Stream<String> parts = ids instanceof JsonArray
                ? StreamSupport.stream(((JsonArray) ids).spliterator(), false).map(JsonElement::getAsString)
                : ids == null ? Stream.empty() : Stream.of(ids.toString().split(","));
        // Only plain digit runs count, in first-seen order without duplicates: "3, x,7,3" gives 3
        // and 7, and "-2" is skipped.
        return parts.map(String::trim).filter(p -> p.matches("\\d+")).map(Integer::valueOf)
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    private static String now() {
        return TIME.format(ZonedDateTime.now().withNano(0));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the data file's relative times and dates into real ones, so the demo family stays around today. */
    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolve(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int k = 0; k < array.size(); k++) array.set(k, resolve(array.get(k)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
                // "today-200" gives the date 200 days back; "now-5h" gives five hours back and
                // "now+365d" a year ahead, while a bare "now" or "today" means n = 0.
                if (m.group(1).equals("today")) return new JsonPrimitive(LocalDate.now().plusDays(n).toString());
                // A missing unit or "d" means days.
                ChronoUnit unit = "h".equals(m.group(3)) ? ChronoUnit.HOURS : "m".equals(m.group(3)) ? ChronoUnit.MINUTES : ChronoUnit.DAYS;
                return new JsonPrimitive(TIME.format(ZonedDateTime.now().withNano(0).plus(n, unit)));
            }
        }
        return e;
    }
}
