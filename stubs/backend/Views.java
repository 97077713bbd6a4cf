// Stand-in for the app's backend server: turns store records into the JSON the app parses.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON views of the store's records, as seen by one viewer (null when signed out). Keys are the
 * ones the app's model classes bind (com.daltaro.model: Sequence, Node, Asset, User, Comment,
 * Message, Notification, ...).
 */
final class Views
{
    static final ObjectMapper MAPPER = new ObjectMapper();

    static final int PERMISSION_DELETE = 1, PERMISSION_REMIX = 2, PERMISSION_VOTE_COUNTS = 4,
        PERMISSION_COMMENTS = 8, PERMISSION_REPOSTS = 16, PERMISSION_COMMENT_EDIT = 32,
        PERMISSION_COMMENT_DELETE = 64, PERMISSION_FLAG = 128, PERMISSION_GIF = 256,
        PERMISSION_MEME = 512, PERMISSION_QUOTE = 1024;

    private final Store store;
    private final Store.User viewer;
    private final String base;

    Views(Store store, Store.User viewer, String base)
    {
        this.store = store;
        this.viewer = viewer;
        this.base = base;
    }

    static String date(long millis)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    ObjectNode obj()
    {
        return MAPPER.createObjectNode();
    }

    ArrayNode arr()
    {
        return MAPPER.createArrayNode();
    }

    String viewerId()
    {
        return viewer == null ? null : viewer.id;
    }

    ObjectNode user(Store.User u)
    {
        ObjectNode o = obj();
        o.put("id", u.id);
        o.put("name", u.name);
        if (viewer != null && viewer.id.equals(u.id))
        {
            o.put("email", u.email);
        }
        o.put("profile_image", u.profileImage);
        ObjectNode preview = o.putObject("preview");
        preview.put("type", "media");
        preview.put("data", u.profileImage);
        ObjectNode pa = preview.putArray("assets").addObject();
        pa.put("imageURL", u.profileImage);
        pa.put("type", "image");
        pa.put("width", 64);
        pa.put("height", 64);
        o.put("profile_location", u.location);
        o.put("profile_tagline", u.tagline);
        o.put("am_following", viewer != null && store.isFollowing(viewer.id, u.id));
        o.put("number_of_followers", store.followersOf(u.id).size());
        o.put("max_video_duration", 15);
        return o;
    }

    /** A user with up to three of their latest sequences, for discovery lists. */
    ObjectNode userWithRecent(Store.User u)
    {
        ObjectNode o = user(u);
        ArrayNode recent = o.putArray("recent_sequences");
        for (Store.Sequence s : store.liveSequences())
        {
            if (s.creatorId.equals(u.id) && recent.size() < 3)
            {
                recent.add(sequence(s, recent.size()));
            }
        }
        return o;
    }

    ObjectNode login(Store.User u)
    {
        ObjectNode o = user(u);
        o.put("email", u.email);
        o.put("token", u.token);
        o.put("status", u.isComplete() ? "complete" : "incomplete");
        return o;
    }

    ArrayNode users(List<Store.User> list)
    {
        ArrayNode a = arr();
        for (Store.User u : list)
        {
            a.add(user(u));
        }
        return a;
    }

    private ObjectNode asset(Store.Asset a)
    {
        ObjectNode o = obj();
        o.put("id", a.id);
        o.put("type", a.type);
        o.put("data", a.data);
        o.put("mime_type", a.mimeType);
        o.put("bitrate", a.bitrate);
        o.put("loop", a.loop);
        o.put("audio_muted", a.audioMuted);
        o.put("stream_autoplay", a.streamAutoplay);
        if (a.backgroundColor != null)
        {
            o.put("background_color", a.backgroundColor);
        }
        return o;
    }

    private ObjectNode sequenceTracking(Store.Sequence s)
    {
        ObjectNode t = obj();
        String[] events = {"view-start", "view-stop", "view-25-complete", "view-50-complete", "view-75-complete",
            "view-100-complete", "view-error", "view-stall", "view-skip", "cell-view", "cell-click", "share",
            "ballistic_count"};
        for (String e : events)
        {
            t.putArray(e).add(Template.trackingUrl(base, e).replace("%%SEQUENCE_ID%%", s.id));
        }
        return t;
    }

