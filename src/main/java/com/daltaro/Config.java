/*
 * Compile-time constants only: the starting backend name, the debug switch, the build number, the
 * page sizes and the text length limits. As static final primitives and strings they are inlined
 * into every class that reads them, so changing one means recompiling those classes as well.
 */
package com.daltaro;

/**
 * Build-time settings of the app: backend, logging, paging and input limits.
 */
public final class Config
{
    /** Name of the net.BackendEndpoint used until the user picks another. */
    public static final String defaultBackend = "DEV";

    /** Turns DebugLog output on. */
    public static final boolean debugEnabled = true;

    /** Build number sent in the User-Agent; matches the manifest's versionCode. */
    public static final int buildNumber = 1;

    /** Items per page of the sequence streams; a full page means another may follow. */
    public static final int ITEMS_PER_PAGE = 20;

    /** Page size the streams and user lists compare a page with; must equal ITEMS_PER_PAGE. */
    public static final int PAGE_SIZE = ITEMS_PER_PAGE;

    /** Items per page of the message, notification and roll lists. */
    public static final int pageSize = 20;

    /** Comments per page. */
    public static final int COMMENTS_PER_PAGE = 20;

    /** Items per page of the hashtag and trending GIF lists. */
    public static final int DEFAULT_LIMIT = 20;

    /** Longest profile "about" text. */
    public static final int ABOUT_MAX_LENGTH = 140;

    /** Longest poll question. */
    public static final int maxQuestionLength = 140;

    /** Longest poll answer. */
    public static final int maxAnswerLength = 25;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private Config()
    {
    }
}
