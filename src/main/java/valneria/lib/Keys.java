package valneria.lib;

/** Shared modes and the log tag. */
public class Keys {

	public static final String LOG = "ValneRia";

	public enum EEditMode {Normal, Edit}

	public enum ESortMode {Normal, Edit}
}
