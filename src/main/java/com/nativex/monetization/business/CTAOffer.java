package com.nativex.monetization.business;

/**
 * An offer the call to action after a video offer shows.
 */
public class CTAOffer extends OfferBasic {
}
