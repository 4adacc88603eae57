package com.dorravia.walkquestbuilder.loader;

import java.util.regex.Matcher;

/**
 * The one server-URL setting. When the system property walkquest.server is set (a base such as
 * http://127.0.0.1:8080/), every server URL the code names, https://&lt;host&gt;.example/..., becomes
 * &lt;base&gt;&lt;host&gt;/...; unset, URLs stay as written. Read on each call, so a change takes
 * effect at once.
 */
public final class ServerUrl {
    public static final String PROPERTY = "walkquest.server";

    public static String of(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        String prefix = Matcher.quoteReplacement(base.endsWith("/") ? base : base + "/");
        return url.replaceFirst("^https://([A-Za-z0-9-]+)\\.example/", prefix + "$1/");
    }
}
