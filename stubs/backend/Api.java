// Stand-in for the app's backend server: the /api endpoints, each answered from the store.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.FilePart;
import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One handler per endpoint of the app's request classes (com.daltaro.net). Paths, methods and
 * parameter names are the ones those classes send; answers are the JSON their parsers read.
 * Error codes are the app's ErrorCode numbers: 1002 not signed in / unknown user, 1003 user
 * exists, 1004 invalid credentials, 1005 duplicate action, 1006 wrong password for an existing
 * email, 1008 not allowed, 2001/2701 social account already connected, 2002/2702 no social data,
 * 5000 does not exist, 6001 already following.
 */
class Api
{
    static final int PAGE_SIZE = 20;
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    private final BackendServer server;
    private final Store store;
    private final String base = BackendServer.BASE;
    private final Random random = new Random(7);

    Api(BackendServer server, Store store)
    {
        this.server = server;
        this.store = store;
    }

    private Views views(Req r)
    {
        return new Views(store, r.user, base);
    }

    private static ObjectNode obj()
    {
        return Views.MAPPER.createObjectNode();
    }

    static <T> List<T> page(List<T> list, int page, int perPage)
    {
        int p = Math.max(page, 1);
        int per = perPage > 0 ? perPage : PAGE_SIZE;
        int from = (p - 1) * per;
        if (from >= list.size())
        {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + per)));
    }

    private static int offset(int page, int perPage)
    {
        return (Math.max(page, 1) - 1) * (perPage > 0 ? perPage : PAGE_SIZE);
    }

    /** The id of the channels directory's stream of streams, which holds every channel. */
    static final String ALL_CHANNELS = "999999";

    /** One page of the channels, each with its first posts. */
    private ArrayNode channels(Req r, int page, int per)
    {
        Views v = views(r);
        ArrayNode a = v.arr();
        int order = offset(page, per);
        for (Store.Channel c : page(store.channels, page, per))
        {
            a.add(v.channel(c, streamSequences(c.id, r.user), order++));
        }
        return a;
    }

    private ArrayNode sequences(Req r, List<Store.Sequence> list, int page, int per)
    {
        Views v = views(r);
        ArrayNode a = v.arr();
        int order = offset(page, per);
        for (Store.Sequence s : page(list, page, per))
        {
            a.add(v.sequence(s, order++));
        }
        return a;
    }

    private Store.Sequence sequenceOr5000(String id)
    {
        Store.Sequence s = store.sequence(id);
        if (s == null)
        {
            throw new ApiError(5000, "No sequence " + id);
        }
        return s;
    }

    private Store.User userOr5000(String id)
    {
        Store.User u = store.user(id);
        if (u == null)
        {
            throw new ApiError(5000, "No user " + id);
        }
        return u;
    }

    static Set<String> tagsIn(String... texts)
    {
        Set<String> tags = new java.util.LinkedHashSet<>();
        for (String t : texts)
        {
            if (t != null)
            {
                Matcher m = HASHTAG.matcher(t);
                while (m.find())
                {
                    tags.add(m.group(1).toLowerCase(Locale.ROOT));
                }
            }
        }
        return tags;
    }

    private static String cleanTag(String tag)
    {
        String t = tag.trim();
        while (t.startsWith("#"))
        {
            t = t.substring(1);
        }
        return t.toLowerCase(Locale.ROOT);
    }

    /** The sequences of a stream id: recent, following, featured, welcome, or a channel's id. */
    List<Store.Sequence> streamSequences(String streamId, Store.User viewer)
    {
        List<Store.Sequence> out = new ArrayList<>();
        for (Store.Sequence s : store.liveSequences())
        {
            boolean in;
            switch (streamId)
            {
                case "recent":
                case "home":
                    in = true;
                    break;
                case "following":
                    in = viewer != null && (s.creatorId.equals(viewer.id) || store.isFollowing(viewer.id, s.creatorId));
                    break;
                case "featured":
                    in = s.featured;
                    break;
                case "welcome":
                    in = s.category.endsWith("_video") && !s.gifStyle;
                    break;
                default:
                    in = s.streamIds.contains(streamId);
            }
            if (in)
            {
                out.add(s);
            }
        }
        return out;
    }

    private boolean knownStream(String streamId)
    {
        return streamId.equals("recent") || streamId.equals("home") || streamId.equals("following")
            || streamId.equals("featured") || streamId.equals("welcome") || store.channel(streamId) != null;
    }

    private List<Store.Sequence> hashtagSequences(String tags)
    {
        Set<String> wanted = new HashSet<>();
        for (String t : tags.split(","))
        {
            if (!t.trim().isEmpty())
            {
                wanted.add(cleanTag(t));
            }
        }
        List<Store.Sequence> out = new ArrayList<>();
        for (Store.Sequence s : store.liveSequences())
        {
            for (String t : s.hashtags)
            {
                if (wanted.contains(t))
                {
                    out.add(s);
                    break;
                }
            }
        }
        return out;
    }

    /** Hashtags in use, most used first. */
    private List<Map.Entry<String, Integer>> hashtagCounts()
    {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Sequence s : store.liveSequences())
        {
            for (String t : s.hashtags)
            {
                counts.merge(t, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    private String storeUpload(FilePart part, String prefix)
    {
        if (part == null || part.bytes == null)
        {
            return null;
        }
        String ext = "";
        int dot = part.fileName == null ? -1 : part.fileName.lastIndexOf('.');
        if (dot >= 0)
        {
            ext = part.fileName.substring(dot).toLowerCase(Locale.ROOT);
        }
        String name = prefix + "_" + store.newId() + ext;
        store.putFile(name, contentType(ext), part.bytes);
        return base + "/media/" + name;
    }

    private static String contentType(String ext)
    {
        switch (ext)
        {
            case ".png":
                return "image/png";
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".gif":
                return "image/gif";
            case ".mp4":
            case ".m4v":
                return "video/mp4";
            case ".3gp":
                return "video/3gpp";
            case ".webm":
                return "video/webm";
            default:
                return "application/octet-stream";
        }
    }

    private static String extension(String url)
    {
        int dot = url.lastIndexOf('.');
        return dot > url.lastIndexOf('/') ? url.substring(dot).toLowerCase(Locale.ROOT) : "";
    }

    private static boolean isVideo(String url)
    {
        String u = url == null ? "" : url.toLowerCase(Locale.ROOT);
        return u.endsWith(".mp4") || u.endsWith(".m4v") || u.endsWith(".3gp") || u.endsWith(".webm") || u.endsWith(".mov");
    }

    private Store.Upload recordUpload(Req r, String endpoint)
    {
        Store.Upload u = new Store.Upload();
        u.id = store.newId();
        u.userId = r.user == null ? null : r.user.id;
        u.endpoint = endpoint;
        for (Map.Entry<String, List<String>> e : r.form.entrySet())
        {
            u.fields.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        for (Map.Entry<String, FilePart> e : r.files.entrySet())
        {
            u.fileNames.put(e.getKey(), e.getValue().fileName);
            u.fileSizes.put(e.getKey(), e.getValue().bytes.length);
        }
        store.uploads.add(u);
        return u;
    }

    static Store.Asset asset(Store store, String type, String data, String mimeType)
    {
        Store.Asset a = new Store.Asset();
        a.id = store.newId();
        a.type = type;
        a.data = data;
        a.mimeType = mimeType;
        return a;
    }

    /** A new sequence by the given user, placed in every stream it belongs to. */
    static Store.Sequence newSequence(Store store, String creatorId, String category, String name, String description)
    {
        Store.Sequence s = new Store.Sequence();
        s.id = store.newId();
        s.creatorId = creatorId;
        s.category = category;
        s.name = name;
        s.description = description;
        s.releasedAt = store.tick();
        s.hashtags.addAll(tagsIn(name, description));
        Store.Node n = new Store.Node();
        n.id = store.newId();
        s.nodes.add(n);
        store.sequences.add(s);
        return s;
    }

    private void notifyFollowersOfPost(Store.Sequence s)
    {
        Store.User creator = store.user(s.creatorId);
        for (String follower : store.followersOf(s.creatorId))
        {
            store.notify(follower, s.creatorId, "post", (creator == null ? "Someone" : creator.name) + " posted " + s.name,
                "machinima://content/" + s.id, s.previewUrl);
        }
    }

    private ObjectNode sequenceIdPayload(Store.Sequence s)
    {
        return obj().put("sequence_id", s.id);
    }

    private Store.User login(Store.User u)
    {
        if (u.token == null)
        {
            store.issueToken(u);
        }
        return u;
    }

    static String sha256Upper(String s)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
            {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Boolean flag(String v)
    {
        return v == null || !(v.equals("0") || v.equalsIgnoreCase("false"));
    }

    static final String[] PREFERENCE_KEYS = {"notification_creator_post", "notification_follow_post",
        "notification_comment_post", "notification_private_message", "notification_new_follower",
        "notification_tag_post", "notification_mention", "notification_like_post"};

    private Map<String, Boolean> preferencesOf(Req r)
    {
        Map<String, Boolean> prefs = r.user != null ? r.user.preferences
            : store.devicePreferences.computeIfAbsent(String.valueOf(r.deviceId), k -> new LinkedHashMap<>());
        for (String key : PREFERENCE_KEYS)
        {
            prefs.putIfAbsent(key, Boolean.TRUE);
        }
        return prefs;
    }

    // ---- registration -------------------------------------------------------------------------

    void register()
    {
        // -- template and tracking
        server.route("GET", "/api/template", r -> {
            if (Template.templateError != 0)
            {
                throw new ApiError(Template.templateError, "Template unavailable");
            }
            return new Template(store, views(r), base).build();
        });
        server.route("GET", "/api/tracking/{event}", r -> {
            Store.TrackingPing ping = new Store.TrackingPing();
            ping.event = r.var("event");
            ping.userId = r.user == null ? null : r.user.id;
            ping.sessionId = r.sessionId;
            for (Map.Entry<String, String> e : r.queryParams.entrySet())
            {
                if (!e.getValue().isEmpty())
                {
                    ping.values.put(e.getKey(), e.getValue());
                }
            }
            store.trackingPings.add(ping);
            return obj();
        });

        registerSequences();
        registerComments();
        registerAccount();
        registerUsers();
        registerHashtags();
        registerCreation();
        registerMessages();
    }

    private void registerSequences()
    {
        server.route("GET", "/api/sequence/detail_list_by_stream/{stream}/{filter}/{page}/{per}", r -> {
            String stream = r.var("stream");
            if (stream.equals(ALL_CHANNELS))
            {
                return channels(r, r.intVar("page", 1), r.intVar("per", PAGE_SIZE));
            }
            if (!knownStream(stream))
            {
                throw new ApiError(5000, "No stream " + stream);
            }
            r.streamId = stream;
            return sequences(r, streamSequences(stream, r.user), r.intVar("page", 1), r.intVar("per", PAGE_SIZE));
        });
        Handler withMarquee = r -> {
            String stream = r.var("stream");
            int page = r.intVar("page", 1);
            int per = r.intVar("per", PAGE_SIZE);
            Views v = views(r);
            ObjectNode o = obj();
            ArrayNode marquee = o.putArray("marquee");
            ArrayNode content = o.putArray("content");
            r.streamId = stream;
            if (stream.equals("directory"))
            {
                content.addAll(channels(r, page, per));
                if (page <= 1)
                {
                    // a stream of streams: every channel, one level down
                    Store.Channel all = new Store.Channel();
                    all.id = ALL_CHANNELS;
                    all.name = "All channels";
                    all.description = "Every channel";
                    all.previewUrl = store.channels.get(0).previewUrl;
                    ObjectNode group = v.channel(all, new ArrayList<>(), store.channels.size());
                    group.put("stream_content_type", "stream").put("count", store.channels.size());
                    group.set("stream_items", channels(r, 1, per));
                    content.add(group);
                }
                return o;
            }
            if (!knownStream(stream))
            {
                throw new ApiError(5000, "No stream " + stream);
            }
            if (page <= 1 && !stream.equals("following"))
            {
                int i = 0;
                for (Store.Sequence s : streamSequences("featured", r.user))
                {
                    marquee.add(v.sequence(s, i++));
                }
            }
            content.addAll(sequences(r, streamSequences(stream, r.user), page, per));
            return o;
        };
        server.route("GET", "/api/sequence/detail_list_by_stream_with_marquee/{stream}/{page}/{per}", withMarquee);
        Handler hashtagMarquee = r -> {
            ObjectNode o = obj();
            o.putArray("marquee");
            ArrayNode content = o.putArray("content");
            String tags = r.var("tags");
            if (tags != null)
            {
                content.addAll(sequences(r, hashtagSequences(tags), r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
            }
            return o;
        };
        server.route("GET", "/api/sequence/detail_list_by_hashtag_with_marquee/{tags}/{page}/{per}", hashtagMarquee);
        server.route("GET", "/api/sequence/detail_list_by_hashtag_with_marquee/{page}/{per}", hashtagMarquee);
        Handler fetch = r -> {
            Store.Sequence s = sequenceOr5000(r.var("id"));
            if (r.var("stream") != null)
            {
                r.streamId = r.var("stream");
            }
            ArrayNode a = views(r).arr();
            ObjectNode o = a.addObject().setAll(views(r).sequence(s, 0));
            if (s.category.endsWith("_video"))
            {
                // The end card offers the next video post, and the ad break (when set) a pre-roll ad.
                ObjectNode card = o.putObject("endcard").put("share", true).put("repost", true).put("gif", true);
                for (Store.Sequence next : store.sequences)
                {
                    if (next != s && !next.removed && next.category.endsWith("_video") && !card.has("autoplay"))
                    {
                        card.putObject("autoplay").put("stream_name", "Videos").put("timer_ms", 5000)
                            .set("sequence", views(r).sequence(next, 0));
                    }
                }
                if (store.adPublisherId != null)
                {
                    o.putArray("ad_breaks").addObject().putArray("fallbacks").addObject().put("ad_system", "misavo")
                        .put("timeout", store.adTimeoutMs).put("publisher_id", store.adPublisherId);
                }
            }
            return a;
        };
        server.route("GET", "/api/sequence/fetch/{id}", fetch);
        server.route("GET", "/api/sequence/fetch/{id}/{stream}", fetch);
        server.route("GET", "/api/sequence/detail_list_by_user/{user}/{page}/{per}", r -> {
            Store.User u = userOr5000(r.var("user"));
            List<Store.Sequence> list = new ArrayList<>();
            for (Store.Sequence s : store.liveSequences())
            {
                if (s.creatorId.equals(u.id))
                {
                    list.add(s);
                }
            }
            return sequences(r, list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE));
        });
        server.route("GET", "/api/sequence/detail_list_by_hashtag/{tags}/{page}/{per}",
            r -> sequences(r, hashtagSequences(r.var("tags")), r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
        server.route("GET", "/api/sequence/detail_list_by_liked/{page}", r -> {
            Store.User me = r.requireUser();
            List<Store.Sequence> liked = new ArrayList<>();
            for (Store.Sequence s : store.liveSequences())
            {
                if (s.likers.contains(me.id))
                {
                    liked.add(s);
                }
            }
            ObjectNode o = obj();
            o.putArray("marquee");
            o.putArray("content").addAll(sequences(r, liked, r.intVar("page", 1), PAGE_SIZE));
            return o;
        });
        server.route("GET", "/api/sequence/liked_by_users/{id}/{page}", r -> {
            Store.Sequence s = sequenceOr5000(r.var("id"));
            List<Store.User> likers = new ArrayList<>();
            for (String id : s.likers)
            {
                if (store.user(id) != null)
                {
                    likers.add(store.user(id));
                }
            }
            ObjectNode o = obj();
            o.set("users", views(r).users(page(likers, r.intVar("page", 1), PAGE_SIZE)));
            return o;
        });
        server.route("POST", "/api/sequence/like", r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            if (!s.likers.add(me.id))
            {
                throw new ApiError(1005, "Already liked");
            }
            store.notify(s.creatorId, me.id, "like", me.name + " liked " + s.name, "machinima://content/" + s.id, s.previewUrl);
            return views(r).counts(s).put("sequence_id", s.id);
        });
        server.route("POST", "/api/sequence/unlike", r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            if (!s.likers.remove(me.id))
            {
                throw new ApiError(1005, "Not liked");
            }
            return views(r).counts(s).put("sequence_id", s.id);
        });
        server.route("POST", "/api/sequence/flag", r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            s.flaggedBy.add(me.id);
            return sequenceIdPayload(s);
        });
        server.route("POST", "/api/sequence/remove", r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            if (!s.creatorId.equals(me.id))
            {
                throw new ApiError(1008, "Not the creator");
            }
            s.removed = true;
            return sequenceIdPayload(s);
        });
        server.route("POST", "/api/repost/create", r -> {
            Store.User me = r.requireUser();
            String nodeId = r.required("parent_node_id");
            Store.Sequence parent = store.sequenceByNode(nodeId);
            if (parent == null)
            {
                throw new ApiError(5000, "No node " + nodeId);
            }
            if (store.hasReposted(me.id, parent.id))
            {
                throw new ApiError(1005, "Already reposted");
            }
            String category = parent.category.replace("owner_", "ugc_");
            if (category.equals("ugc_video") || category.equals("ugc_image"))
            {
                category = category + "_repost";
            }
            String name = r.param("name") != null ? r.param("name") : parent.name;
            Store.Sequence copy = newSequence(store, me.id, category, name, parent.description);
            copy.nodes.clear();
            copy.nodes.addAll(parent.nodes);
            copy.previewUrl = parent.previewUrl;
            copy.gifStyle = parent.gifStyle;
            copy.parentSequenceId = parent.id;
            copy.parentUserId = parent.creatorId;
            Store.Repost rp = new Store.Repost();
            rp.id = copy.id;
            rp.userId = me.id;
            rp.parentNodeId = nodeId;
            rp.sequenceId = parent.id;
            rp.name = r.param("name");
            rp.createdAt = copy.releasedAt;
            store.reposts.add(rp);
            store.notify(parent.creatorId, me.id, "repost", me.name + " reposted " + parent.name,
                "machinima://content/" + copy.id, parent.previewUrl);
            return sequenceIdPayload(copy);
        });
    }

    private void registerComments()
    {
        server.route("GET", "/api/comment/all/{seq}/{page}/{per}", r -> {
            sequenceOr5000(r.var("seq"));
            List<Store.Comment> list = store.commentsOf(r.var("seq"));
            Collections.reverse(list);
            return comments(r, page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
        });
        Handler byAsset = r -> {
            String assetId = r.var("asset");
            Store.Sequence s = store.sequenceByAsset(assetId);
            if (s == null)
            {
                throw new ApiError(5000, "No asset " + assetId);
            }
            boolean filtered = r.path.contains("/all_by_asset_filtered/");
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment c : store.commentsOf(s.id))
            {
                if (!filtered || assetId.equals(c.assetId))
                {
                    list.add(c);
                }
            }
            Collections.reverse(list);
            return comments(r, page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
        };
        server.route("GET", "/api/comment/all_by_asset/{asset}/{page}/{per}", byAsset);
        server.route("GET", "/api/comment/all_by_asset_filtered/{asset}/{page}/{per}", byAsset);
        server.route("GET", "/api/comment/fetch/{id}", r -> views(r).comment(commentOr5000(r.var("id"))));
        server.route("POST", "/api/comment/add", r -> {
            Store.User me = r.requireUser();
            String seqId = r.param("sequence_id") != null ? r.param("sequence_id") : r.param("seq_id");
            Store.Sequence s = sequenceOr5000(seqId == null ? "" : seqId);
            Store.Comment c = store.addComment(s.id, me.id, r.param("text"));
            fillComment(r, c);
            store.notify(s.creatorId, me.id, "comment", me.name + " commented on " + s.name,
                "machinima://comment/" + s.id + "/" + c.id, s.previewUrl);
            return views(r).comment(c);
        });
        server.route("POST", "/api/comment/edit", r -> {
            Store.User me = r.requireUser();
            Store.Comment c = commentOr5000(r.required("comment_id"));
            if (!c.userId.equals(me.id))
            {
                throw new ApiError(1008, "Not the author");
            }
            if (r.param("text") != null)
            {
                c.text = r.param("text");
            }
            fillComment(r, c);
            return views(r).comment(c);
        });
        server.route("POST", "/api/comment/remove", r -> {
            Store.User me = r.requireUser();
            Store.Comment c = commentOr5000(r.required("comment_id"));
            Store.Sequence s = store.sequence(c.sequenceId);
            if (!c.userId.equals(me.id) && (s == null || !s.creatorId.equals(me.id)))
            {
                throw new ApiError(1008, "Not allowed");
            }
            c.removed = true;
            return views(r).comment(c);
        });
        server.route("POST", "/api/comment/flag", r -> {
            Store.User me = r.requireUser();
            Store.Comment c = commentOr5000(r.required("comment_id"));
            c.flaggedBy.add(me.id);
            return views(r).comment(c);
        });
    }

    private Store.Comment commentOr5000(String id)
    {
        Store.Comment c = store.comment(id);
        if (c == null)
        {
            throw new ApiError(5000, "No comment " + id);
        }
        return c;
    }

    private void fillComment(Req r, Store.Comment c)
    {
        if (r.param("parent_id") != null)
        {
            c.parentId = r.param("parent_id");
        }
        if (r.param("asset_id") != null)
        {
            c.assetId = r.param("asset_id");
        }
        if (r.param("media_type") != null)
        {
            c.mediaType = r.param("media_type");
        }
        c.gifStyle = "true".equals(r.param("is_gif_style"));
        if (r.param("realtime") != null)
        {
            try
            {
                c.realtime = Long.parseLong(r.param("realtime").trim());
            }
            catch (NumberFormatException ignored)
            {
                c.realtime = null;
            }
        }
        String media = storeUpload(r.files.get("media_data"), "comment");
        if (media != null)
        {
            c.mediaUrl = media;
            c.thumbnailUrl = isVideo(media) ? base + "/media/thumb_" + c.id + ".png" : media;
            if (c.mediaType == null)
            {
                c.mediaType = isVideo(media) ? "video" : "image";
            }
        }
        if (!r.files.isEmpty() || r.param("media_type") != null)
        {
            recordUpload(r, r.path);
        }
    }

    private ArrayNode comments(Req r, List<Store.Comment> list)
    {
        Views v = views(r);
        ArrayNode a = v.arr();
        for (Store.Comment c : list)
        {
            a.add(v.comment(c));
        }
        return a;
    }

    private void registerAccount()
    {
        server.route("POST", "/api/login", r -> {
            String email = r.param("email");
            String password = r.param("password");
            Store.User u = email == null ? null : store.userByEmail(email);
            if (u == null)
            {
                throw new ApiError(1002, "No user with this email");
            }
            if (password == null || !password.equals(u.password))
            {
                throw new ApiError(1004, "Wrong password");
            }
            r.user = login(u);
            return views(r).login(u);
        });
        server.route("POST", "/api/login/facebook", r -> {
            String token = r.param("facebook_access_token");
            for (Store.User u : store.users)
            {
                if (token != null && token.equals(u.facebookToken))
                {
                    r.user = login(u);
                    return views(r).login(u);
                }
            }
            throw new ApiError(5000, "No user for this Facebook account");
        });
        server.route("POST", "/api/login/twitter", r -> {
            Store.User u = twitterUser(r);
            if (u == null)
            {
                throw new ApiError(5000, "No user for this Twitter account");
            }
            u.twitterToken = r.param("access_token");
            u.twitterSecret = r.param("access_secret");
            r.user = login(u);
            return views(r).login(u);
        });
        server.route("POST", "/api/account/create", r -> {
            String email = r.param("email") == null ? "" : r.param("email").trim();
            String password = r.param("password") == null ? "" : r.param("password");
            if (email.isEmpty() || password.isEmpty())
            {
                throw new ApiError(1004, "Email and password are required");
            }
            Store.User existing = store.userByEmail(email);
            if (existing != null)
            {
                if (!password.equals(existing.password))
                {
                    throw new ApiError(1006, "Wrong password for an existing email");
                }
                r.user = login(existing);
                return views(r).login(existing);
            }
            Store.User u = store.addUser(email, password, emptyToNull(r.param("name")));
            u.location = emptyToNull(r.param("profile_location"));
            u.tagline = emptyToNull(r.param("profile_tagline"));
            u.profileImage = storeUpload(r.files.get("profile_image"), "avatar");
            recordUpload(r, r.path);
            store.issueToken(u);
            r.user = u;
            return views(r).login(u);
        });
        server.route("POST", "/api/account/update", r -> {
            Store.User me = r.requireUser();
            String newPassword = r.param("new_password");
            if (newPassword != null && !newPassword.isEmpty())
            {
                if (!String.valueOf(me.password).equals(r.param("current_password")))
                {
                    throw new ApiError(1006, "Wrong current password");
                }
                me.password = newPassword;
            }
            if (r.param("email") != null)
            {
                Store.User other = store.userByEmail(r.param("email"));
                if (other != null && other != me)
                {
                    throw new ApiError(1003, "Email in use");
                }
                me.email = r.param("email").trim();
            }
            if (r.param("name") != null)
            {
                me.name = r.param("name");
            }
            if (r.param("profile_location") != null)
            {
                me.location = r.param("profile_location");
            }
            if (r.param("profile_tagline") != null)
            {
                me.tagline = r.param("profile_tagline");
            }
            String avatar = storeUpload(r.files.get("profile_image"), "avatar");
            if (avatar != null)
            {
                me.profileImage = avatar;
            }
            recordUpload(r, r.path);
            return views(r).login(me);
        });
        server.route("POST", "/api/account/create/via_facebook", r -> {
            String token = r.param("facebook_access_token");
            if (token == null || token.isEmpty())
            {
                throw new ApiError(2002, "No Facebook data");
            }
            for (Store.User u : store.users)
            {
                if (token.equals(u.facebookToken))
                {
                    throw new ApiError(2001, "Facebook account already connected");
                }
            }
            Store.User u = store.addUser(null, null, null);
            u.facebookToken = token;
            store.issueToken(u);
            r.user = u;
            return views(r).login(u);
        });
        server.route("POST", "/api/account/create/via_twitter", r -> {
            if (r.param("twitter_id") == null || r.param("twitter_id").isEmpty() || r.param("access_token") == null)
            {
                throw new ApiError(2702, "No Twitter data");
            }
            if (twitterUser(r) != null)
            {
                throw new ApiError(2701, "Twitter account already connected");
            }
            Store.User u = store.addUser(null, null, null);
            u.twitterId = r.param("twitter_id");
            u.twitterToken = r.param("access_token");
            u.twitterSecret = r.param("access_secret");
            store.issueToken(u);
            r.user = u;
            return views(r).login(u);
        });
        server.route("POST", "/api/password_reset_request", r -> {
            Store.User u = store.userByEmail(r.required("email"));
            if (u == null)
            {
                throw new ApiError(5000, "No user with this email");
            }
            u.resetToken = String.format("%06d", random.nextInt(1_000_000));
            u.deviceToken = java.util.UUID.randomUUID().toString();
            return obj().put("device_token", u.deviceToken);
        });
        server.route("POST", "/api/password_reset", r -> {
            String userToken = r.param("user_token");
            String deviceToken = r.param("device_token");
            Store.User found = null;
            for (Store.User u : store.users)
            {
                if (u.resetToken != null && u.resetToken.equals(userToken) && u.deviceToken != null
                    && u.deviceToken.equals(deviceToken))
                {
                    found = u;
                }
            }
            if (found == null)
            {
                throw new ApiError(5000, "No such reset token");
            }
            String newPassword = r.param("new_password");
            if (newPassword == null || newPassword.isEmpty())
            {
                ObjectNode o = views(r).user(found);
                o.put("status", found.isComplete() ? "complete" : "incomplete");
                return o;
            }
            found.password = newPassword;
            found.resetToken = null;
            found.deviceToken = null;
            store.issueToken(found);
            r.user = found;
            return views(r).login(found);
        });
        server.route("GET", "/api/tos", r -> {
            Store.User owner = store.users.isEmpty() ? null : store.users.get(0);
            return obj().put("html", "<html><body><h1>Terms of Service</h1><p>Posts belong to their creators."
                + " This community is run by " + (owner == null ? "its owner" : owner.name) + ".</p></body></html>");
        });
        server.route("GET", "/api/device/preferences", r -> preferencesJson(preferencesOf(r)));
        server.route("POST", "/api/device/preferences", r -> {
            Map<String, Boolean> prefs = preferencesOf(r);
            for (String key : PREFERENCE_KEYS)
            {
                if (r.param(key) != null)
                {
                    prefs.put(key, flag(r.param(key)));
                }
            }
            return preferencesJson(prefs);
        });
        server.route("POST", "/api/device/register_push_id", r -> {
            String pushId = r.required("push_id");
            ArrayNode a = views(r).arr();
            if (r.user != null)
            {
                r.user.pushId = pushId;
            }
            else
            {
                preferencesOf(r);
                store.devicePushIds.put(String.valueOf(r.deviceId), pushId);
            }
            a.add(pushId);
            return a;
        });
        server.route("POST", "/api/receipt", r -> {
            Store.Receipt receipt = new Store.Receipt();
            receipt.id = store.newId();
            receipt.userId = r.user == null ? null : r.user.id;
            receipt.originalJson = r.required("originalJson");
            receipt.receivedAt = System.currentTimeMillis();
            store.receipts.add(receipt);
            return obj().put("receipt_id", receipt.id);
        });
    }

    private static String emptyToNull(String s)
    {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private Store.User twitterUser(Req r)
    {
        String id = r.param("twitter_id");
        for (Store.User u : store.users)
        {
            if (id != null && id.equals(u.twitterId))
            {
                return u;
            }
        }
        return null;
    }

    private static ObjectNode preferencesJson(Map<String, Boolean> prefs)
    {
        ObjectNode o = obj();
        for (Map.Entry<String, Boolean> e : prefs.entrySet())
        {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    private void registerUsers()
    {
        server.route("GET", "/api/userinfo/fetch/{ids}", r -> {
            List<Store.User> found = new ArrayList<>();
            for (String id : r.var("ids").split(","))
            {
                Store.User u = store.user(id.trim());
                if (u != null)
                {
                    found.add(u);
                }
            }
            if (found.isEmpty())
            {
                throw new ApiError(5000, "No such users");
            }
            return views(r).users(found);
        });
        Handler search = r -> {
            String term = r.var("term").toLowerCase(Locale.ROOT).trim();
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.users)
            {
                if ((u.name != null && u.name.toLowerCase(Locale.ROOT).contains(term))
                    || (u.email != null && u.email.toLowerCase(Locale.ROOT).contains(term)))
                {
                    found.add(u);
                }
            }
            return views(r).users(page(found, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
        };
        server.route("GET", "/api/userinfo/search_paginate/{term}", search);
        server.route("GET", "/api/userinfo/search_paginate/{term}/{page}", search);
        server.route("GET", "/api/userinfo/search_paginate/{term}/{page}/{per}", search);
        server.route("GET", "/api/discover/users", r -> {
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users)
            {
                if (u.isComplete() && (r.user == null || !u.id.equals(r.user.id)))
                {
                    list.add(u);
                }
            }
            list.sort((a, b) -> store.followersOf(b.id).size() - store.followersOf(a.id).size());
            return usersWithRecent(r, list);
        });
        server.route("GET", "/api/discover/suggested_users", r -> {
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users)
            {
                if (u.isComplete() && (r.user == null || (!u.id.equals(r.user.id) && !store.isFollowing(r.user.id, u.id))))
                {
                    list.add(u);
                }
            }
            return usersWithRecent(r, list);
        });
        server.route("GET", "/api/follow/counts/{user}", r -> {
            Store.User u = userOr5000(r.var("user"));
            return obj().put("followers", store.followersOf(u.id).size()).put("subscribed_to", store.followedBy(u.id).size());
        });
        server.route("GET", "/api/follow/is_follower/{me}/{user}",
            r -> obj().put("relationship_exists", store.isFollowing(r.var("me"), r.var("user"))));
        server.route("GET", "/api/follow/subscribed_to_list/{user}/{page}/{per}", r -> {
            Store.User u = userOr5000(r.var("user"));
            return usersObject(r, store.followedBy(u.id));
        });
        server.route("GET", "/api/follow/followers_list/{user}/{page}/{per}", r -> {
            Store.User u = userOr5000(r.var("user"));
            return usersObject(r, store.followersOf(u.id));
        });
        server.route("POST", "/api/follow/add", r -> {
            Store.User me = r.requireUser();
            Store.User target = userOr5000(r.required("target_user_id"));
            if (target == me)
            {
                throw new ApiError(1008, "Cannot follow yourself");
            }
            if (store.isFollowing(me.id, target.id))
            {
                throw new ApiError(6001, "Already following");
            }
            follow(me, target, r.param("source"));
            return obj().put("target_user_id", target.id);
        });
        server.route("POST", "/api/follow/batchadd", r -> {
            Store.User me = r.requireUser();
            ArrayNode added = views(r).arr();
            for (String id : r.params("target_user_ids[]"))
            {
                Store.User target = store.user(id.trim());
                if (target != null && target != me && !store.isFollowing(me.id, target.id))
                {
                    follow(me, target, r.param("source"));
                    added.add(target.id);
                }
            }
            ObjectNode o = obj();
            o.set("target_user_ids", added);
            return o;
        });
        server.route("POST", "/api/follow/remove", r -> {
            Store.User me = r.requireUser();
            String target = r.required("target_user_id");
            boolean removed = store.follows.removeIf(f -> f.followerId.equals(me.id) && f.followedId.equals(target));
            if (!removed)
            {
                throw new ApiError(5000, "Not following");
            }
            return obj().put("target_user_id", target);
        });
        Handler social = r -> {
            boolean facebook = r.var("network").equals("facebook");
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.users)
            {
                boolean linked = facebook ? u.facebookToken != null : u.twitterId != null;
                if (linked && (r.user == null || !u.id.equals(r.user.id)))
                {
                    found.add(u);
                }
            }
            return views(r).users(found);
        };
        server.route("GET", "/api/friend/find/{network}/{token}", social);
        server.route("GET", "/api/friend/find/{network}/{token}/{secret}", social);
        server.route("GET", "/api/friend/find/{network}/{token}/{secret}/{page}", social);
        server.route("POST", "/api/friend/find_by_email", r -> {
            Set<String> hashes = new HashSet<>();
            for (String h : String.valueOf(r.param("emails")).split(","))
            {
                hashes.add(h.trim().toUpperCase(Locale.ROOT));
            }
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.users)
            {
                if (u.email != null && hashes.contains(sha256Upper(u.email)) && (r.user == null || !u.id.equals(r.user.id)))
                {
                    found.add(u);
                }
            }
            return views(r).users(found);
        });
    }

    private void follow(Store.User me, Store.User target, String source)
    {
        store.addFollow(me.id, target.id, source);
        store.notify(target.id, me.id, "follow", me.name + " followed you", "machinima://profile/" + me.id, me.profileImage);
    }

    private ArrayNode usersWithRecent(Req r, List<Store.User> list)
    {
        Views v = views(r);
        ArrayNode a = v.arr();
        for (Store.User u : list)
        {
            a.add(v.userWithRecent(u));
        }
        return a;
    }

    private ObjectNode usersObject(Req r, List<String> ids)
    {
        List<Store.User> list = new ArrayList<>();
        for (String id : ids)
        {
            if (store.user(id) != null)
            {
                list.add(store.user(id));
            }
        }
        ObjectNode o = obj();
        o.set("users", views(r).users(page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE))));
        return o;
    }

    private void registerHashtags()
    {
        server.route("GET", "/api/discover/hashtags", r -> {
            ArrayNode a = views(r).arr();
            for (Map.Entry<String, Integer> e : hashtagCounts())
            {
                ObjectNode h = a.addObject();
                h.put("tag", e.getKey());
                h.put("count", String.valueOf(e.getValue()));
                h.put("isFollowing", r.user != null && r.user.followedHashtags.contains(e.getKey()));
            }
            return a;
        });
        server.route("GET", "/api/hashtag/search/{query}/{page}/{per}", r -> {
            String q = cleanTag(r.var("query"));
            List<String> found = new ArrayList<>();
            for (Map.Entry<String, Integer> e : hashtagCounts())
            {
                if (e.getKey().contains(q))
                {
                    found.add(e.getKey());
                }
            }
            ArrayNode a = views(r).arr();
            for (String t : page(found, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)))
            {
                a.add(t);
            }
            return a;
        });
        server.route("GET", "/api/hashtag/is_subscribed_to/{tag}", r -> obj().put("is_subscribed_to",
            r.user != null && r.user.followedHashtags.contains(cleanTag(r.var("tag")))));
        server.route("GET", "/api/hashtag/subscribed_to_list/{page}/{per}", r -> {
            Store.User me = r.requireUser();
            ObjectNode o = obj();
            ArrayNode tags = o.putArray("tags");
            for (String t : page(new ArrayList<>(me.followedHashtags), r.intVar("page", 1), r.intVar("per", PAGE_SIZE)))
            {
                tags.addObject().put("tag", t);
            }
            return o;
        });
        server.route("POST", "/api/hashtag/follow", r -> {
            Store.User me = r.requireUser();
            String tag = cleanTag(r.required("hashtag"));
            if (!me.followedHashtags.add(tag))
            {
                throw new ApiError(1005, "Already following #" + tag);
            }
            return obj().put("hashtag", tag);
        });
        server.route("POST", "/api/hashtag/unfollow", r -> {
            Store.User me = r.requireUser();
            String tag = cleanTag(r.required("hashtag"));
            if (!me.followedHashtags.remove(tag))
            {
                throw new ApiError(5000, "Not following #" + tag);
            }
            return obj().put("hashtag", tag);
        });
        server.route("GET", "/api/image/search/{query}/{page}/{per}", r -> {
            ArrayNode a = views(r).arr();
            for (Store.Sequence s : page(matching(r.var("query"), false), r.intVar("page", 1), r.intVar("per", PAGE_SIZE)))
            {
                String url = s.nodes.get(0).assets.get(0).data;
                a.addObject().put("url", url).put("thumbnail", s.previewUrl);
            }
            return a;
        });
        server.route("GET", "/api/image/gif_search/{query}/{page}/{per}",
            r -> gifs(r, page(matching(r.var("query"), true), r.intVar("page", 1), r.intVar("per", PAGE_SIZE))));
        server.route("GET", "/api/image/trending_gifs/{page}/{per}",
            r -> gifs(r, page(matching("", true), r.intVar("page", 1), r.intVar("per", PAGE_SIZE))));
    }

    /** Image sequences (or GIF sequences) whose name, description or hashtags hold the query. */
    private List<Store.Sequence> matching(String query, boolean gifs)
    {
        String q = cleanTag(query);
        List<Store.Sequence> out = new ArrayList<>();
        for (Store.Sequence s : store.liveSequences())
        {
            boolean kind = gifs ? s.gifStyle : s.category.contains("_image") && !s.gifStyle;
            String text = (s.name + " " + s.description + " " + String.join(" ", s.hashtags)).toLowerCase(Locale.ROOT);
            if (kind && !s.nodes.isEmpty() && !s.nodes.get(0).assets.isEmpty() && (q.isEmpty() || text.contains(q)))
            {
                out.add(s);
            }
        }
        return out;
    }

    private ArrayNode gifs(Req r, List<Store.Sequence> list)
    {
        ArrayNode a = views(r).arr();
        for (Store.Sequence s : list)
        {
            String mp4 = s.nodes.get(0).assets.get(0).data;
            byte[] mp4Bytes = store.files.get(mp4.substring(mp4.lastIndexOf('/') + 1));
            ObjectNode g = a.addObject();
            g.put("gif_url", base + "/media/gif_" + s.id + ".gif");
            g.put("gif_size", Media.gif(0).length);
            g.put("mp4_url", mp4);
            g.put("mp4_size", mp4Bytes == null ? 0 : mp4Bytes.length);
            g.put("frames", 1);
            g.put("width", s.previewWidth);
            g.put("height", s.previewHeight);
            g.put("thumbnail", s.previewUrl);
            g.put("thumbnail_still", s.previewUrl);
            g.put("remote_id", s.id);
        }
        return a;
    }

    private void registerCreation()
    {
        server.route("POST", "/api/mediaupload/create", r -> {
            Store.User me = r.requireUser();
            FilePart file = r.files.get("media_data");
            if (file == null)
            {
                throw new ApiError(5000, "No media_data file");
            }
            String url = storeUpload(file, "upload");
            boolean video = isVideo(url);
            boolean gif = "true".equals(r.param("is_gif_style"));
            String subcategory = r.param("subcategory");
            String category;
            if (video)
            {
                category = r.param("parent_sequence_id") != null ? "ugc_video_remix" : "ugc_video";
            }
            else if ("meme".equals(subcategory))
            {
                category = "ugc_image_meme";
            }
            else if ("secret".equals(subcategory))
            {
                category = "ugc_image_secret";
            }
            else
            {
                category = "ugc_image";
            }
            Store.Sequence s = newSequence(store, me.id, category, r.param("name"), r.param("description"));
            s.gifStyle = gif;
            Store.Asset a = asset(store, "media", url, contentType(extension(url)));
            if (video)
            {
                a.bitrate = 500;
                a.loop = gif || "loop".equals(r.param("playback"));
                a.audioMuted = gif;
                a.streamAutoplay = gif;
                s.previewUrl = base + "/media/preview_" + s.id + ".png";
            }
            else
            {
                s.previewUrl = url;
            }
            s.nodes.get(0).assets.add(a);
            s.parentSequenceId = r.param("parent_sequence_id");
            if (r.param("stream_id") != null)
            {
                s.streamIds.add(r.param("stream_id"));
            }
            s.uploadFields.putAll(recordUpload(r, r.path).fields);
            store.uploads.get(store.uploads.size() - 1).sequenceId = s.id;
            shareOnCreate(r, me, s);
            notifyFollowersOfPost(s);
            return sequenceIdPayload(s);
        });
        server.route("POST", "/api/text/create", r -> {
            Store.User me = r.requireUser();
            String content = r.param("content");
            if (content == null || content.trim().isEmpty())
            {
                throw new ApiError(5000, "No content");
            }
            Store.Sequence s = newSequence(store, me.id, "ugc_text", r.param("name") == null ? content : r.param("name"),
                r.param("description"));
            s.hashtags.addAll(tagsIn(content));
            Store.Asset text = asset(store, "text", content, "text/plain");
            text.backgroundColor = r.param("background_color");
            s.nodes.get(0).assets.add(text);
            String background = storeUpload(r.files.get("background_image"), "background");
            if (background != null)
            {
                s.nodes.get(0).assets.add(asset(store, "media", background, contentType(".png")));
            }
            s.previewUrl = background != null ? background : base + "/media/text_" + s.id + ".png";
            recordUpload(r, r.path).sequenceId = s.id;
            notifyFollowersOfPost(s);
            return sequenceIdPayload(s);
        });
        server.route("POST", "/api/poll/create", r -> {
            Store.User me = r.requireUser();
            String question = r.required("question");
            Store.Sequence s = newSequence(store, me.id, "ugc_poll", r.param("name") == null ? question : r.param("name"),
                r.param("description"));
            s.hashtags.addAll(tagsIn(question));
            Store.Node node = s.nodes.get(0);
            node.question = question;
            node.interactionId = store.newId();
            for (int i = 1; i <= 2; i++)
            {
                Store.Answer answer = new Store.Answer();
                answer.id = store.newId();
                answer.label = r.required("answer" + i + "_label");
                answer.mediaUrl = storeUpload(r.files.get("answer" + i + "_media"), "answer");
                if (answer.mediaUrl == null)
                {
                    answer.mediaUrl = base + "/media/answer_" + answer.id + ".png";
                }
                answer.thumbnailUrl = isVideo(answer.mediaUrl) ? base + "/media/answer_" + answer.id + ".png" : answer.mediaUrl;
                node.answers.add(answer);
                node.assets.add(asset(store, "media", answer.mediaUrl, isVideo(answer.mediaUrl) ? "video/mp4" : "image/png"));
            }
            s.previewUrl = node.answers.get(0).thumbnailUrl;
            recordUpload(r, r.path).sequenceId = s.id;
            notifyFollowersOfPost(s);
            return sequenceIdPayload(s);
        });
        server.route("POST", "/api/pollresult/create", r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            String answerId = r.required("answer_id");
            if (pollAnswer(s, answerId) == null)
            {
                throw new ApiError(5000, "No answer " + answerId);
            }
            for (Store.PollVote v : store.pollVotes)
            {
                if (v.sequenceId.equals(s.id) && v.userId.equals(me.id))
                {
                    throw new ApiError(1005, "Already voted");
                }
            }
            Store.PollVote vote = new Store.PollVote();
            vote.sequenceId = s.id;
            vote.answerId = answerId;
            vote.userId = me.id;
            store.pollVotes.add(vote);
            return obj().put("statsequence_id", s.id).put("sequence_id", s.id).put("answer_id", answerId);
        });
        server.route("GET", "/api/pollresult/fetch/{seq}", r -> {
            Store.Sequence s = sequenceOr5000(r.var("seq"));
            if (r.user != null)
            {
                for (Store.PollVote v : store.pollVotes)
                {
                    if (v.sequenceId.equals(s.id) && v.userId.equals(r.user.id))
                    {
                        return obj().put("sequence_id", s.id).put("answer_id", v.answerId);
                    }
                }
            }
            throw new ApiError(5000, "Not voted");
        });
        server.route("GET", "/api/pollresult/summary_by_sequence/{seq}", r -> {
            Store.Sequence s = sequenceOr5000(r.var("seq"));
            ArrayNode a = views(r).arr();
            for (Store.Node n : s.nodes)
            {
                for (Store.Answer answer : n.answers)
                {
                    int count = 0;
                    for (Store.PollVote v : store.pollVotes)
                    {
                        if (v.sequenceId.equals(s.id) && v.answerId.equals(answer.id))
                        {
                            count++;
                        }
                    }
                    a.addObject().put("answer_id", answer.id).put("total_count", count);
                }
            }
            return a;
        });
        server.route("GET", "/api/pollresult/summary_by_user/{user}", r -> {
            Store.User u = userOr5000(r.var("user"));
            ArrayNode a = views(r).arr();
            for (Store.PollVote v : store.pollVotes)
            {
                if (v.userId.equals(u.id))
                {
                    a.addObject().put("sequence_id", v.sequenceId).put("answer_id", v.answerId);
                }
            }
            return a;
        });
        Handler share = r -> {
            Store.User me = r.requireUser();
            Store.Sequence s = sequenceOr5000(r.required("sequence_id"));
            Store.Share sh = new Store.Share();
            sh.userId = me.id;
            sh.sequenceId = s.id;
            sh.network = r.path.endsWith("facebook") ? "facebook" : "twitter";
            sh.accessToken = r.required("access_token");
            store.shares.add(sh);
            return sequenceIdPayload(s);
        };
        server.route("POST", "/api/share/facebook", share);
        server.route("POST", "/api/share/twitter", share);
    }

    private void shareOnCreate(Req r, Store.User me, Store.Sequence s)
    {
        String[][] networks = {{"facebook", "facebook_access_token"}, {"twitter", "twitter_access_token"}};
        for (String[] n : networks)
        {
            if (r.param(n[1]) != null)
            {
                Store.Share sh = new Store.Share();
                sh.userId = me.id;
                sh.sequenceId = s.id;
                sh.network = n[0];
                sh.accessToken = r.param(n[1]);
                store.shares.add(sh);
            }
        }
    }

    private static Store.Answer pollAnswer(Store.Sequence s, String answerId)
    {
        for (Store.Node n : s.nodes)
        {
            for (Store.Answer a : n.answers)
            {
                if (a.id.equals(answerId))
                {
                    return a;
                }
            }
        }
        return null;
    }

    private void registerMessages()
    {
        server.route("GET", "/api/message/conversation_list/{page}/{per}", r -> {
            Store.User me = r.requireUser();
            List<Store.Message> latest = new ArrayList<>();
            for (Store.Conversation c : store.conversations)
            {
                if ((c.userA.equals(me.id) || c.userB.equals(me.id)) && !c.deletedBy.contains(me.id))
                {
                    Store.Message last = null;
                    for (Store.Message m : store.messages)
                    {
                        if (m.conversationId.equals(c.id))
                        {
                            last = m;
                        }
                    }
                    if (last != null)
                    {
                        latest.add(last);
                    }
                }
            }
            latest.sort((a, b) -> Long.compare(b.postedAt, a.postedAt));
            ArrayNode rows = messages(r, page(latest, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
            // List rows carry no sender name, so each row names the other person.
            rows.forEach(row -> ((ObjectNode) row).remove("sender_name"));
            return rows;
        });
        server.route("GET", "/api/message/conversation/{id}/{order}/{page}/{per}", r -> {
            Store.User me = r.requireUser();
            Store.Conversation c = store.conversation(r.var("id"));
            if (c == null || c.deletedBy.contains(me.id))
            {
                throw new ApiError(5000, "No conversation " + r.var("id"));
            }
            if (!c.userA.equals(me.id) && !c.userB.equals(me.id))
            {
                throw new ApiError(1008, "Not in this conversation");
            }
            List<Store.Message> list = conversationMessages(c, "desc".equalsIgnoreCase(r.var("order")));
            return messages(r, page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)));
        });
        server.route("GET", "/api/message/conversation_with_user/{user}/{page}/{per}", r -> {
            Store.User me = r.requireUser();
            Store.User other = userOr5000(r.var("user"));
            Store.Conversation c = store.conversationBetween(me.id, other.id);
            if (c == null || c.deletedBy.contains(me.id))
            {
                throw new ApiError(5000, "No conversation with " + other.id);
            }
            ObjectNode o = obj();
            o.put("conversation_id", c.id);
            List<Store.Message> list = conversationMessages(c, true);
            o.set("messages", messages(r, page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE))));
            return o;
        });
        server.route("POST", "/api/message/send", r -> {
            Store.User me = r.requireUser();
            Store.User to = userOr5000(r.required("to_user_id"));
            String media = storeUpload(r.files.get("media_data"), "message");
            String mediaType = r.param("media_type");
            if (media != null && mediaType == null)
            {
                mediaType = isVideo(media) ? "video" : "image";
            }
            String text = r.param("text");
            if ((text == null || text.trim().isEmpty()) && media == null)
            {
                throw new ApiError(5000, "Empty message");
            }
            Store.Message m = store.addMessage(me.id, to.id, text, media == null ? null : mediaType, media);
            if (media != null)
            {
                recordUpload(r, r.path);
            }
            store.notify(to.id, me.id, "message", me.name + " sent you a message", "machinima://inbox/" + m.conversationId,
                me.profileImage);
            return views(r).message(m);
        });
        server.route("POST", "/api/message/flag", r -> {
            Store.User me = r.requireUser();
            String id = r.required("message_id");
            for (Store.Message m : store.messages)
            {
                if (m.id.equals(id))
                {
                    m.flaggedBy.add(me.id);
                    return obj().put("id", m.id);
                }
            }
            throw new ApiError(5000, "No message " + id);
        });
        server.route("POST", "/api/message/delete_conversation", r -> {
            Store.User me = r.requireUser();
            Store.Conversation c = participantConversation(me, r.required("conversation_id"));
            c.deletedBy.add(me.id);
            return obj().put("conversation_id", c.id);
        });
        server.route("POST", "/api/message/mark_conversation_read", r -> {
            Store.User me = r.requireUser();
            Store.Conversation c = participantConversation(me, r.required("conversation_id"));
            for (Store.Message m : store.messages)
            {
                if (m.conversationId.equals(c.id) && m.recipientId.equals(me.id))
                {
                    m.read = true;
                }
            }
            return obj().put("conversation_id", c.id);
        });
        server.route("GET", "/api/message/unread_message_count", r -> {
            Store.User me = r.requireUser();
            int unread = 0;
            for (Store.Message m : store.messages)
            {
                Store.Conversation c = store.conversation(m.conversationId);
                if (m.recipientId.equals(me.id) && !m.read && c != null && !c.deletedBy.contains(me.id))
                {
                    unread++;
                }
            }
            return obj().put("unread_count", unread);
        });
        server.route("GET", "/api/notification/unread_notification_count", r -> {
            Store.User me = r.requireUser();
            int unread = 0;
            for (Store.Notification n : store.notifications)
            {
                if (n.userId.equals(me.id) && !n.read)
                {
                    unread++;
                }
            }
            return obj().put("unread_count", unread);
        });
        server.route("GET", "/api/notification/notifications_list/{page}/{per}/{order}", r -> {
            Store.User me = r.requireUser();
            List<Store.Notification> list = new ArrayList<>();
            for (Store.Notification n : store.notifications)
            {
                if (n.userId.equals(me.id))
                {
                    list.add(n);
                }
            }
            if (!"asc".equalsIgnoreCase(r.var("order")))
            {
                Collections.reverse(list);
            }
            Views v = views(r);
            ArrayNode a = v.arr();
            int order = offset(r.intVar("page", 1), r.intVar("per", PAGE_SIZE));
            for (Store.Notification n : page(list, r.intVar("page", 1), r.intVar("per", PAGE_SIZE)))
            {
                a.add(v.notification(n, order++));
            }
            return a;
        });
        server.route("POST", "/api/notification/mark_notification_read", r -> {
            Store.User me = r.requireUser();
            String id = r.required("notification_id");
            for (Store.Notification n : store.notifications)
            {
                if (n.id.equals(id) && n.userId.equals(me.id))
                {
                    n.read = true;
                    return obj().put("notification_id", n.id);
                }
            }
            throw new ApiError(5000, "No notification " + id);
        });
    }

    private Store.Conversation participantConversation(Store.User me, String id)
    {
        Store.Conversation c = store.conversation(id);
        if (c == null)
        {
            throw new ApiError(5000, "No conversation " + id);
        }
        if (!c.userA.equals(me.id) && !c.userB.equals(me.id))
        {
            throw new ApiError(1008, "Not in this conversation");
        }
        return c;
    }

    private List<Store.Message> conversationMessages(Store.Conversation c, boolean newestFirst)
    {
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message m : store.messages)
        {
            if (m.conversationId.equals(c.id))
            {
                list.add(m);
            }
        }
        if (newestFirst)
        {
            Collections.reverse(list);
        }
        return list;
    }

    private ArrayNode messages(Req r, List<Store.Message> list)
    {
        Views v = views(r);
        ArrayNode a = v.arr();
        for (Store.Message m : list)
        {
            a.add(v.message(m));
        }
        return a;
    }

    /** Lets handlers be written as lambdas against BackendServer.Handler. */
    interface Handler extends BackendServer.Handler
    {
    }
}
