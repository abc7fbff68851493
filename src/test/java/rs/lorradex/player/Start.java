package rs.lorradex.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rs.lorradex.player.ui.MainTvActivity;

/**
 * The start command (see README): MainTvActivity with the Firebase stand-in seeded from the JSON file
 * -Dseed and the device id -DdeviceId; prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Writes every document of {"collection": {"documentId": {fields}}} and stores the device id. */
    public static void seed(String json, String deviceId) throws Exception {
        // Example: {"devices": {"shop-1": {"playing": true}}} becomes the document devices/shop-1
        // with the field playing set to true.
        JSONObject collections = new JSONObject(json);
        for (Iterator<String> c = collections.keys(); c.hasNext(); ) {
            String collection = c.next();
            JSONObject documents = collections.getJSONObject(collection);
            for (Iterator<String> d = documents.keys(); d.hasNext(); ) {
                String id = d.next();
                JSONObject fields = documents.getJSONObject(id);
                Map<String, Object> data = new HashMap<>();
                for (Iterator<String> f = fields.keys(); f.hasNext(); ) {
                    String field = f.next();
                    // Values are stored as org.json returns them, such as String, Integer or
                    // Boolean.
                    data.put(field, fields.get(field));
                }
                // set replaces the whole document, so a collection seeded twice keeps only the
                // second set of fields.
                FirebaseFirestore.getInstance().collection(collection).document(id).set(data);
            }
        }
        // commit writes at once, so the view model finds the id when its constructor reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("deviceId", deviceId).commit();
    }

    @Test
    public void start() throws Exception {
        seed(new String(Files.readAllBytes(Paths.get(System.getProperty("seed", "example-seed.json")))), System.getProperty("deviceId", "shop-1"));
        FirebaseStorage.getInstance().useEmulator("127.0.0.1", 8000);
        View screen = Robolectric.buildActivity(MainTvActivity.class).setup().get().getWindow().getDecorView();
        // Advances Robolectric's clock, so delayed main-looper work due within two seconds runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exact specs make the window 960 by 540 whatever the emulated screen is.
        screen.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 960, 540);
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so texts inside hidden containers are not printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        // The loop runs only for view groups; any other view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i));
    }
}
