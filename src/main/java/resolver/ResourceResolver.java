package resolver;

import android.content.Context;

/** Looks up the primary and the fallback id of a named resource; 0 when there is none. */
public interface ResourceResolver {
    int findPrimaryId(Context context, String name, boolean exact);

    int findFallbackId(Context context, String name);
}
