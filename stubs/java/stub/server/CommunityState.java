/*
 * Stand-in for the community server: its state (users, columns and boards, posts, replies,
 * follows, likes, complaints, notices), seeded from stubs/server/seed.json, and the answer of
 * every API key computed from that state. CommunityServer serves it over HTTP.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** In-memory state of the community server and the answers of its API keys. Not thread-safe: the caller serialises. */
final class CommunityState {

    /** Thrown by a key's handler to answer at once with the given body (an error object). */
    static final class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Object body;

        Answer(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    static final class User {
        String id, name, avatar;
        final Set<String> manages = new LinkedHashSet<>();
    }

    record Column(String id, String title) {}

    static final class Board {
        String id, column, title, brief, pic, bg;
        boolean rec;
    }

    static final class Post {
        String id, forum, user, css, title, video, status;
        List<String> pics;
        boolean hot, ess, top;
        long time, actStart, actEnd;
        JSONObject act;
    }

    record Reply(String id, String post, String user, String content, long time) {}

    static final class Complaint {
        String id, post, user, content, reply;
        long time;
    }

    static final class Notice {
        String to, type, from, content, post;
        long time;
        boolean read;
    }

    private final String base;
    private final long start = now();
    private int seq = 5000;
    private final Map<String, int[]> pictures = new HashMap<>();
    private final Map<String, String> noticeTypes = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Column> columns = new ArrayList<>();
    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    /** [user, board], [follower, followed], [post, user]. */
    private final Set<List<String>> careBoards = new LinkedHashSet<>(), careUsers = new LinkedHashSet<>(),
            likes = new LinkedHashSet<>();
    private final List<Complaint> complaints = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final JSONArray types, announcements;
    private final Map<String, Function<Query, Object>> routes = new LinkedHashMap<>();

    /** Loads the seed of dir (seed.json, pics/*.png); base is the server's URL ending in "/". */
    CommunityState(Path dir, String base) throws IOException {
        this.base = base;
        try (DirectoryStream<Path> pngs = Files.newDirectoryStream(dir.resolve("pics"), "*.png")) {
            for (Path p : pngs) {
                try (InputStream in = Files.newInputStream(p)) {
                    DataInputStream data = new DataInputStream(in);
                    data.skipNBytes(16); // signature, IHDR length and type
                    String name = p.getFileName().toString();
                    pictures.put(name.substring(0, name.length() - 4), new int[]{data.readInt(), data.readInt()});
                }
            }
        }
        JSONObject s = JSON.parseObject(Files.readString(dir.resolve("seed.json"), StandardCharsets.UTF_8),
                Feature.OrderedField);
        s.getJSONObject("noticeTypes").forEach((k, v) -> noticeTypes.put(k, (String) v));
        for (JSONObject o : objects(s.getJSONArray("users"))) {
            User u = new User();
            u.id = o.getString("id");
            u.name = o.getString("name");
            u.avatar = o.getString("avatar");
            JSONArray m = o.getJSONArray("manages");
            if (m != null) m.forEach(b -> u.manages.add((String) b));
            users.put(u.id, u);
        }
        for (JSONObject c : objects(s.getJSONArray("columns"))) {
            columns.add(new Column(c.getString("id"), c.getString("title")));
            for (JSONObject o : objects(c.getJSONArray("boards"))) {
                Board b = new Board();
                b.id = o.getString("id");
                b.column = c.getString("id");
                b.title = o.getString("title");
                b.brief = o.getString("brief");
                b.pic = o.getString("pic");
                b.bg = o.getString("bg");
                b.rec = o.getIntValue("rec") == 1;
                boards.put(b.id, b);
            }
        }
        types = s.getJSONArray("types");
        announcements = s.getJSONArray("announcements");
        for (JSONObject o : objects(s.getJSONArray("posts"))) {
            Post p = new Post();
            p.id = o.getString("id");
            p.forum = o.getString("f");
            p.user = o.getString("u");
            p.css = o.getString("css");
            p.title = o.getString("title");
            p.video = o.getString("video");
            p.status = o.containsKey("status") ? o.getString("status") : "1";
            p.pics = o.containsKey("pics") ? o.getJSONArray("pics").toJavaList(String.class) : List.of();
            p.hot = o.getIntValue("hot") == 1;
            p.ess = o.getIntValue("ess") == 1;
            p.top = o.getIntValue("top") == 1;
            p.time = ago(o.getLongValue("t"));
            p.act = o.getJSONObject("act");
            if (p.act != null) {
                p.actStart = start + p.act.getLongValue("start") * 3600;
                p.actEnd = p.actStart + p.act.getLongValue("hours") * 3600;
            }
            posts.put(p.id, p);
        }
        for (JSONArray r : arrays(s.getJSONArray("replies"))) {
            replies.add(new Reply(newId(), r.getString(0), r.getString(1), r.getString(2), ago(r.getLongValue(3))));
        }
        arrays(s.getJSONArray("careBoards")).forEach(a -> careBoards.add(List.of(a.getString(0), a.getString(1))));
        arrays(s.getJSONArray("careUsers")).forEach(a -> careUsers.add(List.of(a.getString(0), a.getString(1))));
        arrays(s.getJSONArray("likes")).forEach(a -> likes.add(List.of(a.getString(0), a.getString(1))));
        for (JSONArray a : arrays(s.getJSONArray("complaints"))) {
            complaints.add(complaint(a.getString(0), a.getString(1), a.getString(2), a.getString(3),
                    ago(a.getLongValue(4)), a.getString(5)));
        }
        for (JSONArray a : arrays(s.getJSONArray("notices"))) {
            Notice n = notice(a.getString(0), a.getString(1), a.getString(2), a.getString(3), a.getString(4),
                    ago(a.getLongValue(5)));
            n.read = a.getIntValue(6) == 1;
        }

        routes.put("bbs_index", this::index);
        routes.put("bbs_index_hot_post", q -> page(sortedPosts(open().filter(p -> p.hot), false), q, this::post));
        routes.put("bbs_index_good_post", q -> page(sortedPosts(open().filter(p -> p.ess), false), q, this::post));
        routes.put("bbs_post_index", this::postIndex);
        routes.put("bbs_forum_index", this::forumIndex);
        routes.put("bbs_index_forum", this::recommendedForums);
        routes.put("bbs_care_careForum", this::caredForums);
        routes.put("bbs_forum_detail", q -> List.of(board(board(q.get("forum_id")), meOrNull(q))));
        routes.put("bbs_forum_ManageForums", this::managedForums);
        routes.put("bbs_care_care", q -> care(q, true));
        routes.put("bbs_care_deleteCare", q -> care(q, false));
        routes.put("bbs_care_cares", q -> people(q, a -> a.get(0), a -> a.get(1)));
        routes.put("bbs_care_showFans", q -> people(q, a -> a.get(1), a -> a.get(0)));
        routes.put("bbs_praise_show", this::praiseShow);
        routes.put("bbs_get_user", q -> person(me(q), meOrNull(q)));
        routes.put("bbs_notice_allcount", this::noticeCount);
        routes.put("bbs_notice_show", this::noticeShow);
        routes.put("bbs_post_comment", this::comment);
        routes.put("bbs_complain_addComplain", this::addComplaint);
        routes.put("bbs_complain_getComplain", this::myComplaints);
        routes.put("bbs_complain_manager", this::managerComplaints);
        routes.put("bbs_manager_complain_user", this::postComplaints);
        routes.put("bbs_complain_getComplainInfo", this::complaintInfo);
        routes.put("bbs_type_list", this::typeList);
        routes.put("bbs_announcement_show", this::announcementShow);
        routes.put("userInfo/m_member", this::member);
    }

    /** The answer to key for the query, or null when the key is unknown. */
    Object answer(String key, Query q) {
        Function<Query, Object> route = routes.get(key);
        if (route == null) return null;
        try {
            return route.apply(q);
        } catch (Answer a) {
            return a.body;
        }
    }

    // ---- keys ----

    private Object index(Query q) {
        User me = meOrNull(q);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hotPostList", sortedPosts(open().filter(p -> p.hot), false).stream().limit(10).map(this::post).toList());
        m.put("goodPostList", sortedPosts(open().filter(p -> p.ess), false).stream().limit(10).map(this::post).toList());
        m.put("gridList", boards.values().stream().sorted(Comparator.comparingLong(b -> -postCount(b)))
                .limit(8).map(b -> board(b, me)).toList());
        return m;
    }

    /** Posts by forum_id (+ is_hot/is_essence), by user_id (+ show_my_reply=1), by key in the title. */
    private Object postIndex(Query q) {
        User me = meOrNull(q);
        User who = q.get("user_id").isEmpty() ? null : user(q.get("user_id"));
        Stream<Post> s;
        if (q.flag("show_my_reply")) {
            s = repliedPosts(who).stream().filter(p -> "1".equals(p.status) || p.user.equals(who.id));
        } else if (who != null) {
            s = posts.values().stream().filter(p -> p.user.equals(who.id) && (who == me || "1".equals(p.status)));
        } else {
            s = open();
        }
        String forum = q.get("forum_id");
        if (!forum.isEmpty()) s = s.filter(p -> p.forum.equals(forum));
        if (q.flag("is_hot")) s = s.filter(p -> p.hot);
        if (q.flag("is_essence")) s = s.filter(p -> p.ess);
        String key = q.get("key").trim().toLowerCase();
        if (!key.isEmpty()) s = s.filter(p -> p.title.toLowerCase().contains(key));
        List<Post> list = q.flag("show_my_reply") ? s.toList() : sortedPosts(s, !forum.isEmpty());
        return page(list, q, this::post);
    }

    /** father=1: the columns; fid: the boards of a column; key: boards by title; else all boards. */
    private Object forumIndex(Query q) {
        if (q.flag("father")) {
            return page(columns, q, c -> ordered("id", c.id(), "title", c.title()));
        }
        User me = meOrNull(q);
        Stream<Board> s = boards.values().stream();
        String fid = q.get("fid");
        if (!fid.isEmpty()) s = s.filter(b -> b.column.equals(fid));
        String key = q.get("key").trim().toLowerCase();
        if (!key.isEmpty()) s = s.filter(b -> b.title.toLowerCase().contains(key));
        return page(s.toList(), q, b -> board(b, me));
    }

    /** The recommended boards (each with the caller's follow state). */
    private Object recommendedForums(Query q) {
        User me = meOrNull(q);
        return page(boards.values().stream().filter(b -> b.rec).toList(), q, b -> board(b, me));
    }

    private Object caredForums(Query q) {
        User me = me(q);
        List<Board> list = careBoards.stream().filter(c -> c.get(0).equals(me.id)).map(c -> boards.get(c.get(1))).toList();
        return page(list, q, b -> board(b, me));
    }

    private Object managedForums(Query q) {
        User u = user(q.get("user_id")), me = meOrNull(q);
        return page(u.manages.stream().map(boards::get).toList(), q, b -> board(b, me));
    }

    /** care_type 1 follows board uorf_id, 2 follows user uorf_id; a new follow of a user notifies that user. */
    private Object care(Query q, boolean on) {
        User me = me(q);
        String id = q.get("uorf_id");
        List<String> pair = List.of(me.id, id);
        Set<List<String>> set = "1".equals(q.get("care_type")) ? careBoards : careUsers;
        if (!on) {
            set.remove(pair);
        } else if (set.add(pair) && set == careUsers) {
            notice(id, "6", me.id, "关注了你", "", now());
        }
        return Map.of("care", on ? "关注成功" : "取消关注成功");
    }

    /** The users related to user_id: self picks the user's side of a follow, other the listed side. */
    private Object people(Query q, Function<List<String>, String> self, Function<List<String>, String> other) {
        User u = user(q.get("user_id")), me = meOrNull(q);
        List<User> list = careUsers.stream().filter(c -> self.apply(c).equals(u.id)).map(c -> users.get(other.apply(c))).toList();
        return page(list, q, x -> person(x, me));
    }

    private Object praiseShow(Query q) {
        Post p = post(q.get("post_id"));
        User me = meOrNull(q);
        List<User> list = likes.stream().filter(l -> l.get(0).equals(p.id)).map(l -> users.get(l.get(1))).toList();
        return page(list, q, u -> person(u, me));
    }

    private Object noticeCount(Query q) {
        User me = me(q);
        List<Object> list = new ArrayList<>();
        noticeTypes.forEach((type, title) -> list.add(ordered("type", type, "title", title, "count",
                String.valueOf(notices.stream().filter(n -> n.to.equals(me.id) && n.type.equals(type) && !n.read).count()))));
        return list;
    }

    /** The caller's notices of noticetype, newest first; reading marks them read. */
    private Object noticeShow(Query q) {
        User me = me(q);
        String type = q.get("noticetype");
        List<Notice> mine = notices.stream().filter(n -> n.to.equals(me.id) && n.type.equals(type))
                .sorted(Comparator.comparingLong(n -> -n.time)).toList();
        Object rows = page(mine, q, this::noticeRow);
        mine.forEach(n -> n.read = true);
        return rows;
    }

    /** POST post_id, content (+ reply_id): a reply, and a "回复我的" notice for the post's author and the replied user. */
    private Object comment(Query q) {
        User me = me(q);
        Post p = post(q.get("post_id"));
        String content = q.get("content").trim(), replyId = q.get("reply_id");
        if (content.isEmpty()) throw error("回复内容不能为空");
        Reply to = null;
        if (!replyId.isEmpty()) {
            to = replies.stream().filter(r -> r.id().equals(replyId) && r.post().equals(p.id)).findFirst()
                    .orElseThrow(() -> error("回复不存在"));
        }
        Reply r = new Reply(newId(), p.id, me.id, content, now());
        replies.add(r);
        Set<String> notify = new LinkedHashSet<>(List.of(p.user));
        if (to != null) notify.add(to.user());
        notify.remove(me.id);
        notify.forEach(u -> notice(u, "1", me.id, content, p.id, r.time()));
        return Map.of("id", r.id());
    }

    private Object addComplaint(Query q) {
        User me = me(q);
        Post p = post(q.get("post_id"));
        String content = q.get("content").trim();
        if (content.isEmpty()) throw error("举报理由不能为空");
        Complaint c = complaint(newId(), p.id, me.id, content, now(), "");
        complaints.add(c);
        return Map.of("id", c.id);
    }

    /** The caller's complaints; complain_status 2 = handled, 1 = not handled, absent = all. */
    private Object myComplaints(Query q) {
        User me = me(q);
        String status = q.get("complain_status");
        return page(complaints.stream().filter(c -> c.user.equals(me.id) && matches(status, c))
                .sorted(Comparator.comparingLong(c -> -c.time)).toList(), q, this::complaintRow);
    }

    /** Reported posts of the boards the caller manages, one row each; status 2 = all handled, 1 = some not handled. */
    private Object managerComplaints(Query q) {
        User me = manager(q, null);
        String status = q.get("status");
        Map<String, List<Complaint>> byPost = complaints.stream().filter(c -> me.manages.contains(posts.get(c.post).forum))
                .sorted(Comparator.comparingLong(c -> -c.time))
                .collect(Collectors.groupingBy(c -> c.post, LinkedHashMap::new, Collectors.toList()));
        List<Map<String, Object>> rows = new ArrayList<>();
        byPost.forEach((postId, list) -> {
            Post p = posts.get(postId);
            String st = list.stream().allMatch(c -> !c.reply.isEmpty()) ? "2" : "1";
            if (!status.isEmpty() && !status.equals(st)) return;
            rows.add(ordered("title", p.title, "post_id", p.id, "create_time", String.valueOf(list.get(0).time),
                    "report_status", st, "report_status_show", "2".equals(st) ? "已处理" : "未处理"));
        });
        return page(rows, q, m -> m);
    }

    /** The complaints about post_id, for a manager of its board. */
    private Object postComplaints(Query q) {
        Post p = post(q.get("post_id"));
        manager(q, p.forum);
        return page(complaints.stream().filter(c -> c.post.equals(p.id)).sorted(Comparator.comparingLong(c -> -c.time))
                .toList(), q, this::complaintRow);
    }

    /** The caller's latest complaint about post_id. */
    private Object complaintInfo(Query q) {
        User me = me(q);
        Post p = post(q.get("post_id"));
        Complaint c = complaints.stream().filter(x -> x.post.equals(p.id) && x.user.equals(me.id))
                .max(Comparator.comparingLong(x -> x.time))
                .orElseThrow(() -> error("举报不存在"));
        return ordered("forum_name", boards.get(p.forum).title, "content", c.content, "title", p.title,
                "reply_content", c.reply);
    }

    private Object typeList(Query q) {
        String category = q.get("category");
        return page(objects(types).stream().filter(t -> category.equals(t.getString("category"))).toList(),
                q, t -> ordered("id", t.getString("id"), "name", t.getString("name")));
    }

    private Object announcementShow(Query q) {
        Board b = board(q.get("forum_id"));
        return page(objects(announcements).stream().filter(a -> b.id.equals(a.getString("forum")))
                .sorted(Comparator.comparingLong(a -> a.getLongValue("t"))).toList(), q,
                a -> ordered("title", a.getString("title")));
    }

    /** The caller's member record, in the shape JsonUtil.getSettingList reads. */
    private Object member(Query q) {
        User me = me(q);
        return List.of(ordered("member_id", me.id, "member_name", me.name, "nick_name", me.name,
                "avatar", ordered("host", base, "dir", "pics/", "filepath", "", "filename", me.avatar + ".png")));
    }

    // ---- rows ----

    private Map<String, Object> postBasics(Post p) {
        User u = users.get(p.user);
        Board b = boards.get(p.forum);
        return ordered("id", p.id, "title", p.title, "username", u.name, "user_info_user_id", u.id,
                "avatar", image(u.avatar), "create_time", String.valueOf(p.time), "forum_id", b.id, "forum_title", b.title);
    }

    private Map<String, Object> post(Post p) {
        Map<String, Object> m = postBasics(p);
        m.put("click_num", String.valueOf(likes.stream().filter(l -> l.get(0).equals(p.id)).count()));
        m.put("comment_num", String.valueOf(replies.stream().filter(r -> r.post().equals(p.id)).count()));
        m.put("css_id", p.css);
        m.put("is_top", p.top ? "1" : "0");
        m.put("is_hot", p.hot ? "1" : "0");
        m.put("is_essence", p.ess ? "1" : "0");
        m.put("pics_num", String.valueOf(p.pics.size()));
        if (!p.pics.isEmpty()) {
            m.put("images", p.pics.stream().map(this::image).toList());
            m.put("index_pic", image(p.pics.get(0)));
        }
        if (p.video != null) m.put("videoImg", url(p.video));
        m.put("report_status", p.status);
        if (p.act != null) {
            long now = now();
            String ts = now < p.actStart ? "1" : now < p.actEnd ? "2" : "3";
            m.put("act_title", p.act.getString("title"));
            m.put("enroll_num", p.act.getString("enroll"));
            m.put("start_time", String.valueOf(p.actStart));
            m.put("act_address", p.act.getString("addr"));
            m.put("charge_type", p.act.getString("charge"));
            m.put("per_capita", p.act.containsKey("per") ? p.act.getString("per") : "0");
            m.put("time_status", ts);
            m.put("time_status_text", "1".equals(ts) ? "报名中" : "2".equals(ts) ? "进行中" : "已结束");
        }
        return m;
    }

    private Map<String, Object> board(Board b, User me) {
        return ordered("id", b.id, "title", b.title, "brief", b.brief, "picUrl", image(b.pic), "module_bg_url", image(b.bg),
                "cares_num", String.valueOf(careBoards.stream().filter(c -> c.get(1).equals(b.id)).count()),
                "all_post_num", String.valueOf(postCount(b)), "is_my_care", caresBoard(me, b) ? "1" : "0");
    }

    private Map<String, Object> person(User u, User me) {
        return ordered("user_id", u.id, "user_name", u.name, "avatar", image(u.avatar),
                "is_manager", u.manages.isEmpty() ? "0" : "1",
                "post_num", String.valueOf(posts.values().stream().filter(p -> p.user.equals(u.id)
                        && (u == me || "1".equals(p.status))).count()),
                "cares_num", String.valueOf(careUsers.stream().filter(c -> c.get(0).equals(u.id)).count()),
                "fans_num", String.valueOf(careUsers.stream().filter(c -> c.get(1).equals(u.id)).count()),
                "reply_post_num", String.valueOf(repliedPosts(u).size()),
                "isMyCare", me != null && careUsers.contains(List.of(me.id, u.id)) ? "1" : "0");
    }

    private Map<String, Object> noticeRow(Notice n) {
        User from = users.get(n.from);
        Post p = posts.get(n.post);
        return ordered("username", from == null ? "" : from.name, "user_info_user_id", from == null ? "" : from.id,
                "content", n.content, "create_time", String.valueOf(n.time), "post_id", n.post,
                "forum_id", p == null ? "" : p.forum);
    }

    private Map<String, Object> complaintRow(Complaint c) {
        Post p = posts.get(c.post);
        User u = users.get(c.user);
        boolean done = !c.reply.isEmpty();
        return ordered("post_id", p.id, "title", p.title, "username", u.name, "user_info_user_id", u.id,
                "avatar", image(u.avatar), "content", c.content, "create_time", String.valueOf(c.time),
                "report_status", done ? "2" : "1", "report_status_show", done ? "已处理" : "未处理");
    }

    private Map<String, Object> image(String name) {
        int[] size = pictures.get(name);
        return ordered("url", url(name), "width", size[0], "height", size[1]);
    }

    private String url(String picture) {
        return base + "pics/" + picture + ".png";
    }

    // ---- lookups ----

    /** The caller (the last access_token), or NO_ACCESS_TOKEN / 用户不存在. */
    private User me(Query q) {
        String token = q.token();
        if (token.isEmpty()) throw new Answer(Map.of("ErrorCode", "NO_ACCESS_TOKEN"));
        return user(token);
    }

    private User meOrNull(Query q) {
        return users.get(q.token());
    }

    /** The caller, who must manage forum (any board when forum is null). */
    private User manager(Query q, String forum) {
        User me = me(q);
        if (forum == null ? me.manages.isEmpty() : !me.manages.contains(forum)) throw error("没有管理权限");
        return me;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw error("用户不存在");
        return u;
    }

    private Board board(String id) {
        Board b = boards.get(id);
        if (b == null) throw error("版块不存在");
        return b;
    }

    private Post post(String id) {
        Post p = posts.get(id);
        if (p == null) throw error("帖子不存在");
        return p;
    }

    private Stream<Post> open() {
        return posts.values().stream().filter(p -> "1".equals(p.status));
    }

    /** Newest first; with topFirst, the top posts come before the rest. */
    private static List<Post> sortedPosts(Stream<Post> s, boolean topFirst) {
        Comparator<Post> newest = Comparator.comparingLong(p -> -p.time);
        return s.sorted(topFirst ? Comparator.comparing((Post p) -> !p.top).thenComparing(newest) : newest).toList();
    }

    /** The posts u replied to, the most recently replied first. */
    private List<Post> repliedPosts(User u) {
        return replies.stream().filter(r -> r.user().equals(u.id)).sorted(Comparator.comparingLong(r -> -r.time()))
                .map(r -> posts.get(r.post())).distinct().toList();
    }

    private long postCount(Board b) {
        return open().filter(p -> p.forum.equals(b.id)).count();
    }

    private boolean caresBoard(User me, Board b) {
        return me != null && careBoards.contains(List.of(me.id, b.id));
    }

    private static boolean matches(String status, Complaint c) {
        return status.isEmpty() || status.equals(c.reply.isEmpty() ? "1" : "2");
    }

    private Complaint complaint(String id, String post, String user, String content, long time, String reply) {
        Complaint c = new Complaint();
        c.id = id;
        c.post = post;
        c.user = user;
        c.content = content;
        c.time = time;
        c.reply = reply == null ? "" : reply;
        return c;
    }

    private Notice notice(String to, String type, String from, String content, String post, long time) {
        Notice n = new Notice();
        n.to = to;
        n.type = type;
        n.from = from;
        n.content = content;
        n.post = post;
        n.time = time;
        notices.add(n);
        return n;
    }

    // ---- helpers ----

    /** Rows offset..offset+count of list (count 20 when absent), each mapped by row. */
    private static <T> List<Object> page(List<T> list, Query q, Function<T, ?> row) {
        int offset = q.num("offset", 0);
        int count = q.num("count", 20);
        return list.stream().skip(offset).limit(count).map(row).collect(Collectors.toList());
    }

    private static Map<String, Object> ordered(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Answer error(String text) {
        return new Answer(Map.of("ErrorText", text));
    }

    private static List<JSONObject> objects(JSONArray a) {
        return a.toJavaList(JSONObject.class);
    }

    private static List<JSONArray> arrays(JSONArray a) {
        return a.toJavaList(JSONArray.class);
    }

    private long ago(long hours) {
        return start - hours * 3600;
    }

    private String newId() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The parameters of one call: query values first, then form values of a POST body. */
    static final class Query {
        private final Map<String, List<String>> values = new LinkedHashMap<>();

        void add(String name, String value) {
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        /** The last value of name (a repeated name: the last one wins), "" when absent. */
        String get(String name) {
            List<String> v = values.get(name);
            return v == null ? "" : v.get(v.size() - 1);
        }

        boolean flag(String name) {
            return "1".equals(get(name));
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The last access_token, "" when none. */
        String token() {
            return get("access_token");
        }
    }
}
