/*
 * Robolectric tests for the start screen: the texts it shows and a picture of it, the interstitial
 * created only while the purchase flag is unset, the video pick that opens the trimmer with a
 * path, and the My Creations button. setUp registers the stub MediaProvider so content Uris
 * resolve, and clears the static interstitial because it outlives each activity. pick drives
 * selectVideo, checks the recorded GET_CONTENT request, answers it with a Uri and returns whatever
 * the launcher starts next.
 */
package com.weldedor.tomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldedor.tomp3.mycreations.ActivityAudioList;
import com.weldedor.tomp3.videotrimmer.myslider.ActivityTrimmerNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainLauncherTest {

    @Before
    public void setUp() {
        // The stub provider answers the query that getPath makes for content Uris.
        MediaProvider.register();
        // Cleared so that one test's ad object cannot satisfy or break another test's check.
        ActivityMainLauncher.interstitial = null;
    }

    /**
     * Collects the text of every shown TextView depth-first, a parent before its children.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The README's start: opens the launcher, prints its texts and writes target/start.png. */
    @Test
    public void start() throws Exception {
        // setupActivity runs the activity through create, start and resume and lays out its
        // window, so the views have a size.
        Activity activity = Robolectric.setupActivity(ActivityMainLauncher.class);
        View root = activity.getWindow().getDecorView();
        List<String> shown = new ArrayList<String>();
        texts(root, shown);
        System.out.println("Screen texts: " + shown);
        // Only containment is checked, so the screen may show other texts too.
        assertTrue(shown.containsAll(Arrays.asList("Select Video", "My Creations")));
        assertNotNull(ActivityMainLauncher.interstitial);
        // The ad has been requested in onCreate but is not reported as loaded.
        assertFalse(ActivityMainLauncher.interstitial.isLoaded());

        // The native graphics mode makes the draw produce real pixels; createBitmap needs the
        // non-zero size that the layout gave.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/start.png");
    }

    @Test
    public void noInterstitialOncePurchased() {
        // A plain activity only serves as the context for reaching the preferences before the
        // launcher is created.
        SharedPrefsFlags.getSettings(Robolectric.setupActivity(Activity.class)).setPurchaseFlag(true);
        try {
            Robolectric.setupActivity(ActivityMainLauncher.class);
            assertNull(ActivityMainLauncher.interstitial);
        } finally {
            // Reset in finally so that a failed assertion cannot leave the purchase flag set for
            // later tests.
            SharedPrefsFlags.getSettings(null).setPurchaseFlag(false);
        }
    }

    private Intent pick(Uri answer) {
        ActivityMainLauncher activity = Robolectric.setupActivity(ActivityMainLauncher.class);
        activity.selectVideo(null);
        // Taking the recorded request both checks what was asked and gives the intent that
        // receiveResult must match.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("video/*", asked.getType());
        // receiveResult delivers the answer to onActivityResult with the request code the launcher
        // used.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(answer));
        // Null when getPath found no path, because then nothing is started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void selectVideoOpensTrimmerWithPath() {
        String path = new File("src/test/data/clip.mp4").getAbsolutePath();
        // A file Uri takes the first branch of getPath, which returns its path directly.
        Intent trimmer = pick(Uri.fromFile(new File(path)));
        assertEquals(ActivityTrimmerNew.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(path, trimmer.getStringExtra("videouripath"));

        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        // Inserting a row into the stub provider gives a content Uri whose DATA column holds the
        // path, covering the query branch of getPath.
        Uri content = Robolectric.setupActivity(Activity.class).getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        assertEquals(path, pick(content).getStringExtra("videouripath"));
    }

    @Test
    public void myCreationsOpensAudioList() {
        ActivityMainLauncher activity = Robolectric.setupActivity(ActivityMainLauncher.class);
        // The view argument is null because openCreations does not read it.
        activity.openCreations(null);
        assertEquals(ActivityAudioList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
