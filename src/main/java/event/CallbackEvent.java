package event;

/** The event ProfileInfoProvider.onEvent is given. */
public class CallbackEvent {
}
