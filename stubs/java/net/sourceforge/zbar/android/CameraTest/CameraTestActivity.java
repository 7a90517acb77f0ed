// Stand-in for the ZBar scanner screen (not served, and no camera here): says that no camera is available.
package net.sourceforge.zbar.android.CameraTest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CameraTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("没有可用的相机，无法扫码");
        setContentView(text);
    }
}
