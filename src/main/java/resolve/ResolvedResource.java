package resolve;

/**
 * The choice SharedHelper.resolveResourceId makes between a primary and a fallback id: source 1
 * for the primary, -1 for the fallback, 0 when neither was found.
 */
public class ResolvedResource {
    public int primaryId;
    public int fallbackId;
    public int source;
}
