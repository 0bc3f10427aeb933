package galnofen.android.takeover;

import android.view.View;

public class TakeoverResponse {
    private volatile boolean showBuiltInView;
    private View customView;

    // asked by the game at onTakeoverLoad: the plugin then shows its own view
    public void showBuiltInView() {
        showBuiltInView = true;
    }

    public boolean isShowBuiltInView() {
        return showBuiltInView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }
}
