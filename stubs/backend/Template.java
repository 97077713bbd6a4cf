// Stand-in for the app's backend server: builds the /api/template answer (InitData) from its data.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The template the app starts from: a top-menu scaffold (home with following / discover / recent,
 * channels directory, inbox with notifications, profile with settings), create sheet, login flow,
 * vote types, tracking and first-time content. Every URL in it is absolute and served by this
 * server; stream URLs carry the app's %%PAGE_NUM%% / %%ITEMS_PER_PAGE%% / %%HASHTAG%% macros.
 */
public final class Template
{
    /** The login flow the template names: the modern one, or (false) the standard dialogs. A test may switch it. */
    public static boolean modernLogin = true;

    /** The stream cell, marquee cell and channels directory styles, and a community item in the top menu. A test may switch them. */
    public static String streamCell = "titleOverlay.streamCell", marqueeCell = "fullscreen.marqueeCell",
        directory = "streamDirectory.screen";
    public static boolean community;

    /** The login flow's forceRegistration; and, when not 0, the error code /api/template answers. A test may set them. */
    public static boolean forceRegistration;
    public static int templateError;

    /** Every macro a tracking ping may fill; the app strips the ones it does not supply. */
    static final String TRACKING_QUERY = "?session_time=%%SESSION_TIME%%&stream_id=%%STREAM_ID%%"
        + "&sequence_id=%%SEQUENCE_ID%%&count=%%COUNT%%&time_current=%%TIME_CURRENT%%&from_time=%%FROM_TIME%%"
        + "&to_time=%%TO_TIME%%&load_time=%%LOAD_TIME%%&view_time=%%VIEW_TIME%%&notif_id=%%NOTIF_ID%%"
        + "&screen=%%SCREEN%%&account_type=%%ACCOUNT_TYPE%%";

    static final String[] APP_TRACKING_EVENTS = {"view", "init", "install", "stop", "start", "share",
        "create_profile_start", "registration_end", "registration_start", "get_started_tap",
        "create_profile_done_button_tap", "register_button_tap", "sign_up_button_tap", "welcome_video_start",
        "welcome_video_end", "welcome_start", "cell-view", "cell-click"};

    private final Store store;
    private final Views views;
    private final String base;

    Template(Store store, Views views, String base)
    {
        this.store = store;
        this.views = views;
        this.base = base;
    }

    static String trackingUrl(String base, String event)
    {
        return base + "/api/tracking/" + event + TRACKING_QUERY;
    }

    static String streamUrl(String base, String streamId)
    {
        return base + "/api/sequence/detail_list_by_stream_with_marquee/" + streamId + "/%%PAGE_NUM%%/%%ITEMS_PER_PAGE%%";
    }

    private ObjectNode obj()
    {
        return views.obj();
    }

    private ObjectNode color(int r, int g, int b)
    {
        return obj().put("red", r).put("green", g).put("blue", b).put("alpha", 255);
    }

    private ObjectNode accent()
    {
        return color(229, 57, 53);
    }

    private ObjectNode text()
    {
        return color(33, 33, 33);
    }

    private ObjectNode font(int size)
    {
        return obj().put("fontName", "sans-serif").put("fontSize", size);
    }

    private ObjectNode image(String name)
    {
        return obj().put("imageURL", base + "/media/" + name + ".png").put("scale", 1);
    }

    private ObjectNode solid(int r, int g, int b)
    {
        ObjectNode o = obj().put("name", "solidColor.background");
        o.set("color", color(r, g, b));
        return o;
    }

    private ObjectNode screen(String type, String id, String title)
    {
        ObjectNode o = obj().put("name", type).put("id", id).put("referenceID", id);
        if (title != null)
        {
            o.put("title", title);
        }
        o.set("background", solid(250, 250, 250));
        ObjectNode t = o.putObject("tracking");
        t.putArray("view").add(trackingUrl(base, "view").replace("%%SCREEN%%", id));
        return o;
    }

    private ObjectNode streamCell()
    {
        ObjectNode o = obj().put("name", streamCell).put("showComments", true);
        o.set("background", solid(255, 255, 255));
        return o;
    }

    private ObjectNode streamScreen(String type, String id, String title, String streamUrl)
    {
        ObjectNode o = screen(type, id, title);
        o.put("streamURL", streamUrl);
        o.put("canAddContent", true);
        o.set("streamCell", streamCell());
        ObjectNode marquee = obj().put("name", marqueeCell);
        marquee.set("orIcon", image("or_icon"));
        marquee.set("loadingBackground", solid(200, 200, 200));
        o.set("marqueeCell", marquee);
        o.set("createSequenceIcon", image("create_sequence_icon"));
        return o;
    }

