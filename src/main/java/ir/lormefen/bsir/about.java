/*
 * Shows layout "about" as this activity's content, placed by LayoutBuilder through designer script
 * LS_about for the screen's size.
 */
package ir.lormefen.bsir;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class about extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutBuilder.loadLayout(this, "about");
    }
}
