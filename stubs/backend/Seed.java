// Stand-in for the app's backend server: the small data set it starts with, made in code.
package backend;

/**
 * Seed data: four users (the channel owner and three members, one linked to Facebook and one to
 * Twitter), two channels, and one post of each kind (video, image, GIF, text, poll, plus a
 * second image), with comments, likes, follows, a poll vote, a conversation and the
 * notifications those actions raise.
 * <p>
 * Sign-ins: creator@appserver.example / creator1, alice@appserver.example / alice123
 * (Facebook token fb-token-alice), bob@appserver.example / bob12345 (Twitter id 1001),
 * carol@appserver.example / carol123.
 */
final class Seed
{
    private Seed()
    {
    }

    static void seed(Store store)
    {
        Store.User creator = user(store, "creator@appserver.example", "creator1", "Creator", "Studio City", "Making things every day", 0xE53935);
        Store.User alice = user(store, "alice@appserver.example", "alice123", "Alice", "Lisbon", "Photos and sunsets", 0x43A047);
        Store.User bob = user(store, "bob@appserver.example", "bob12345", "Bob", "Austin", "Loops all day", 0x1E88E5);
        Store.User carol = user(store, "carol@appserver.example", "carol123", "Carol", "Oslo", "Words", 0xFDD835);
        alice.facebookToken = "fb-token-alice";
        bob.twitterId = "1001";
        bob.twitterToken = "tw-token-bob";
        bob.twitterSecret = "tw-secret-bob";

        Store.Channel videos = channel(store, "Videos", "Clips and loops", 0);
        Store.Channel pictures = channel(store, "Pictures", "Photos, words and polls", 1);

        Store.Sequence welcome = video(store, creator, "Welcome to the channel #welcome", "Our first video", false, 0x8E24AA);
        welcome.featured = true;
        welcome.streamIds.add(videos.id);

        Store.Sequence sunset = image(store, alice, "Sunset #photo #sunset", "From the hill", 0xFB8C00);
        sunset.streamIds.add(pictures.id);

        Store.Sequence dance = video(store, bob, "Dance loop #gif #fun", "On repeat", true, 0x00ACC1);
        dance.streamIds.add(videos.id);

        Store.Sequence thought = Api.newSequence(store, carol.id, "ugc_text", "Thought of the day #quote", null);
        Store.Asset text = Api.asset(store, "text", "Keep creating.", "text/plain");
        text.backgroundColor = "FF7043";
        thought.nodes.get(0).assets.add(text);
        thought.previewUrl = picture(store, "text_" + thought.id, 0xFF7043);
        thought.streamIds.add(pictures.id);

        Store.Sequence poll = Api.newSequence(store, creator.id, "owner_poll", "Cats or dogs? #poll", null);
        Store.Node node = poll.nodes.get(0);
        node.question = "Cats or dogs?";
        node.interactionId = store.newId();
        int[] colours = {0x6D4C41, 0x546E7A};
        String[] labels = {"Cats", "Dogs"};
        for (int i = 0; i < 2; i++)
        {
            Store.Answer a = new Store.Answer();
            a.id = store.newId();
            a.label = labels[i];
            a.mediaUrl = picture(store, "answer_" + a.id, colours[i]);
            a.thumbnailUrl = a.mediaUrl;
            node.answers.add(a);
            node.assets.add(Api.asset(store, "media", a.mediaUrl, "image/png"));
        }
        poll.previewUrl = node.answers.get(0).mediaUrl;
        poll.streamIds.add(pictures.id);

        Store.Sequence studio = image(store, creator, "Studio #photo", "Where it happens", 0x3949AB);
        studio.featured = true;
        studio.streamIds.add(pictures.id);

        comment(store, welcome, alice, "Great start!");
        comment(store, sunset, bob, "Nice shot #photo");
        comment(store, poll, carol, "Cats, obviously");

        like(store, welcome, alice);
        like(store, sunset, bob);
        like(store, dance, creator);

        follow(store, alice, creator);
        follow(store, bob, creator);
        follow(store, carol, alice);

        Store.PollVote vote = new Store.PollVote();
        vote.sequenceId = poll.id;
        vote.answerId = node.answers.get(0).id;
        vote.userId = alice.id;
        store.pollVotes.add(vote);

        alice.followedHashtags.add("photo");

        Store.Message hello = store.addMessage(creator.id, alice.id, "Hi Alice, thanks for watching!", null, null);
        store.notify(alice.id, creator.id, "message", creator.name + " sent you a message",
            "machinima://inbox/" + hello.conversationId, creator.profileImage);
        Store.Message reply = store.addMessage(alice.id, creator.id, "Happy to be here", null, null);
        store.notify(creator.id, alice.id, "message", alice.name + " sent you a message",
            "machinima://inbox/" + reply.conversationId, alice.profileImage);
        hello.read = true;
        // a comment with a picture, for opening comment media
        Store.Comment shot = store.addComment(studio.id, bob.id, "My desk");
        shot.mediaType = "image";
        shot.mediaUrl = picture(store, "comment_" + shot.id, 0x795548);
        shot.thumbnailUrl = shot.mediaUrl;
        store.seeded = true;
    }

