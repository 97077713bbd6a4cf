// Stand-in for the app's backend server: the in-memory store behind BackendServer.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in server knows. The records keep plain public fields; the store hands out
 * its lists through getters so tests can look at what requests stored. Ids are decimal strings
 * from one counter. All methods that touch the store run under the server's single lock.
 */
public class Store
{
    public static class User
    {
        public String id, email, password, name, location, tagline, profileImage;
        public String token;
        public String facebookToken, twitterId, twitterToken, twitterSecret;
        public String pushId, resetToken, deviceToken;
        public long createdAt;
        public final Set<String> followedHashtags = new LinkedHashSet<>();
        public final Map<String, Boolean> preferences = new LinkedHashMap<>();

        public String getId() { return id; }
        public String getEmail() { return email; }
        public String getPassword() { return password; }
        public String getName() { return name; }
        public String getToken() { return token; }
        public String getProfileImage() { return profileImage; }
        public boolean isComplete() { return name != null && !name.isEmpty(); }
    }

    public static class Asset
    {
        public String id, type, data, mimeType, backgroundColor;
        public int bitrate;
        public boolean loop, audioMuted, streamAutoplay;
    }

    public static class Answer
    {
        public String id, label, mediaUrl, thumbnailUrl;
    }

    public static class Node
    {
        public String id;
        public final List<Asset> assets = new ArrayList<>();
        public String question;
        public String interactionId;
        public final List<Answer> answers = new ArrayList<>();
    }

    public static class Sequence
    {
        public String id, creatorId, name, description, category, previewUrl;
        public int previewWidth = 64, previewHeight = 64;
        public boolean gifStyle, featured, removed;
        public String parentSequenceId, parentUserId;
        public long releasedAt;
        public Long expiresAt;
        /** Streams this sequence was posted to (besides the stream every sequence is in). */
        public final Set<String> streamIds = new LinkedHashSet<>();
        public final Set<String> hashtags = new LinkedHashSet<>();
        public final List<Node> nodes = new ArrayList<>();
        public final Set<String> likers = new LinkedHashSet<>();
        public final Set<String> flaggedBy = new LinkedHashSet<>();
        /** Upload fields as the client sent them (name, playback, speed, source, ...). */
        public final Map<String, String> uploadFields = new LinkedHashMap<>();

        public String getId() { return id; }
        public String getCreatorId() { return creatorId; }
        public String getName() { return name; }
        public String getCategory() { return category; }
        public Set<String> getLikers() { return likers; }
        public boolean isRemoved() { return removed; }
    }

    /** A channel: a named stream; its sequences are those carrying its id in streamIds. */
    public static class Channel
    {
        public String id, name, description, previewUrl;
        public int displayOrder;
    }

    public static class Comment
    {
        public String id, sequenceId, userId, parentId, assetId, text, mediaType, mediaUrl, thumbnailUrl;
        public boolean gifStyle, removed;
        public long postedAt;
        public Long realtime;
        public final Set<String> flaggedBy = new LinkedHashSet<>();

        public String getId() { return id; }
        public String getSequenceId() { return sequenceId; }
        public String getUserId() { return userId; }
        public String getText() { return text; }
        public boolean isRemoved() { return removed; }
    }

    public static class Repost
    {
        public String id, userId, parentNodeId, sequenceId, name;
        public long createdAt;
    }

    public static class Follow
    {
        public String followerId, followedId, source;
        public long createdAt;

        public String getFollowerId() { return followerId; }
        public String getFollowedId() { return followedId; }
    }

    public static class Conversation
    {
        public String id, userA, userB;
        public final Set<String> deletedBy = new LinkedHashSet<>();
    }

    public static class Message
    {
        public String id, conversationId, senderId, recipientId, text, mediaType, mediaUrl;
        public long postedAt;
        public boolean read;
        public final Set<String> flaggedBy = new LinkedHashSet<>();

        public String getId() { return id; }
        public String getConversationId() { return conversationId; }
        public String getSenderId() { return senderId; }
        public String getRecipientId() { return recipientId; }
        public String getText() { return text; }
        public boolean isRead() { return read; }
    }

    public static class Notification
    {
        public String id, userId, actorId, type, subject, body, deeplink, mediaPreviewUrl;
        public long createdAt;
        public boolean read;

        public String getId() { return id; }
        public String getUserId() { return userId; }
        public String getType() { return type; }
        public boolean isRead() { return read; }
    }

    public static class PollVote
    {
        public String sequenceId, answerId, userId;

        public String getSequenceId() { return sequenceId; }
        public String getAnswerId() { return answerId; }
        public String getUserId() { return userId; }
    }

    public static class Upload
    {
        public String id, userId, endpoint, sequenceId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** field name to file name and size as received */
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final Map<String, Integer> fileSizes = new LinkedHashMap<>();

