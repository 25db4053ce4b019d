package inc.futureapps.videolove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of both screens share: the Intent, a video server on 127.0.0.1 and the share checks. */
public abstract class ScreenTest {

	protected static final String TITLE = "Mensagem de amor";
	/**
	 * Only ever appended after the embed address's "?", so it is a query string, not a file path.
	 */
	protected static final String VIDEO_PATH = "cid=ABC&resid=ABC!123";
	protected static final byte[] VIDEO = new byte[5000];
	protected HttpServer server;
	protected String videoUrl;
	/** The network drops each download halfway. */
	protected volatile boolean dropDownload;

	static {
		// (byte) i wraps every 256, so the bytes repeat 0..255. assertArrayEquals can tell that
		// pattern apart from a shifted or cut copy.
		for (int i = 0; i < VIDEO.length; i++) {
			VIDEO[i] = (byte) i;
		}
	}

	@Before
	public void startHost() throws Exception {
		// Port 0 lets the system pick a free port. The real port is read back for videoUrl.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/video.mp4", exchange -> {
			// This is read on the server's thread and set on the test thread, hence volatile.
			if (dropDownload) {
				// Length 0 means chunked transfer, so no length tells the reader the body is
				// short. Throwing ends the exchange without the final chunk, so the reader gets an
				// error, not just fewer bytes.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(VIDEO, 0, VIDEO.length / 2);
				exchange.getResponseBody().flush();
				throw new IOException("network dropped");
			}
			exchange.sendResponseHeaders(200, VIDEO.length);
			exchange.getResponseBody().write(VIDEO);
			exchange.close();
		});
		server.start();
		videoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
		// FileProvider keeps the roots it read in a static map, while each test has a new cache folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void stopHost() {
		server.stop(0);
	}

	protected Intent intent(Class<? extends Activity> screen) {
		// The same extras as the real caller, with the direct address pointing at this local
		// server.
		return new Intent(Intent.ACTION_VIEW).setClassName("inc.futureapps.videolove", screen.getName())
				.putExtra("titulo", TITLE).putExtra("video_path", VIDEO_PATH).putExtra("video_path2", videoUrl);
	}

	protected static void idle() {
		// Runs only tasks already due on the main looper and never waits for background threads,
		// hence the sleep loops below.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the "Link ou arquivo?" dialog that a share button opened. */
	protected static void choose(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Link ou arquivo?", shadowOf(dialog).getTitle().toString());
		// The idle after the click lets the click's posted work run before the caller checks its
		// results.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The send Intent inside the chooser that the screen started. */
	protected static Intent sent(Activity screen) {
		// getNextStartedActivity also removes the Intent from the queue, so each call consumes one
		// start.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser;
	}

	/** The link share: the title and both addresses, to the given package only (null: to any). */
	protected Intent assertLinkSent(Activity screen, String packageName) {
		Intent send = sent(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// With packageName null, this checks that the share is not tied to one app.
		assertEquals(packageName, send.getPackage());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("*" + TITLE + "*"));
		assertTrue(text, text.contains("https://onedrive.live.com/embed?" + VIDEO_PATH + "\nou\n" + videoUrl));
		return send;
	}

	/** "Arquivo" with no cached copy: a progress dialog while it downloads, then the downloaded bytes shared. */
	protected static void assertFileDownloadedAndShared(Activity screen, String cachedName) throws Exception {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// This waits up to 250 × 20 ms = 5 s for the download thread to finish and the share to
		// start. peek leaves the Intent for assertFileShared to take.
		for (int i = 0; i < 250 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertFileShared(screen, cachedName);
	}

	/** "Arquivo" while the network drops the download: nothing shared, no truncated file left for the next tap. */
	protected void assertDroppedDownloadNotShared(Activity screen, int buttonId, String cachedName) throws Exception {
		dropDownload = true;
		screen.findViewById(buttonId).performClick();
		// NEGATIVE is the file choice and POSITIVE the link, as in assertShares.
		choose(AlertDialog.BUTTON_NEGATIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Up to 5 s for the failed download to close its dialog.
		for (int i = 0; i < 250 && progress.isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(progress.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// A half-written file must not remain, or a later tap would find it and share it as
		// cached.
		assertFalse(new File(screen.getCacheDir(), "VideosAmor/" + cachedName).exists());
		// Reset only after the checks. JUnit makes a new instance for each test, so a failure here
		// does not carry over.
		dropDownload = false;
	}

	/** The file share: a content:// Uri of the app's FileProvider, readable by the receiver. */
	protected static void assertFileShared(Activity screen, String cachedName) throws Exception {
		Intent chooser = sent(screen);
		assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// .../videos/<name> must resolve to the cache folder's VideosAmor/<name>, where
		// assertCachedFileShared writes.
		assertEquals("content://inc.futureapps.videolove/videos/" + cachedName, uri.toString());
		try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
			// Reading through the content resolver proves the Uri leads to the full downloaded
			// bytes.
			assertArrayEquals(VIDEO, in.readAllBytes());
		}
	}

	/** The general share button: the link to any app, then the file downloaded and shared. */
	protected Intent assertShares(Activity screen, String cachedName) throws Exception {
		screen.findViewById(R.id.btshare).performClick();
		choose(AlertDialog.BUTTON_POSITIVE);
		Intent link = assertLinkSent(screen, null);
		// The dropped attempt sits between the link and the good download, so the good one shows
		// that a retry works after a failure.
		assertDroppedDownloadNotShared(screen, R.id.btshare, cachedName);
		screen.findViewById(R.id.btshare).performClick();
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertFileDownloadedAndShared(screen, cachedName);
		return link;
	}

	/** A messenger's button: its store page with a toast until it is installed, then the link to it only and the file. */
	protected void assertSharesTo(Activity screen, int buttonId, String toast, String packageName, String cachedName)
			throws Exception {
		screen.findViewById(buttonId).performClick();
		// While the app is not installed, the button toasts and opens the store page instead of
		// sharing.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + packageName, market.getDataString());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// From here the shadow package manager reports the messenger as installed.
		shadowOf(screen.getPackageManager()).installPackage(info);
		screen.findViewById(buttonId).performClick();
		choose(AlertDialog.BUTTON_POSITIVE);
		assertLinkSent(screen, packageName);
		assertDroppedDownloadNotShared(screen, buttonId, cachedName);
		screen.findViewById(buttonId).performClick();
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertFileDownloadedAndShared(screen, cachedName);
	}

	/** A video already in the cache is shared at once, with no download. */
	protected static void assertCachedFileShared(Activity screen, String cachedName) throws Exception {
		// Written before the tap so the screen finds the copy and skips the download. Callers stop
		// the server first, so a download could not succeed.
		Files.write(cache(screen, cachedName).toPath(), VIDEO);
		screen.findViewById(R.id.btshare).performClick();
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertFileShared(screen, cachedName);
	}

	protected static File cache(Activity screen, String name) throws IOException {
		File file = new File(screen.getCacheDir(), "VideosAmor/" + name);
		file.getParentFile().mkdirs();
		// createNewFile leaves an existing file as it is. A new file is empty.
		file.createNewFile();
		return file;
	}

	/** The hide/show button hides the given buttons together, then shows them, switching its background. */
	protected static void assertTogglesButtons(Activity screen, int... buttonIds) {
		Button toggle = screen.findViewById(R.id.btvisible);
		toggle.performClick();
		for (int id : buttonIds) {
			assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
		}
		// getCreatedFromResId tells which drawable the background was built from.
		assertEquals(R.drawable.visiblec, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		for (int id : buttonIds) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		assertEquals(R.drawable.visible, shadowOf(toggle.getBackground()).getCreatedFromResId());
	}

	/** Landscape makes the view fill its parent; portrait gives it 1300 x 900. */
	protected static void assertRotationResizes(ActivityController<? extends Activity> controller, int viewId) {
		// A copy, so the controller's current configuration is not changed in place.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		ViewGroup.LayoutParams params = controller.get().findViewById(viewId).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
		config = new Configuration(config);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		params = controller.get().findViewById(viewId).getLayoutParams();
		assertEquals(1300, params.width);
		assertEquals(900, params.height);
	}
}
