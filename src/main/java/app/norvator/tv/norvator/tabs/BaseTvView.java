package app.norvator.tv.norvator.tabs;

import android.content.Context;
import android.os.Bundle;

/** {@link app.norvator.tv.norvator.views.BaseTvView} under the name the tab pages import. */
public class BaseTvView extends app.norvator.tv.norvator.views.BaseTvView {

    public BaseTvView(Context context, Bundle args) {
        super(context, args);
    }
}
