// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.util;

public final class BuildNumber {
    private final String productCode;
    private final int baselineVersion;
    private final int buildNumber;

    public BuildNumber(String productCode, int baselineVersion, int buildNumber) {
        this.productCode = productCode;
        this.baselineVersion = baselineVersion;
        this.buildNumber = buildNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getBaselineVersion() {
        return baselineVersion;
    }

    public String asString() {
        // Always adds 'code-', even for an empty code; IntelliJ's drops the prefix then.
        return productCode + "-" + baselineVersion + "." + buildNumber;
    }

    @Override
    public String toString() {
        return asString();
    }
}
