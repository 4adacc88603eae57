package provider;

/** Told of an event (SharedHelper only checks that it is one). */
public interface ProfileInfoProvider {
    void onEvent(Object event);
}
