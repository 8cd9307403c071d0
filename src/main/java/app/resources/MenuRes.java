/*
 * Names two menu definitions with the consecutive fixed int constants 2131558400 and 2131558401.
 */
package app.resources;

public final class MenuRes {
	public final static int file_picker_menu=2131558400;
	public final static int help_menu=2131558401;
}
