package profile;

/** A profile entry as SharedHelper reads it: its size and whether it is compressed. */
public class ProfileEntry {
    public int size;
    public boolean compressed;
}
