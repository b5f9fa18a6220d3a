import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dingdone.commons.config.DDModule;
import com.zenbefen.android.factory.CommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.server.CommunityServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the community server stand-in on the
 * port that the module settings name, hands CommunityActivity the "community" module as the host
 * does, lets the first load finish and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCommunity {

    @Test
    public void start() throws Exception {
        // The server listens on the port of apiHost in module_community.json, so the screen's
        // requests reach it; the finally stops it even when the screen throws.
        CommunityServer server = CommunityServer.start(settingsPort());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
            intent.putExtra("module", new DDModule("community", "社区"));
            CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
            // Sixty rounds of 100 ms looper time plus 50 ms real sleep: the idle runs main-thread
            // callbacks, the sleep lets the server and picture threads answer.
            for (int i = 0; i < 60; i++) { // about three seconds for the answers and pictures
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The decor view has its laid-out size after setup(); a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/community-start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Community screen saved to " + png);
        } finally {
            server.stop();
        }
    }

    private static int settingsPort() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("module_community.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // getPort is -1 when the apiHost URL names no port.
            return URI.create(JSON.parseObject(json).getString("apiHost")).getPort();
        }
    }
}