    private ObjectNode menuItem(String identifier, String title, String icon, ObjectNode destination)
    {
        ObjectNode o = obj().put("identifier", identifier).put("title", title);
        o.set("icon", image(icon));
        o.set("selectedIcon", image(icon + "_selected"));
        if (destination != null)
        {
            o.set("destination", destination);
        }
        return o;
    }

    private ObjectNode loginScreen(String type, String id, String prompt)
    {
        ObjectNode o = screen(type, id, null);
        o.put("prompt", prompt);
        o.set("font.heading1", font(24));
        o.set("font.heading2", font(20));
        o.set("font.label1", font(14));
        o.set("font.paragraph", font(14));
        o.set("font.button1", font(16));
        o.set("font.header", font(18));
        o.set("font.label2", font(12));
        o.set("color.text", text());
        o.set("color.text.content", text());
        o.set("color.text.secondary", color(117, 117, 117));
        o.set("color.text.placeholder", color(189, 189, 189));
        o.set("color.text.label1", text());
        o.set("color.text.label2", color(117, 117, 117));
        o.set("color.accent", accent());
        o.set("color.accent.secondary", color(255, 138, 128));
        o.set("color.link", color(30, 136, 229));
        o.set("background.detail", solid(255, 255, 255));
        return o;
    }

