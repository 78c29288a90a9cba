// Stand-in for androidx.viewbinding:viewbinding (Android's build tools ship it; Maven Central does
// not serve it): the interface that every generated binding class implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
