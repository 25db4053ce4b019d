/*
 * Opens ActivityVideohtml5 with the shared Intent and checks its window flags, its WebView
 * settings and the embed address it loads. It also checks the two progress bars, which are driven
 * by calling the WebChromeClient directly. The shared share, toggle and rotation helpers run with
 * the cached name videoshare.mp4. Further tests cover reload, back and the SSL error path. The
 * WebView shadow reports only the addresses handed to it, so assertions read those rather than any
 * page.
 */
package inc.futureapps.videolove.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import inc.futureapps.videolove.R;
import inc.futureapps.videolove.ScreenTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideohtml5Test extends ScreenTest {

	private ActivityController<ActivityVideohtml5> controller;
	private ActivityVideohtml5 screen;
	private WebView webView;

	@Before
	public void openScreen() {
		// setup runs the whole lifecycle up to visible, so the toast and the first load have
		// already happened.
		controller = Robolectric.buildActivity(ActivityVideohtml5.class, intent(ActivityVideohtml5.class)).setup();
		screen = controller.get();
		webView = screen.findViewById(R.id.webView1);
	}

	@Test
	public void opensFullScreenAndLoadsTheEmbeddedVideo() {
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(TITLE, ((TextView) screen.findViewById(R.id.tvnome)).getText().toString());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		// The embed address is the fixed prefix followed by the video_path extra as given.
		assertEquals("https://onedrive.live.com/embed?" + VIDEO_PATH, shadowOf(webView).getLastLoadedUrl());
		assertEquals("Vire a tela para poder ver em tela cheia", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageProgressShowsBothBarsUntilLoaded() {
		ProgressBar pb1 = screen.findViewById(R.id.pb1);
		ProgressBar pb2 = screen.findViewById(R.id.pb2);
		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		// Before any progress arrives, the bars are hidden.
		assertEquals(View.GONE, pb1.getVisibility());
		// The shadow produces no page progress, so the test calls the client directly with 40.
		client.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, pb1.getVisibility());
		assertEquals(View.VISIBLE, pb2.getVisibility());
		assertEquals(40, pb1.getProgress());
		assertEquals(40, pb2.getProgress());
		// At 100 both bars hide again.
		client.onProgressChanged(webView, 100);
		assertEquals(View.GONE, pb1.getVisibility());
		assertEquals(View.GONE, pb2.getVisibility());
	}

	@Test
	public void shareSendsTheLinkWithItsTitleOrTheDownloadedFile() throws Exception {
		Intent link = assertShares(screen, "videoshare.mp4");
		// Besides the checks the helper makes, this screen's link share also carries the title as
		// EXTRA_TITLE.
		assertEquals(TITLE, link.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void aCachedVideoIsSharedWithoutDownloading() throws Exception {
		// With the server stopped, only the cached copy can be shared.
		server.stop(0);
		assertCachedFileShared(screen, "videoshare.mp4");
	}

	@Test
	public void whatsappSharesOnceInstalled() throws Exception {
		assertSharesTo(screen, R.id.btwhats, "Instale o Whatsapp", "com.whatsapp", "videoshare.mp4");
	}

	@Test
	public void telegramSharesOnceInstalled() throws Exception {
		assertSharesTo(screen, R.id.bttele, "Instale o Telegram", "org.telegram.messenger", "videoshare.mp4");
	}

	@Test
	public void hideShowTogglesTheFourButtons() {
		// This screen hides reload along with the three share buttons.
		assertTogglesButtons(screen, R.id.btreload, R.id.btshare, R.id.btwhats, R.id.bttele);
	}

	@Test
	public void reloadLoadsTheDirectAddressAndHidesItsButton() {
		// Reload switches from the embed address to the direct video_path2 address, and its button
		// then hides.
		screen.findViewById(R.id.btreload).performClick();
		assertEquals(videoUrl, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btreload).getVisibility());
	}

	@Test
	public void backDeletesTheCachedVideoPausesAndCloses() throws Exception {
		File cached = cache(screen, "videoshare.mp4");
		screen.onBackPressed();
		assertFalse(cached.exists());
		// Back pauses the WebView as well as deleting the cached copy.
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rotationResizesTheWebView() {
		assertRotationResizes(controller, R.id.webView1);
	}

	@Test
	public void anInvalidCertificateCancelsTheLoadAndSaysSo() {
		// SslErrorHandler has no public constructor, so Robolectric builds one.
		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		// The error argument is null; the test covers only the cancel and the dialog's message.
		shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
		assertTrue(shadowOf(handler).wasCancelCalled());
		assertEquals(screen.getString(R.string.notification_error_ssl_cert_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