    ObjectNode build()
    {
        ObjectNode root = obj();
        root.put("appName", "Creator");
        root.set("owner", obj().put("name", store.getUsers().isEmpty() ? "Creator" : store.getUsers().get(0).name)
            .put("profile_image", store.getUsers().isEmpty() ? null : store.getUsers().get(0).profileImage));
        root.putArray("ad_systems");
        root.put("stream_atf_view_threshold", 0.5);
        root.set("color", accent());
        root.set("color.background", color(250, 250, 250));
        root.set("color.cancel", color(158, 158, 158));
        root.set("color.text", text());
        root.set("color.text.content", text());
        root.set("color.link", color(30, 136, 229));
        root.set("color.accent", accent());
        root.set("color.accent.secondary", color(255, 138, 128));
        String[] fonts = {"font.header", "font.heading1", "font.heading2", "font.heading3", "font.heading4",
            "font.paragraph", "font.label1", "font.label2", "font.label3", "font.label4", "font.button1", "font.button2"};
        int[] sizes = {18, 24, 20, 18, 16, 14, 14, 12, 11, 10, 16, 14};
        for (int i = 0; i < fonts.length; i++)
        {
            root.set(fonts[i], font(sizes[i]));
        }
        root.put("email.support", "support@appserver.example");
        root.put("privacyURL", base + "/privacy");
        root.put("tosURL", base + "/tos");
        root.put("appStoreURL", base + "/store/app");
        root.put("googlePlayStoreURL", base + "/store/play");
        root.set("background", solid(250, 250, 250));

        ObjectNode tracking = root.putObject("tracking");
        for (String e : APP_TRACKING_EVENTS)
        {
            tracking.putArray(e).add(trackingUrl(base, e));
        }

        ArrayNode voteTypes = root.putArray("voteTypes");
        // The last two are paid: their products are sold in the store (the billing stand-in, as a test stocks it).
        String[][] votes = {{"1", "like", "heart"}, {"2", "laugh", "laugh"}, {"3", "rose", "heart", "vote.rose"},
            {"4", "star", "laugh", "vote.star"}};
        for (int i = 0; i < votes.length; i++)
        {
            ObjectNode v = voteTypes.addObject();
            v.put("voteTypeID", votes[i][0]);
            v.put("voteTypeName", votes[i][1]);
            v.put("displayOrder", i);
            v.put("value", 1);
            v.put("isPaid", votes[i].length > 3);
            if (votes[i].length > 3)
            {
                v.put("googlePlayProductID", votes[i][3]);
            }
            v.put("animationDuration", 1000);
            v.put("cooldownDuration", 2000);
            v.put("flightDuration", 400);
            v.put("viewContentMode", "scaleAspectFit");
            v.set("icon", image("vote_" + votes[i][2]));
            v.set("iconLarge", image("vote_" + votes[i][2] + "_large"));
            ObjectNode images = v.putObject("images");
            images.put("imageCount", 3);
            images.put("imageMacro", base + "/media/vote_" + votes[i][2] + "_XX.png");
            images.put("scale", 1);
            ObjectNode vt = v.putObject("tracking");
            vt.putArray("ballistic_count").add(trackingUrl(base, "ballistic_count") + "&vote_type_id=" + votes[i][0]);
        }

        // ---- scaffold ----
        ObjectNode scaffold = root.putObject("scaffold");
        scaffold.put("name", "topMenu.scaffold");
        scaffold.put("showLoginOnStartup", false);

        ObjectNode following = streamScreen("followingStream.screen", "following", "Following", streamUrl(base, "following"));
        ObjectNode discover = screen("discover.screen", "discover", "Discover");
        discover.set("search_small_icon", image("search_small_icon"));
        ObjectNode recent = streamScreen("stream.screen", "recent", "Recent", streamUrl(base, "recent"));
        ObjectNode home = screen("basic.multiScreen", "home", "Home");
        home.putArray("screens").add(following).add(discover).add(recent);
        home.set("initial", recent.deepCopy());

        ObjectNode channels = screen(directory, "channels", "Channels");
        channels.put("streamURL", streamUrl(base, "directory"));
        channels.set("streamCell", streamCell());

        ObjectNode inboxScreen = screen("inbox.screen", "inbox", "Inbox");
        inboxScreen.set("empty_inbox_icon", image("empty_inbox_icon"));
        inboxScreen.set("compose_message_icon", image("compose_message_icon"));
        inboxScreen.set("search_small_icon", image("search_small_icon"));
        ObjectNode inbox = screen("basic.multiScreen", "inbox_multi", "Inbox");
        inbox.putArray("screens").add(inboxScreen).add(screen("notifications.screen", "notifications", "Notifications"));
        inbox.set("initial", inboxScreen.deepCopy());

        ObjectNode profile = profileScreen("currentUserProfile.screen", "profile", "Me");
        ObjectNode settingsItem = menuItem("Menu Settings", "Settings", "menu_settings",
            screen("settings.screen", "settings", "Settings"));
        ObjectNode profileItem = menuItem("Menu Profile", "Profile", "menu_profile", profile);
        profileItem.putArray("accessoryScreens").add(settingsItem);
        profile.putArray("accessoryScreens").add(settingsItem.get("destination").deepCopy());

        ObjectNode createSheet = screen("standard.createSheet", "create", "Create");
        ArrayNode createItems = createSheet.putArray("items");
        String[][] creates = {{"Create Image", "Image", "create_image"}, {"Create Video", "Video", "create_video"},
            {"Create GIF", "GIF", "create_gif"}, {"Create Text", "Text", "create_text"}, {"Create Poll", "Poll", "create_poll"}};
        for (String[] c : creates)
        {
            createItems.add(menuItem(c[0], c[1], c[2], null));
        }
        createSheet.set("font.heading1", font(20));
        createSheet.set("color.link", color(30, 136, 229));
        createSheet.set("color.text", text());
        createSheet.set("background", solid(255, 255, 255));

        ObjectNode menu = scaffold.putObject("menu");
        menu.put("name", "top.menu");
        menu.putArray("items")
            .add(menuItem("Menu Home", "Home", "menu_home", home))
            .add(menuItem("Menu Channels", "Channels", "menu_channels", channels))
            .add(menuItem("Menu Inbox", "Inbox", "menu_inbox", inbox))
            .add(profileItem);
        if (community)
        {
            ObjectNode communityScreen = home.deepCopy().put("id", "community").put("referenceID", "community").put("title", "Community");
            ((ArrayNode) menu.get("items")).add(menuItem("Menu Home", "Community", "menu_community", communityScreen));
        }
        menu.set("actionButtonItem", menuItem("Create Video", "Create", "create_icon", createSheet.deepCopy()));

        scaffold.set("initialScreen", obj().put("name", "basic.multiScreen").put("id", "home").put("referenceID", "home"));
        scaffold.set("create_icon", image("create_icon"));
        scaffold.set("createSheet", createSheet);
        ObjectNode selector = obj().put("name", "basic.multiScreenSelector");
        selector.set("color.text", text());
        selector.set("color.accent.secondary", accent());
        selector.set("background", solid(255, 255, 255));
        scaffold.set("selector", selector);
        scaffold.set("userProfileView", profileScreen("userProfile.screen", "user_profile", "Profile"));
        ObjectNode contentView = obj().put("name", "standard.contentView").put("showBallisticCount", true);
        contentView.set("playVideoIcon", image("play_video_icon"));
        contentView.set("orIcon", image("or_icon"));
        scaffold.set("contentView", contentView);
        ObjectNode welcome = obj().put("name", "lightweight.contentView");
        welcome.put("sequenceURL", base + "/api/sequence/detail_list_by_stream/welcome/0/%%PAGE_NUM%%/%%ITEMS_PER_PAGE%%");
        welcome.set("playVideoIcon", image("play_video_icon"));
        ObjectNode welcomeTracking = welcome.putObject("tracking");
        for (String e : new String[] {"welcome_start", "welcome_video_start", "welcome_video_end", "get_started_tap"})
        {
            welcomeTracking.putArray(e).add(trackingUrl(base, e));
        }
        // the first-time video's own start ping, sent when it is ready to play
        welcomeTracking.putArray("start").add(trackingUrl(base, "welcome_video_ready"));
        scaffold.set("firstTimeContent", welcome);
        ObjectNode hashtagStream = streamScreen("hashtagStream.screen", "hashtag", "#%%HASHTAG%%",
            base + "/api/sequence/detail_list_by_hashtag_with_marquee/%%HASHTAG%%/%%PAGE_NUM%%/%%ITEMS_PER_PAGE%%");
        scaffold.set("hashtagStream", hashtagStream);
        ObjectNode navBar = obj().put("creatorLogoStyle", "full");
        navBar.set("background", solid(255, 255, 255));
        navBar.set("color.text", text());
        scaffold.set("navigationBarAppearance", navBar);
        scaffold.putArray("coachmarks");
        ObjectNode local = scaffold.putArray("localNotifications").addObject();
        local.put("identifier", "ballisticsCooldown");
        local.put("message", "Your votes are ready again");
        local.put("action", "Vote");
        local.put("badgeNumber", "1");
        local.put("deeplinkUrl", "machinima://content");

        ObjectNode login = obj().put("name", modernLogin ? "modernLoginAndRegistration.flow" : "standard.loginAndRegistrationView");
        if (!modernLogin)
        {
            login.put("confirmPassword", true).put("requireProfilePicture", false).put("enterAboutMeOnRegistration", true);
        }
        login.put("forceRegistration", forceRegistration);
        login.putArray("signInOptions").add("email").add("facebook").add("twitter");
        login.set("background", solid(255, 255, 255));
        ObjectNode landing = loginScreen("modernLanding.screen", "landing", "Sign up to post and vote");
        landing.set("logo", image("logo"));
        landing.putArray("prompts").add("Sign up to post and vote").add("Join the community");
        login.set("landingScreen", landing);
        login.putArray("loginScreens").add(loginScreen("modernLoginEmailAndPassword.screen", "login_email", "Sign in with your email"));
        ObjectNode picture = loginScreen("addProfilePicture.screen", "profile_picture", null);
        picture.put("screenPrompt", "Add a profile picture").put("screenSuccessMessage", "Looking good!")
            .put("buttonPrompt", "Add photo").put("buttonSuccessMessage", "Done");
        login.putArray("registrationScreens")
            .add(loginScreen("modernRegisterEmailAndPassword.screen", "register_email", "Sign up with your email"))
            .add(loginScreen("modernEnterNameScreen.screen", "register_name", "What should we call you?"))
            .add(picture)
            .add(loginScreen("suggestedUsers.screen", "suggested_users", "Follow some creators"));
        login.set("resetTokenScreen", loginScreen("modernResetToken.screen", "reset_token", "Enter the code we sent you"));
        login.set("changePasswordScreen", loginScreen("modernResetPassword.screen", "reset_password", "Choose a new password"));
        scaffold.set("loginAndRegistrationView", login);
        return root;
    }

    private ObjectNode profileScreen(String type, String id, String title)
    {
        ObjectNode o = screen(type, id, title);
        o.set("default_avatar_icon", image("default_avatar"));
        o.set("user_icon", image("user_icon"));
        // the profile header colours its follower counts with it, on a light strip
        o.set("follow_counts_background", solid(33, 33, 33));
        o.put("editButtonStyle", "rounded");
        o.set("findFriendsIcon", image("find_friends_icon"));
        o.set("streamCell", streamCell());
        ObjectNode header = obj().put("name", store.floatingProfileHeader ? "floatingProfile.streamHeader" : "staticProfile.streamHeader");
        if (store.floatingProfileHeader)
        {
            header.set("user_follow_floating_button", image("follow_floating_button"));
            header.set("user_following_floating_button", image("following_floating_button"));
        }
        o.set("userProfileHeader", header);
        return o;
    }
}