        public String getEndpoint() { return endpoint; }
        public String getSequenceId() { return sequenceId; }
        public Map<String, String> getFields() { return fields; }
    }

    public static class Receipt
    {
        public String id, userId, originalJson;
        public long receivedAt;

        public String getOriginalJson() { return originalJson; }
    }

    public static class Share
    {
        public String userId, sequenceId, network, accessToken;
    }

    public static class TrackingPing
    {
        public String event, userId, sessionId;
        public final Map<String, String> values = new LinkedHashMap<>();

        public String getEvent() { return event; }
        public Map<String, String> getValues() { return values; }
    }

    /** One line per request the server answered, for tests. */
    public static class LoggedRequest
    {
        public String method, path, userId;
        public boolean signatureValid;
        public int error;

        public String getMethod() { return method; }
        public String getPath() { return path; }
        public String getUserId() { return userId; }
        public int getError() { return error; }
    }

    private int nextId = 1000;
    private long clock = System.currentTimeMillis() - 48L * 3600 * 1000;
    boolean seeded;
    /** the template's profile header: the floating style when set, else the static one */
    public boolean floatingProfileHeader;

    final List<User> users = new ArrayList<>();
    final List<Sequence> sequences = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Repost> reposts = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Conversation> conversations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<PollVote> pollVotes = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    final List<Receipt> receipts = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<TrackingPing> trackingPings = new ArrayList<>();
    final List<LoggedRequest> requests = new ArrayList<>();
    /** analytics batches as the app's logger posted them */
    final List<String> analyticsBatches = new ArrayList<>();
    /** device preferences of signed-out devices, keyed by the device uuid of the user agent */
    final Map<String, Map<String, Boolean>> devicePreferences = new LinkedHashMap<>();
    /** push registration ids of signed-out devices, keyed by the device uuid of the user agent */
    final Map<String, String> devicePushIds = new LinkedHashMap<>();
    /** uploaded and generated files served under /media/{name} */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileTypes = new LinkedHashMap<>();

    public List<User> getUsers() { return users; }
    public List<Sequence> getSequences() { return sequences; }
    public List<Channel> getChannels() { return channels; }
    public List<Comment> getComments() { return comments; }
    public List<Repost> getReposts() { return reposts; }
    public List<Follow> getFollows() { return follows; }
    public List<Conversation> getConversations() { return conversations; }
    public List<Message> getMessages() { return messages; }
    public List<Notification> getNotifications() { return notifications; }
    public List<PollVote> getPollVotes() { return pollVotes; }
    public List<Upload> getUploads() { return uploads; }
    public List<Receipt> getReceipts() { return receipts; }
    public List<Share> getShares() { return shares; }
    public List<TrackingPing> getTrackingPings() { return trackingPings; }
    /** When set, each video post fetched carries one ad break with a fallback to this ad publisher. */
    public String adPublisherId;
    public int adTimeoutMs = 5000;
    public List<LoggedRequest> getRequests() { return requests; }
    public List<String> getAnalyticsBatches() { return analyticsBatches; }
    public Map<String, byte[]> getFiles() { return files; }
    public Map<String, String> getDevicePushIds() { return devicePushIds; }

    synchronized String newId()
    {
        return String.valueOf(nextId++);
    }

    /**
     * Event times: while seeding, a minute apart starting two days back; after seeding, the real
     * time (kept increasing).
     */
    synchronized long tick()
    {
        clock = seeded ? Math.max(clock + 1, System.currentTimeMillis()) : clock + 60_000L;
        return clock;
    }

    // ---- look-ups --------------------------------------------------------------------------

    public User user(String id)
    {
        for (User u : users)
        {
            if (u.id.equals(id))
            {
                return u;
            }
        }
        return null;
    }

    public User userByEmail(String email)
    {
        for (User u : users)
        {
            if (u.email != null && email != null && u.email.equalsIgnoreCase(email.trim()))
            {
                return u;
            }
        }
        return null;
    }

    public Sequence sequence(String id)
    {
        for (Sequence s : sequences)
        {
            if (s.id.equals(id) && !s.removed)
            {
                return s;
            }
        }
        return null;
    }

    public Sequence sequenceByNode(String nodeId)
    {
        for (Sequence s : sequences)
        {
            for (Node n : s.nodes)
            {
                if (n.id.equals(nodeId) && !s.removed)
                {
                    return s;
                }
            }
        }
        return null;
    }