    private static Store.User user(Store store, String email, String password, String name, String location,
                                   String tagline, int colour)
    {
        Store.User u = store.addUser(email, password, name);
        u.location = location;
        u.tagline = tagline;
        u.profileImage = picture(store, "avatar_" + u.id, colour);
        return u;
    }

    private static Store.Channel channel(Store store, String name, String description, int order)
    {
        Store.Channel c = new Store.Channel();
        c.id = store.newId();
        c.name = name;
        c.description = description;
        c.displayOrder = order;
        c.previewUrl = picture(store, "channel_" + c.id, 0x757575);
        store.channels.add(c);
        return c;
    }

    /** Stores a solid 64x64 PNG and returns its URL. */
    static String picture(Store store, String name, int colour)
    {
        store.putFile(name + ".png", "image/png", Media.png(64, 64, colour));
        return BackendServer.BASE + "/media/" + name + ".png";
    }

    private static Store.Sequence image(Store store, Store.User by, String name, String description, int colour)
    {
        Store.Sequence s = Api.newSequence(store, by.id, by == store.users.get(0) ? "owner_image" : "ugc_image", name, description);
        s.previewUrl = picture(store, "image_" + s.id, colour);
        s.nodes.get(0).assets.add(Api.asset(store, "media", s.previewUrl, "image/png"));
        return s;
    }

    private static Store.Sequence video(Store store, Store.User by, String name, String description, boolean gif, int colour)
    {
        Store.Sequence s = Api.newSequence(store, by.id, by == store.users.get(0) ? "owner_video" : "ugc_video", name, description);
        s.gifStyle = gif;
        s.previewUrl = picture(store, "preview_" + s.id, colour);
        String file = "video_" + s.id + ".mp4";
        store.putFile(file, "video/mp4", Media.mp4());
        Store.Asset a = Api.asset(store, "media", BackendServer.BASE + "/media/" + file, "video/mp4");
        a.bitrate = 500;
        a.loop = gif;
        a.audioMuted = gif;
        a.streamAutoplay = gif;
        s.nodes.get(0).assets.add(a);
        return s;
    }

    private static void comment(Store store, Store.Sequence s, Store.User by, String text)
    {
        Store.Comment c = store.addComment(s.id, by.id, text);
        store.notify(s.creatorId, by.id, "comment", by.name + " commented on " + s.name,
            "machinima://comment/" + s.id + "/" + c.id, s.previewUrl);
    }

    private static void like(Store store, Store.Sequence s, Store.User by)
    {
        s.likers.add(by.id);
        store.notify(s.creatorId, by.id, "like", by.name + " liked " + s.name, "machinima://content/" + s.id, s.previewUrl);
    }

    private static void follow(Store store, Store.User follower, Store.User followed)
    {
        store.addFollow(follower.id, followed.id, "seed");
        store.notify(followed.id, follower.id, "follow", follower.name + " followed you",
            "machinima://profile/" + follower.id, follower.profileImage);
    }
}
