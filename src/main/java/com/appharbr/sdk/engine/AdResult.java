package com.appharbr.sdk.engine;

/** The SDK's answer about one ad. */
public class AdResult {
    private final AdStateResult adStateResult;

    public AdResult(AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    @Override
    public String toString() {
        return "AdResult{" + adStateResult + "}";
    }
}
