/*
 * Abstract activity base: subclasses list the runtime permissions they need, and creation forces
 * portrait orientation and removes the title bar.
 */
package cn.telroro.commonlibrary.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

public abstract class BaseActivity extends Activity {

    /**
     * 允许自子类实现动态权限
     */
    public abstract String[] permissions();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        // Must run before a subclass sets its content view, so subclasses call super.onCreate
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
    }

}
