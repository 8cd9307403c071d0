/*
 * Lets a simple list show any row type through its title.
 */
package app.list;

/**
 * A row of a simple list that has a title.
 */
public interface ListItem {
    CharSequence getTitle();
}