    public Sequence sequenceByAsset(String assetId)
    {
        for (Sequence s : sequences)
        {
            for (Node n : s.nodes)
            {
                for (Asset a : n.assets)
                {
                    if (a.id.equals(assetId) && !s.removed)
                    {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    public Channel channel(String id)
    {
        for (Channel c : channels)
        {
            if (c.id.equals(id))
            {
                return c;
            }
        }
        return null;
    }

    public Comment comment(String id)
    {
        for (Comment c : comments)
        {
            if (c.id.equals(id) && !c.removed)
            {
                return c;
            }
        }
        return null;
    }

    public Conversation conversation(String id)
    {
        for (Conversation c : conversations)
        {
            if (c.id.equals(id))
            {
                return c;
            }
        }
        return null;
    }

    public Conversation conversationBetween(String a, String b)
    {
        for (Conversation c : conversations)
        {
            if ((c.userA.equals(a) && c.userB.equals(b)) || (c.userA.equals(b) && c.userB.equals(a)))
            {
                return c;
            }
        }
        return null;
    }

    public boolean isFollowing(String follower, String followed)
    {
        for (Follow f : follows)
        {
            if (f.followerId.equals(follower) && f.followedId.equals(followed))
            {
                return true;
            }
        }
        return false;
    }

    public List<String> followersOf(String userId)
    {
        List<String> out = new ArrayList<>();
        for (Follow f : follows)
        {
            if (f.followedId.equals(userId))
            {
                out.add(f.followerId);
            }
        }
        return out;
    }

    public List<String> followedBy(String userId)
    {
        List<String> out = new ArrayList<>();
        for (Follow f : follows)
        {
            if (f.followerId.equals(userId))
            {
                out.add(f.followedId);
            }
        }
        return out;
    }

    public List<Comment> commentsOf(String sequenceId)
    {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments)
        {
            if (!c.removed && c.sequenceId.equals(sequenceId))
            {
                out.add(c);
            }
        }
        return out;
    }

    public int repostCount(String sequenceId)
    {
        int n = 0;
        for (Repost r : reposts)
        {
            if (r.sequenceId.equals(sequenceId))
            {
                n++;
            }
        }
        return n;
    }

    public boolean hasReposted(String userId, String sequenceId)
    {
        for (Repost r : reposts)
        {
            if (r.sequenceId.equals(sequenceId) && r.userId.equals(userId))
            {
                return true;
            }
        }
        return false;
    }

    /** Live sequences, newest first. */
    public List<Sequence> liveSequences()
    {
        List<Sequence> out = new ArrayList<>();
        for (Sequence s : sequences)
        {
            if (!s.removed)
            {
                out.add(s);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.releasedAt, a.releasedAt));
        return out;
    }

    // ---- changes ---------------------------------------------------------------------------

    public User addUser(String email, String password, String name)
    {
        User u = new User();
        u.id = newId();
        u.email = email;
        u.password = password;
        u.name = name;
        u.createdAt = tick();
        users.add(u);
        return u;
    }

    /** Gives the user a fresh session token, as a sign-in does. */
    public String issueToken(User u)
    {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public Notification notify(String userId, String actorId, String type, String subject, String deeplink, String media)
    {
        if (userId == null || userId.equals(actorId))
        {
            return null;
        }
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.actorId = actorId;
        n.type = type;
        n.subject = subject;
        n.body = subject;
        n.deeplink = deeplink;
        n.mediaPreviewUrl = media;
        n.createdAt = tick();
        notifications.add(n);
        return n;
    }

    public Conversation openConversation(String a, String b)
    {
        Conversation c = conversationBetween(a, b);
        if (c == null)
        {
            c = new Conversation();
            c.id = newId();
            c.userA = a;
            c.userB = b;
            conversations.add(c);
        }
        return c;
    }

    public Message addMessage(String from, String to, String text, String mediaType, String mediaUrl)
    {
        Conversation c = openConversation(from, to);
        c.deletedBy.clear();
        Message m = new Message();
        m.id = newId();
        m.conversationId = c.id;
        m.senderId = from;
        m.recipientId = to;
        m.text = text;
        m.mediaType = mediaType;
        m.mediaUrl = mediaUrl;
        m.postedAt = tick();
        messages.add(m);
        return m;
    }

    public Comment addComment(String sequenceId, String userId, String text)
    {
        Comment c = new Comment();
        c.id = newId();
        c.sequenceId = sequenceId;
        c.userId = userId;
        c.text = text;
        c.postedAt = tick();
        comments.add(c);
        return c;
    }

    public Follow addFollow(String follower, String followed, String source)
    {
        Follow f = new Follow();
        f.followerId = follower;
        f.followedId = followed;
        f.source = source;
        f.createdAt = tick();
        follows.add(f);
        return f;
    }

    /** Stores bytes to be served under /media/{name}. */
    public String putFile(String name, String contentType, byte[] bytes)
    {
        files.put(name, bytes);
        fileTypes.put(name, contentType);
        return name;
    }
}
