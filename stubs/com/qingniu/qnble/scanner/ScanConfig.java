package com.qingniu.qnble.scanner;

/**
 * Stand-in for the scale maker's BLE library: how BleScanService scans. A duration of 0 scans
 * until stopped.
 */
public class ScanConfig {
    private final long duration;
    private final boolean allowDuplicates;
    private final boolean onlyScreenOn;

    private ScanConfig(Builder builder) {
        duration = builder.duration;
        allowDuplicates = builder.allowDuplicates;
        onlyScreenOn = builder.onlyScreenOn;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getDuration() {
        return duration;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    public static class Builder {
        private long duration;
        private boolean allowDuplicates;
        private boolean onlyScreenOn;

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAllowDuplicates(boolean allowDuplicates) {
            this.allowDuplicates = allowDuplicates;
            return this;
        }

        public Builder setOnlyScreenOn(boolean onlyScreenOn) {
            this.onlyScreenOn = onlyScreenOn;
            return this;
        }

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
