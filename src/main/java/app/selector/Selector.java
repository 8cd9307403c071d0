/*
 * Base for objects that save themselves into an Android Bundle and are rebuilt from it. saveState
 * records the concrete class name under "SelectorClass", and fromBundle uses that name to recreate
 * the object, attach the context and call restoreState.
 */
package app.selector;

import android.content.Context;
import android.os.Bundle;

public abstract class Selector {

    public Context context;

    public abstract void restoreState(Bundle state);

    public void saveState(Bundle state) {
        state.putString("SelectorClass", getClass().getName());
    }

    public Selector() {
    }

    public Selector(Context context) {
        this.context = context;
    }

    public static Selector fromBundle(Context context, Bundle state) {
        String className = state.getString("SelectorClass");
        try {
            // Needs a public no-argument constructor on the saved class; any failure in lookup,
            // construction or restoreState makes fromBundle return null.
            Selector selector = ((Selector) Class.forName(className).newInstance());
            selector.context = context;
            selector.restoreState(state);
            return selector;
        } catch (Throwable e) {
            return null;
        }
    }
}
