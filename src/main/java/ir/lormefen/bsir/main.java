/*
 * Main screen: shows layout "main", then adds an ad banner at the bottom centre of the content.
 */
package ir.lormefen.bsir;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.keywords.LayoutBuilder;
import net.melsafen.jhub.ads.ParsHubB4APlugin;

public class main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutBuilder.loadLayout(this, "main");
        // Must follow loadLayout, whose setContentView replaces the content's children.
        ParsHubB4APlugin.createAdView(this, "bottom", "center");
    }
}
