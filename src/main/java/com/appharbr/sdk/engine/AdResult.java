package com.appharbr.sdk.engine;

import java.util.ArrayList;
import java.util.List;

/** The SDK's answer about one ad. */
public class AdResult {
    private AdStateResult adStateResult;
    /** Why the ad was blocked or reported, in the order the checks found it. */
    public final List<AdBlockReason> blockReasons = new ArrayList<>();

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    public List<AdBlockReason> getBlockReasons() {
        return blockReasons;
    }

    /** Takes the state when it weighs more than the current one: blocked over reported over verified over unknown. */
    public void changeAdStateIfNeeded(AdStateResult state) {
        if (weight(state) > weight(adStateResult)) {
            adStateResult = state;
        }
    }

    /** Adds another check's answer to this one. */
    public void merge(AdResult other) {
        changeAdStateIfNeeded(other.adStateResult);
        blockReasons.addAll(other.blockReasons);
    }

    /** Nothing to let go: the state and reasons stay the answer the game reads once the ad is released. */
    public void releaseResources() {
    }

    private static int weight(AdStateResult state) {
        switch (state) {
            case BLOCKED:
                return 3;
            case REPORTED:
                return 2;
            case VERIFIED:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return "AdResult{" + adStateResult + "}";
    }
}
