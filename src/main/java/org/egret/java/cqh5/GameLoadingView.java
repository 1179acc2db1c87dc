/*
 * A FrameLayout that inflates loading_view into itself at construction, so its children, such as
 * R.id.bar, exist at once.
 */
package org.egret.java.cqh5;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

// 引擎加载游戏代码包时显示的加载界面
public class GameLoadingView extends FrameLayout {
    public GameLoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_view, this);
    }
}
