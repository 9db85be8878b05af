package com.pelviza.marblebubbles;

/**
 * Interface to notify the client about ad requests.
 */
public interface IActivityRequestHandler {
    /**
     * Implementations decide which thread does the ad work.
     */
    public void showAds(boolean show);
    public void showInter();
}
