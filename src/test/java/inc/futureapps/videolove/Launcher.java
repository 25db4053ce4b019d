/*
 * Builds one Intent from the titulo, video_path and video_path2 system properties and hands it to
 * both screens in turn. VideoPlay is opened through VideoPlayTest.open, which needs the video
 * length in milliseconds before the screen starts. ActivityVideohtml5 is opened with a plain
 * setup. For each screen, a few view values are printed and the whole window is saved as a PNG
 * under target.
 */
package inc.futureapps.videolove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import inc.futureapps.videolove.html5.ActivityVideohtml5;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts both screens in Robolectric, the host, run only when named (see README): an Intent with titulo,
 * video_path and video_path2 from -D properties, as the app's own list would send it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent().putExtra("titulo", System.getProperty("titulo"))
				.putExtra("video_path", System.getProperty("video_path"))
				.putExtra("video_path2", System.getProperty("video_path2"));

		// video_length_ms defaults to 0 when it is not set. As VideoPlayTest shows, a length of
		// 125400 ms gives a seek bar maximum of 125.
		Activity video = VideoPlayTest.open(intent, Integer.getInteger("video_length_ms", 0)).get();
		System.out.println("VideoPlay: " + text(video, R.id.tvnome) + " | length " + text(video, R.id.textViewLength)
				+ " | seek bar max " + ((SeekBar) video.findViewById(R.id.seekBarProgress)).getMax());
		picture(video, "VideoPlay.png");

		// setup runs create, start, postCreate, resume and visible in one call.
		Activity web = Robolectric.buildActivity(ActivityVideohtml5.class, intent).setup().get();
		System.out.println("ActivityVideohtml5: " + text(web, R.id.tvnome) + " | WebView loaded "
				+ shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		picture(web, "ActivityVideohtml5.png");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void picture(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
		// side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