    ObjectNode counts(Store.Sequence s)
    {
        ObjectNode c = obj();
        c.put("comments", store.commentsOf(s.id).size());
        c.put("likes", s.likers.size());
        c.put("reposts", store.repostCount(s.id));
        int memes = 0, gifs = 0;
        for (Store.Sequence remix : store.liveSequences())
        {
            // a remix is an upload naming its parent (a repost keeps its parent but uploads nothing):
            // a GIF of a video, a meme of an image
            if (s.id.equals(remix.uploadFields.get("parent_sequence_id")))
            {
                if (remix.gifStyle)
                {
                    gifs++;
                }
                else if (remix.category.startsWith("ugc_image"))
                {
                    memes++;
                }
            }
        }
        c.put("memes", memes);
        c.put("gifs", gifs);
        // each vote type's ballistic_count pings for this post, their counts added up
        Map<String, Long> votes = new LinkedHashMap<>();
        for (Store.TrackingPing p : store.getTrackingPings())
        {
            if (p.event.equals("ballistic_count") && s.id.equals(p.values.get("sequence_id")) && p.values.containsKey("vote_type_id"))
            {
                votes.merge(p.values.get("vote_type_id"), Long.parseLong(p.values.getOrDefault("count", "0")), Long::sum);
            }
        }
        ArrayNode votetypes = c.putArray("votetypes");
        for (Map.Entry<String, Long> v : votes.entrySet())
        {
            votetypes.addObject().put("id", v.getKey()).put("count", v.getValue());
        }
        return c;
    }

    /** A content sequence; displayOrder is its place in the list it is sent in. */
    ObjectNode sequence(Store.Sequence s, int displayOrder)
    {
        ObjectNode o = obj();
        o.put("id", s.id);
        o.put("name", s.name);
        o.put("description", s.description);
        o.put("category", s.category);
        o.put("status", "public");
        o.put("created_by", s.creatorId);
        Store.User creator = store.user(s.creatorId);
        if (creator != null)
        {
            o.set("user", user(creator));
        }
        if (s.parentUserId != null && store.user(s.parentUserId) != null)
        {
            o.put("parent_user_id", s.parentUserId);
            o.set("parent_user", user(store.user(s.parentUserId)));
        }
        int permissions = PERMISSION_VOTE_COUNTS | PERMISSION_COMMENTS | PERMISSION_REPOSTS | PERMISSION_FLAG
            | PERMISSION_GIF | PERMISSION_MEME | PERMISSION_QUOTE | PERMISSION_REMIX;
        if (viewer != null && viewer.id.equals(s.creatorId))
        {
            permissions |= PERMISSION_DELETE | PERMISSION_COMMENT_DELETE;
        }
        o.put("permissions", permissions);
        ObjectNode preview = o.putObject("preview");
        preview.put("type", "media");
        preview.put("data", s.previewUrl);
        ObjectNode pa = preview.putArray("assets").addObject();
        pa.put("imageURL", s.previewUrl);
        pa.put("type", "image");
        pa.put("width", s.previewWidth);
        pa.put("height", s.previewHeight);
        o.put("preview_image", s.previewUrl);
        o.put("name_embedded_in_content", false);
        o.put("is_remix", false);
        o.put("is_repost", s.category.endsWith("_repost"));
        o.put("has_reposted", viewer != null && store.hasReposted(viewer.id, s.id));
        o.put("is_featured", s.featured);
        o.put("released_at", date(s.releasedAt));
        if (s.expiresAt != null)
        {
            o.put("expires_at", date(s.expiresAt));
        }
        o.put("display_order", displayOrder);
        o.set("sequence_counts", counts(s));
        o.set("tracking", sequenceTracking(s));
        ArrayNode nodes = o.putArray("nodes");
        for (int i = 0; i < s.nodes.size(); i++)
        {
            Store.Node n = s.nodes.get(i);
            ObjectNode no = nodes.addObject();
            no.put("node_id", n.id);
            no.put("share_url", base + "/share/" + s.id);
            no.put("display_order", i);
            ArrayNode assets = no.putArray("assets");
            for (Store.Asset a : n.assets)
            {
                assets.add(asset(a));
            }
            ArrayNode interactions = no.putArray("interactions");
            if (n.question != null)
            {
                ObjectNode in = interactions.addObject();
                in.put("node_id", n.id);
                in.put("interaction_id", n.interactionId);
                in.put("display_order", 0);
                in.put("start_time", 0);
                in.put("type", "poll");
                in.put("question", n.question);
                ArrayNode answers = in.putArray("answers");
                for (Store.Answer an : n.answers)
                {
                    ObjectNode ao = answers.addObject();
                    ao.put("id", an.id);
                    ao.put("label", an.label);
                    ao.put("label_media_url", an.mediaUrl);
                    ao.put("label_thumbnail_url", an.thumbnailUrl);
                }
            }
        }
        o.put("ugc_post_allowed", true);
        o.put("am_liking", viewer != null && s.likers.contains(viewer.id));
        o.put("is_gif_style", s.gifStyle);
        return o;
    }

