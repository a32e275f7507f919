/*
 * Parses a featured offer reply as soon as its body is set: the base class keeps the text, and
 * Gson turns its "Offer" member into the OfferFull that getOffer returns.
 */
package com.nativex.monetization.communication.responses;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nativex.common.Response;
import com.nativex.monetization.business.OfferFull;

import java.io.InputStream;

/**
 * {"Offer": {...}}, the offer being null when there is none to feature.
 */
public class GetFeaturedOfferResponse extends Response {

	private OfferFull offer = null;

	public OfferFull getOffer() {
		return offer;
	}

	@Override
	public void setResponse(InputStream inputStream) {
		super.setResponse(inputStream);
		// A missing or JSON null "Offer" leaves offer null, which getFeaturedOffer treats as a
		// failed action.
		offer = new Gson().fromJson(JsonParser.parseString(getResponse()).getAsJsonObject().get("Offer"), OfferFull.class);
	}
}
