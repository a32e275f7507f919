/*
 * Tests of the SDK's server requests, run against the test server. They cover offer lists, the
 * session and parameter checks, tracking of rich media clicks and video progress, image download,
 * and resolving click redirects to a market link. send attaches the shared listener, runs the
 * request through AsyncTaskManager's immediate path and waits for one more collected response,
 * which it returns and which may be null. The rich media tests call sendRequest instead and read
 * what the server recorded in tracked. They count that list before sending, so earlier entries are
 * left out.
 */
package com.nativex.monetization.communication;

import static com.nativex.NativeX.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.nativex.NativeX;
import com.nativex.common.GetImageRequest;
import com.nativex.common.GetImageResponse;
import com.nativex.common.OnRequestCompletedListener;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.requests.GetFeaturedOfferRequest;
import com.nativex.monetization.communication.requests.GetQualifiedOffersRequest;
import com.nativex.monetization.communication.requests.TrackMRAIDClickRequest;
import com.nativex.monetization.communication.requests.TrackMRAIDVideoRequest;
import com.nativex.monetization.communication.responses.GetFeaturedOfferResponse;
import com.nativex.monetization.communication.responses.GetQualifiedOffersResponse;
import com.nativex.monetization.manager.OfferDownloadParams;
import com.nativex.monetization.manager.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NativeXServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	/**
	 * Responses in arrival order; send reads the one at the index recorded before it ran.
	 */
	private final List<Response> responses = new ArrayList<Response>();

	private final OnRequestCompletedListener listener = new OnRequestCompletedListener() {
		@Override
		public void requestCompleted(boolean success, Response response) {
			// The success flag is not kept, so a failed request shows only as its response, null
			// in offersNeedASessionAndParams.
			responses.add(response);
		}
	};

	private Response send(Request request) throws Exception {
		final int before = responses.size();
		request.setListener(listener);
		AsyncTaskManager.getInstance().executeImmediate(request);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return responses.size() > before;
			}
		});
		// Takes the first new response as this request's, which holds while only one request is in
		// flight.
		return responses.get(before);
	}

	@Test
	public void featuredAndQualifiedOffersComeFromTheSessionsApp() throws Exception {
		NativeX.start();
		NativeX.createSession();
		assertEquals("Seed Sprinter", ((GetFeaturedOfferResponse) send(new GetFeaturedOfferRequest())).getOffer().getDisplayName());
		GetQualifiedOffersRequest qualified = new GetQualifiedOffersRequest();
		// With these download parameters the server answers with two offers, Berry Builder first.
		qualified.setDownloadParams(new OfferDownloadParams(1, 5, null));
		List<OfferBasic> offers = ((GetQualifiedOffersResponse) send(qualified)).getOffers();
		assertEquals(2, offers.size());
		assertEquals("Berry Builder", offers.get(0).getDisplayName());
	}

	@Test
	public void offersNeedASessionAndParams() throws Exception {
		NativeX.start();
		// Without a session the featured request yields null; with a session, a qualified request
		// without download params still does.
		assertNull(send(new GetFeaturedOfferRequest()));
		NativeX.createSession();
		assertNull(send(new GetQualifiedOffersRequest()));
	}

	@Test
	public void richMediaClickIsTrackedOnce() throws Exception {
		NativeXServer server = NativeX.start();
		NativeX.createSession();
		int tracked = server.tracked.size();
		TrackMRAIDClickRequest click = new TrackMRAIDClickRequest(SessionManager.getSessionId(), "102");
		click.setListener(listener);
		click.sendRequest();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !responses.isEmpty();
			}
		});
		assertEquals("SUCCESS", responses.get(0).getResponse());
		// Sending the same click a second time must add no tracked entry.
		click.sendRequest();
		assertEquals(tracked + 1, server.tracked.size());
		assertEquals("102", server.tracked.get(tracked).getString("OfferId"));
	}

	@Test
	public void richMediaVideoSendsItsBestProgressAndFinishedVideosAtOnce() throws Exception {
		final NativeXServer server = NativeX.start();
		NativeX.createSession();
		final int tracked = server.tracked.size();
		TrackMRAIDVideoRequest video = new TrackMRAIDVideoRequest(SessionManager.getSessionId(), "103");
		// a.mp4 is reported at 40 and then 30, so only its best, 40, should be sent; b.mp4 is
		// reported at 96.
		video.update("http://videos.example/a.mp4", 40);
		video.update("http://videos.example/a.mp4", 30);
		video.update("http://videos.example/b.mp4", 96);
		video.sendRequest();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two entries are expected, one per video, each holding a single item in Videos.
				return server.tracked.size() == tracked + 2;
			}
		});
		List<String> videos = new ArrayList<String>();
		for (JSONObject update : server.tracked.subList(tracked, tracked + 2)) {
			JSONObject sent = update.getJSONArray("Videos").getJSONObject(0);
			videos.add(sent.getString("VideoUrl") + " " + sent.getInt("Progress"));
		}
		// Sorted so the assertion holds whichever order the two entries arrive in.
		Collections.sort(videos);
		assertEquals("[http://videos.example/a.mp4 40, http://videos.example/b.mp4 96]", videos.toString());
	}

	@Test
	public void imageIsDownloaded() throws Exception {
		NativeX.start();
		GetImageResponse image = (GetImageResponse) send(new GetImageRequest("http://127.0.0.1:" + NativeXServer.PORT + "/Images/102.png"));
		// The response string gives the bitmap's size, and one pixel is compared with an exact
		// ARGB colour.
		assertEquals("Image(48x48)", image.getResponse());
		assertEquals(0xFFE53935, image.getBitmapResponse().getPixel(10, 10));
	}

	@Test
	public void offerClickRedirectResolvesToTheMarket() throws Exception {
		NativeX.start();
		NativeX.createSession();
		final List<String> resolved = new ArrayList<String>();
		// The second goes through a relative redirect first.
		for (String path : new String[] {"/Offer/Click", "/Offer/Redirect"}) {
			final int before = resolved.size();
			// A fresh resolver for each path, each adding its final URL through the listener.
			new HttpRedirectResolver(new OnTaskCompletedListener() {
				@Override
				public void onTaskCompleted(String result) {
					resolved.add(result);
				}
			}).execute(Uri.parse("http://127.0.0.1:" + NativeXServer.PORT + path + "?SessionId=" + SessionManager.getSessionId() + "&OfferId=101"));
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return resolved.size() > before;
				}
			});
		}
		// Both paths end at the same market link for offer 101.
		assertEquals("[market://details?id=com.example.seedsprinter, market://details?id=com.example.seedsprinter]", resolved.toString());
	}
}