    /** A channel as an item of the channels directory: a stream of content with a few items. */
    ObjectNode channel(Store.Channel c, List<Store.Sequence> items, int displayOrder)
    {
        ObjectNode o = obj();
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("description", c.description);
        o.put("category", "stream");
        o.put("stream_content_type", "content");
        o.put("status", "public");
        o.put("count", items.size());
        o.put("display_order", displayOrder);
        o.put("preview_image", c.previewUrl);
        ObjectNode preview = o.putObject("preview");
        preview.put("type", "media");
        preview.put("data", c.previewUrl);
        ObjectNode pa = preview.putArray("assets").addObject();
        pa.put("imageURL", c.previewUrl);
        pa.put("type", "image");
        pa.put("width", 64);
        pa.put("height", 64);
        o.put("ugc_post_allowed", true);
        o.set("sequence_counts", obj().put("comments", 0).put("likes", 0));
        ArrayNode streamItems = o.putArray("stream_items");
        for (int i = 0; i < items.size() && i < 5; i++)
        {
            streamItems.add(sequence(items.get(i), i));
        }
        return o;
    }

    ObjectNode comment(Store.Comment c)
    {
        ObjectNode o = obj();
        o.put("id", c.id);
        o.put("sequence_id", c.sequenceId);
        o.put("parent_id", c.parentId);
        o.put("asset_id", c.assetId);
        o.put("user_id", c.userId);
        Store.User u = store.user(c.userId);
        if (u != null)
        {
            o.set("user", user(u));
        }
        o.put("text", c.text);
        if (c.mediaType != null)
        {
            o.put("media_type", c.mediaType);
        }
        o.put("media_url", c.mediaUrl);
        o.put("thumbnail_url", c.thumbnailUrl);
        o.put("is_gif_style", c.gifStyle);
        o.put("posted_at", date(c.postedAt));
        if (c.realtime != null)
        {
            o.put("realtime", c.realtime);
        }
        ArrayNode media = o.putArray("media");
        if (c.mediaUrl != null)
        {
            media.addObject().put("data", c.mediaUrl).put("mime_type", "image".equals(c.mediaType) ? "image/png" : "video/mp4");
        }
        return o;
    }

    ObjectNode message(Store.Message m)
    {
        ObjectNode o = obj();
        String otherId = viewer != null && viewer.id.equals(m.senderId) ? m.recipientId : m.senderId;
        Store.User sender = store.user(m.senderId);
        Store.User other = store.user(otherId);
        o.put("conversation_id", m.conversationId);
        o.put("message_id", m.id);
        o.put("is_read", m.read || (viewer != null && viewer.id.equals(m.senderId)));
        o.put("text", m.text);
        o.put("posted_at", date(m.postedAt));
        o.put("sender_user_id", m.senderId);
        if (sender != null)
        {
            o.put("sender_name", sender.name);
            o.set("sender_user", user(sender));
        }
        o.put("other_interlocutor_user_id", otherId);
        if (other != null)
        {
            o.put("other_interlocutor_name", other.name);
            o.set("other_interlocutor_user", user(other));
        }
        if (m.mediaUrl != null)
        {
            o.put("media_url", m.mediaUrl);
            o.put("thumbnail_url", m.mediaUrl);
            if (m.mediaType != null)
            {
                o.put("media_type", m.mediaType);
            }
            o.putArray("media").addObject().put("data", m.mediaUrl)
                .put("mime_type", "video".equals(m.mediaType) ? "video/mp4" : "image/png");
        }
        return o;
    }

    ObjectNode notification(Store.Notification n, int displayOrder)
    {
        ObjectNode o = obj();
        o.put("id", n.id);
        o.put("display_order", String.valueOf(displayOrder));
        o.put("subject", n.subject);
        o.put("body", n.body);
        o.put("deeplink", n.deeplink);
        o.put("type", n.type);
        o.put("is_read", n.read);
        o.put("created_at", date(n.createdAt));
        o.put("uploaded_at", date(n.createdAt));
        Store.User actor = store.user(n.actorId);
        o.put("creator_profile_image_url", actor == null ? null : actor.profileImage);
        o.put("media_preview_image_url", n.mediaPreviewUrl);
        return o;
    }
}
