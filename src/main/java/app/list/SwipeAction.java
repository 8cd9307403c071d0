/*
 * Icon resource, background color and label drawn behind a row for one swipe direction.
 */
package app.list;

public class SwipeAction {

    public int iconRes;
    public int color;
    public String text;

    public SwipeAction(int iconRes, int color, String text ) {
        super();
        this.color = color;
        this.text = text;
        this.iconRes = iconRes;
    }
}
